/*
 * Renders a day-by-day fluctuation bar chart. updateDataUI sets a fixed fluctuation line and
 * converts each Y value with CommonUtil.getBloodSugarValue. It pairs each converted value with its
 * X label as a BarValueEntry, then hands the list and a computed axis maximum to the inflated
 * BarChartMultiLabelView.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.calrofen.common.R
import com.calrofen.common.entity.BarValueEntry
import com.calrofen.common.entity.BloodSugarMultiDayXYEntity
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.view.BarChartMultiLabelView

class LineBarChartDayFluctuationView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private lateinit var barchart: BarChartMultiLabelView


    init {
        LayoutInflater.from(this.context).inflate(R.layout.view_line_bar_chart_day_fluctuation, this)
        barchart = findViewById(R.id.barchartFluctuation)
    }

    fun updateDataUI(entity: BloodSugarMultiDayXYEntity?) {
        barchart.setFluctuation(CommonUtil.getBloodSugarValue(4.4f))

        // A null entity, or one whose X or Y list is null or empty, shows an empty chart with the
        // default maximum.
        if (entity == null) {
            barchart.setValueMax(CommonUtil.getBloodSugarValue(12f))
            barchart.setData(ArrayList())
        }

        entity?.let {
            if (it.dataXValue.isNullOrEmpty() || it.dataYValue.isNullOrEmpty()) {
                barchart.setValueMax(CommonUtil.getBloodSugarValue(12f))
                barchart.setData(ArrayList())
                return
            }
            val currentMax = CommonUtil.getBloodSugarValue(12f)
            // Starting from the default keeps the axis maximum at or above it, even when every
            // value is lower.
            var nextMax = CommonUtil.getBloodSugarValue(12f)
            val barValueEntities: ArrayList<BarValueEntry> = ArrayList()
            // Y values are read at the X indices, so dataYValue needs at least as many entries as
            // dataXValue.
            for (i in it.dataXValue.indices) {
                val xLabel = it.dataXValue[i]
                val yCurrentValue = CommonUtil.getBloodSugarValue(it.dataYValue[i])

                if (yCurrentValue > nextMax) {
                    nextMax = yCurrentValue
                }
                barValueEntities.add(BarValueEntry(yCurrentValue, xLabel))
            }

            // Leave headroom above the largest value when it exceeds the default maximum
            if (nextMax != currentMax) {
                val optimalMax = 4
                // Because the division is floating point, this adds four converted units to the
                // peak. With a converted unit of 1 and a peak of 14.2, the maximum becomes (3.55 +
                // 1) × 4 = 18.2.
                nextMax = (nextMax / optimalMax + CommonUtil.getBloodSugarValue(1f)) * optimalMax
            }

            barchart.setValueMax(nextMax)
            barchart.setData(barValueEntities)
        }
    }

}
