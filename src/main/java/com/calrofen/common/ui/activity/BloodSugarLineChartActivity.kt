/*
 * Shows blood sugar readings as a line chart over a time range passed in the Intent. initData
 * reads the range start and end, which default to the start and end of today, an optional title,
 * and an optional JSON list of chart points. It derives the x-axis labels from the range, then
 * sets the bounds, labels and data on the view. After a 400 ms delay it hides the view's toast
 * when the "hide" extra is true.
 */
package com.calrofen.common.ui.activity

import android.annotation.SuppressLint
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.entity.LineChartEntity
import com.calrofen.common.ui.view.LineChartBloodSugarView
import com.calrofen.common.util.BloodSugarUtil
import com.calrofen.common.util.TimeUtil
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.google.gson.reflect.TypeToken
import androidx.lifecycle.lifecycleScope

@SuppressLint("NonConstantResourceId")
class BloodSugarLineChartActivity : BaseActivity() {
    private var timeStart = 0L
    private var timeEnd = 0L
    /**
     * This stays empty when there is no "data" extra, and then the chart gets no data set.
     */
    private var dataLineChart = arrayListOf<LineChartEntity>()
    private lateinit var lineChartView: LineChartBloodSugarView
    override fun getContentView(): Int {
        return R.layout.activity_blood_sugar_line_chart
    }
    override fun initView() {
        super.initView()
        setTitleName(R.string.blood_sugar_line_chart_title)
        lineChartView = findViewById(R.id.lineChartView)
    }

    override fun initData() {
        super.initData()
        timeStart = intent.getLongExtra("timeStart", TimeUtil.getTimeStartFromDay(System.currentTimeMillis()))
        val title = intent.getStringExtra("title")
        // A missing title keeps the one set in initView.
        title?.let {
            setTitleName(it)
        }
        timeEnd = intent.getLongExtra("timeEnd", TimeUtil.getTimeEndFromDay(System.currentTimeMillis()))
        val dataLineChartJson = intent.getStringExtra("data")
        dataLineChartJson?.let {
            // A TypeToken is needed because Gson cannot read the element type of a generic List
            // from a plain class.
            val type = object : TypeToken<List<LineChartEntity>>() {}.type
            dataLineChart = Gson().fromJson(it, type)
        }
        // x axis names
        val dataX = BloodSugarUtil.getTimeLineChartData(timeStart, timeEnd)
        lineChartView.setValueXMaxAndMin(timeStart, timeEnd)
        lineChartView.setXNameData(dataX)
        if(dataLineChart.isNotEmpty()) lineChartView.setBloodSugarData(dataLineChart)

        // lifecycleScope cancels this coroutine if the activity is destroyed before the delay
        // ends.
        lifecycleScope.launch {
            delay(400)
            val isHide = intent.getBooleanExtra("hide", false)
            if(isHide){
                lineChartView.hideToastView()
            }
        }
    }
}
