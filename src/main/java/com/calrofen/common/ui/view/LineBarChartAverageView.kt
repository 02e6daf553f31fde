/*
 * Shows a bar chart of blood-sugar averages next to the target range and its unit. The target
 * comes from the cached user info, or from the friend info when the follow tag is set. CommonUtil
 * converts it to the display unit for both the label and the chart. updateDataUI refreshes the
 * target on every call, then converts each bar value and sets the y-axis ceiling from them.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarMultiDayXYEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.view.BarChartTimeAverageView

class LineBarChartAverageView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private lateinit var barchartAG: BarChartTimeAverageView
    private lateinit var tvUnit:TextView
    private lateinit var tvTarget:TextView

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_data_statistics_blood_sugar_time_average, this)
        barchartAG = findViewById(R.id.barchartAG)
        tvUnit = findViewById(R.id.tvUnit)
        tvTarget = findViewById(R.id.tvTarget)
        updateTargetUI()
    }

    /**
     * The low and high targets are read raw and converted only for display. The label shows them
     * as "low-high" in the current unit.
     */
    private fun updateTargetUI() {
        val cache = CommonCacheManager
        var targetHigh = cache.getUserInfoValue().target_high
        var targetLow = cache.getUserInfoValue().target_low

        if (cache.isUserFollowTag()) {
            targetHigh = cache.getUserInfoFriendValue().target_high
            targetLow = cache.getUserInfoFriendValue().target_low
        }
        tvUnit.text = CommonUtil.getBloodSugarUnit()
        tvTarget.text =
            "${CommonUtil.getBloodSugarValueString(targetLow)}-${CommonUtil.getBloodSugarValueString(targetHigh)}"
        barchartAG.setTargetHighAndLow(
            CommonUtil.getBloodSugarValue(targetLow),
            CommonUtil.getBloodSugarValue(targetHigh),
        )
    }

    /**
     * With a null entity only the target is refreshed, and the chart keeps its earlier bars.
     */
    fun updateDataUI(entity: BloodSugarMultiDayXYEntity?) {
        updateTargetUI()
        if (entity != null) {
            // Bar labels drop their decimals whenever the unit is not the normal one.
            barchartAG.setRemoveBarTextDecimal(!CommonUtil.isBloodSugarUnitNormal())
            // The ceiling starts at 12 converted to the display unit and rises to the largest bar.
            // For example, raw values 8 and 15 give a ceiling of 15, converted. The floor is
            // always 0.
            var maxYValue = CommonUtil.getBloodSugarValue(12f)
            if (entity.dataYValue.isEmpty()) {
                barchartAG.setYValueMaxAndMin(0f, maxYValue)
                // With no values the bars are cleared, but the axis keeps the default ceiling.
                barchartAG.setData(ArrayList())
            } else {
                val datas: MutableList<Float> = ArrayList()
                for (i in 0 until entity.dataYValue.size) {
                    val dat = CommonUtil.getBloodSugarValue(entity.dataYValue[i])
                    if(dat > maxYValue) maxYValue = dat
                    datas.add(dat)
                }
                barchartAG.setYValueMaxAndMin(0f, maxYValue)
                barchartAG.setData(datas)
            }
        }
    }
}
