/*
 * A card built from layout_blood_sugar_home_view. setBloodSugarData turns a BloodSugarTimeEntity
 * into chart inputs through BloodSugarUtil and feeds the embedded LineChartBloodSugarView. The
 * expand icon opens BloodSugarLineChartActivity with the same time range and the chart's current
 * data as JSON. The range is kept in fields so the click handler can send it later, and before any
 * setBloodSugarData call it sends 0 for both. Hour values from LineSelectHourView go to the caller
 * through setOnValueCallback.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarTimeEntity
import com.calrofen.common.ui.activity.BloodSugarLineChartActivity
import com.calrofen.common.util.BloodSugarUtil
import com.calrofen.common.util.CommonUtil
import com.google.gson.Gson

class LineHomeLineChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are written only by setBloodSugarData and read only when the expand icon is clicked.
     */
    private var timeStart = 0L
    private var timeEnd = 0L
    private var imgOpen: ImageView
    private var lineChart: LineChartBloodSugarView
    private var lineSelectHour: LineSelectHourView
    init {
        // 加载布局
        LayoutInflater.from(context).inflate(R.layout.layout_blood_sugar_home_view, this, true)
        // 初始化视图
        lineSelectHour = findViewById(R.id.lineSelectHour)
        imgOpen = findViewById(R.id.imgOpen)
        lineChart = findViewById(R.id.lineChart)

        imgOpen.setOnClickListener { openLineChartMax() }
    }

    private fun openLineChartMax(){
        // 跳转最大观察
        val intent = Intent(context, BloodSugarLineChartActivity::class.java)
        // The extra keys are plain strings, so whatever reads this intent must use the same
        // spelling for timeStart, timeEnd and data.
        intent.putExtra("timeStart", timeStart)
        intent.putExtra("timeEnd", timeEnd)

        val gson = Gson()
        // The chart's lineChartData is serialized at click time, so the JSON reflects the most
        // recent setBloodSugarData call rather than the data at construction.
        val jsonString = gson.toJson(lineChart.lineChartData)

        intent.putExtra("data", jsonString)
        CommonUtil.startActivity(context, intent)
    }

    fun setBloodSugarData(bloodSugarEntity: BloodSugarTimeEntity, timeStart: Long, timeEnd: Long){
        this.timeStart = timeStart
        this.timeEnd = timeEnd
        val timeChartData = BloodSugarUtil.getTimeLineChartData(timeStart, timeEnd)
        val bloodSugarLineChart = BloodSugarUtil.getBloodSugarLineChartData(
            bloodSugarEntity.bloodSugarData, context, true
        )

        val lifeLineEntryList = BloodSugarUtil.getLifeLineChartData(
            bloodSugarEntity.bloodSugarData, bloodSugarEntity.foodData,
            bloodSugarEntity.medicineData, bloodSugarEntity.insulinData,
            bloodSugarEntity.sportData, bloodSugarEntity.fingertipData
        )
        lineChart.setLifeData(lifeLineEntryList)
        lineChart.setValueXMaxAndMin(timeStart, timeEnd)
        lineChart.setXNameData(timeChartData)
        lineChart.setBloodSugarData(bloodSugarLineChart)
    }

    /**
     * The callback gets whatever Int LineSelectHourView reports; this view forwards it and does
     * not reload chart data itself.
     */
    fun setOnValueCallback(callback: (Int)->Unit){
        lineSelectHour.setOnValueCallback(callback)
    }

}
