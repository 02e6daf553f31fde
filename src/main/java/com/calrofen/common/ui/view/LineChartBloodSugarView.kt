/*
 * Wraps a LineChartView together with its LineCharToastNormalView tooltip and forwards drawing
 * options to the chart. setBloodSugarData is the main entry: it picks the target range from the
 * own or the followed user's info and converts the targets and the fixed 0 to 16 axis bounds with
 * CommonUtil.getBloodSugarValue. It then sets the decimal mode on both chart and tooltip before
 * handing over the series. lineChartData and updateUI let callers change a drawn series and redraw
 * it.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.calrofen.common.R
import com.calrofen.common.entity.Entry
import com.calrofen.common.entity.LineChartEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.view.LineChartView

class LineChartBloodSugarView constructor(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var lineChartView: LineChartView
    private var toastView: LineCharToastNormalView

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_line_chart_blood_sugar, this)
        lineChartView = findViewById(R.id.lineChartBloodSugarView)
        toastView = findViewById(R.id.toastView)
        // The tooltip is attached and touch drawing switched on through post, so this runs from
        // the message queue after construction rather than inside init.
        toastView.post(Runnable {
            lineChartView.setLineChartToastView(toastView)
            lineChartView.setDrawTouchUI(true)
        })
    }

    /**
     * Chart and tooltip get the same flag, so the tooltip's division by 18 follows the mode the
     * chart draws with.
     */
    fun setDrawTargetRemoveDecimal(isRemove: Boolean) {
        lineChartView.setDrawTargetRemoveDecimal(isRemove)
        toastView.isRemoveValueDecimal = isRemove
    }

    fun scrollToFinish() {
        lineChartView.scrollToFinish()
    }

    /**
     * 绘制不使用分数显示
     */
    fun setDrawYValueRemoveDecimal(removeDecimal: Boolean) {
        lineChartView.setDrawYValueRemoveDecimal(removeDecimal)
    }

    fun setValueXMaxAndMin(valueXMax: Long, valueXMin: Long) {
        lineChartView.setValueXMaxAndMin(valueXMax, valueXMin)
    }

    /**
     * isUseMin is passed on unchanged. The decimal flag is true whenever
     * CommonUtil.isBloodSugarUnitNormal() returns false. Targets and decimal mode are set before
     * the series reach the chart.
     */
    fun setBloodSugarData(data: ArrayList<LineChartEntity>, isUseMin: Boolean = false) {
        var targetMax = CommonCacheManager.getUserInfoValue().target_high
        var targetMin = CommonCacheManager.getUserInfoValue().target_low
        if (CommonCacheManager.isUserFollowTag()) {
            targetMax = CommonCacheManager.getUserInfoFriendValue().target_high
            targetMin = CommonCacheManager.getUserInfoFriendValue().target_low
        }
        setTargetMaxMin(targetMax, targetMin)
        setDrawTargetRemoveDecimal(!CommonUtil.isBloodSugarUnitNormal())
        // Both bounds go through the same getBloodSugarValue conversion as the targets, so the 0
        // to 16 range follows the selected unit.
        val valueMin = CommonUtil.getBloodSugarValue(0f) //血糖最小值
        val valueMax = CommonUtil.getBloodSugarValue(16f) //血糖最大值
        lineChartView.setBloodSugarData(data, valueMin, valueMax, isUseMin)
    }

    /**
     * 隐藏Toast
     */
    fun hideToastView() {
        // Detaching the tooltip and turning off touch drawing together leave the chart with no
        // touch readout until both are set again.
        lineChartView.setLineChartToastView(null)
        lineChartView.setDrawTouchUI(false)
    }

    /**
     * 设置绘制生命体征数据
     */
    fun setLifeData(data: ArrayList<Entry>?) {
        // Null or empty input becomes a fresh empty list, so the chart never receives null and any
        // earlier life data is replaced.
        if (data == null || data.isEmpty()) {
            lineChartView.setLifeData(ArrayList())
        } else {
            lineChartView.setLifeData(data)
        }
    }

    fun setXNameData(data: ArrayList<String>) {
        lineChartView.setXNameData(data)
    }

    /**
     * 设置目标值
     *
     * @param targetMax
     * @param targetMin
     */
    fun setTargetMaxMin(targetMax: Float, targetMin: Float) {
        lineChartView.setTargetMaxMin(CommonUtil.getBloodSugarValue(targetMax), CommonUtil.getBloodSugarValue(targetMin))
    }

    /**
     * 设置绘制生命体征的标志
     * @param hasLifeIcon
     */
    fun setDrawLifeIcon(hasLifeIcon: Boolean) {
        lineChartView.setDrawLifeIcon(hasLifeIcon)
    }

    /**
     * 设置绘制生命体征的标志
     * @param hasLifeIconTime
     */
    fun setDrawLifeIconTime(hasLifeIconTime: Boolean) {
        lineChartView.setDrawLifeIconTime(hasLifeIconTime)
    }

    //设置是否有目标区间背景
    fun setDrawTargetBg(hasTargetBg: Boolean) {
        lineChartView.setDrawTargetBg(hasTargetBg)
    }

    /**
     * 设置是否绘制目标文本
     */
    fun setDrawTargetText(hasTargetText: Boolean) {
        lineChartView.setDrawTargetText(hasTargetText)
    }

    /**
     * 设置是否有线的背景
     */
    fun setDrawLineBg(hasLineBg: Boolean) {
        lineChartView.setDrawLineBg(hasLineBg)
    }

    /**
     * 设置是否绘制Y轴文本
     */
    fun setDrawYTextView(hasYTextView: Boolean) {
        lineChartView.setDrawYTextView(hasYTextView)
    }

    //是否绘制贝塞尔曲线
    fun setLineBezierCurve(bezierCurve: Boolean) {
        lineChartView.setLineBezierCurve(bezierCurve)
    }

    fun setDrawYLineView(mDrawYLineView: Boolean) {
        lineChartView.setDrawYLineView(mDrawYLineView)
    }

    /**
     * LineChartManyDaysView toggles isDrawLine on items read here and then calls updateUI to
     * redraw.
     */
    val lineChartData: List<LineChartEntity>
        get() = lineChartView.getLineChartData()

    fun updateUI() {
        lineChartView.updateUI()
    }
}
