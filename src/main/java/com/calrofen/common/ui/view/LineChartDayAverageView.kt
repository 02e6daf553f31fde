/*
 * Plots one line of blood sugar values from a BloodSugarMultiDayXYEntity. Each list position is
 * used as its x value, and the matching dataXValue string serves as that position's axis label.
 * The chart's tooltip is turned off before anything is drawn.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarMultiDayXYEntity
import com.calrofen.common.entity.Entry
import com.calrofen.common.entity.LineChartEntity
import com.calrofen.common.util.CommonUtil

class LineChartDayAverageView constructor(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var lineChartDayAverage: LineChartBloodSugarView

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.view_line_chart_day_average, this)
        lineChartDayAverage = findViewById(R.id.lineChartDayAverage)
    }

    fun updateDataUI(data: BloodSugarMultiDayXYEntity?) {
        lineChartDayAverage.hideToastView()
        // The chart is cleared before validation, so null, empty or mismatched lists leave an
        // empty chart rather than the previous one.
        lineChartDayAverage.setBloodSugarData(ArrayList())
        if (data == null || data.dataXValue.isEmpty() || data.dataYValue.isEmpty() || data.dataYValue.size != data.dataXValue.size) {
            return
        }
        val dataLineChart = ArrayList<LineChartEntity>()
        val values = ArrayList<Entry>()
        val xNamesToday = ArrayList<String>()
        for (index in data.dataYValue.indices) {
            // Strings that do not parse as a number become 0f before the unit conversion.
            val bloodSugarValue = CommonUtil.getBloodSugarValue(data.dataYValue[index].toFloatOrNull() ?: 0f)
            val entry = Entry(index.toLong(), bloodSugarValue)
            values.add(entry)
            xNamesToday.add(data.dataXValue[index])
        }
        val lineChartYesterday = LineChartEntity()
        lineChartYesterday.title = ""
        lineChartYesterday.color = ContextCompat.getColor(context, R.color.lineChartToday)
        lineChartYesterday.data = values
        dataLineChart.add(lineChartYesterday)
        // The x range runs from 0 to size - 1 as a Long, because 1.toLong() makes the subtraction
        // Long. For example, 24 values give x from 0 to 23, one per label.
        lineChartDayAverage.setValueXMaxAndMin(0, data.dataYValue.size - 1.toLong())
        lineChartDayAverage.setXNameData(xNamesToday)
        lineChartDayAverage.setLineBezierCurve(false) //是否使用贝塞尔曲线
        lineChartDayAverage.setBloodSugarData(dataLineChart)
    }
}
