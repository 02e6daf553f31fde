/*
 * Inflates a layout holding one LineChartBloodSugarView and fills it from a
 * BloodSugarDayDataEntity. setBloodSugarData turns the entity's lists and the given time range
 * into chart inputs through BloodSugarUtil, then passes them to the chart.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarDayDataEntity
import com.calrofen.common.util.BloodSugarUtil

class LineChartSingleDayView(
    context: Context?,
    attrs: AttributeSet?,
) : LinearLayout(context, attrs) {

    /**
     * These store the range from the last setBloodSugarData call and stay 0 until the first call.
     */
    private var timeStart = 0L
    private var timeEnd = 0L
    private var lineChartSingleDay: LineChartBloodSugarView
    init {
        LayoutInflater.from(this.context).inflate(R.layout.view_line_chart_single_day, this)
        lineChartSingleDay = findViewById(R.id.lineChartSingleDay)
    }

    fun setBloodSugarData(entity: BloodSugarDayDataEntity, timeStart: Long, timeEnd: Long){
        this.timeStart = timeStart
        this.timeEnd = timeEnd
        val timeList = BloodSugarUtil.getTimeLineChartData(timeStart, timeEnd)
        val bloodSugarList = BloodSugarUtil.getBloodSugarLineChartData(
            entity.bloodSugarData, context, true)

        // All six entity lists are passed together, so blood sugar readings go both here and to
        // the line data above.
        val lifeItemList = BloodSugarUtil.getLifeLineChartData(
            entity.bloodSugarData, entity.foodData,
            entity.medicineData,
            entity.insulinData, entity.sportData,
            entity.fingertipData
        )
        lineChartSingleDay.setLifeData(lifeItemList)
        // The x bounds are read back from the stored fields, which at this point equal the
        // arguments.
        lineChartSingleDay.setValueXMaxAndMin(this.timeStart, this.timeEnd)
        lineChartSingleDay.setXNameData(timeList)
        lineChartSingleDay.setBloodSugarData(bloodSugarList)
    }
}
