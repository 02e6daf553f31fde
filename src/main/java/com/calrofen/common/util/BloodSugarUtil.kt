package com.calrofen.common.util

import android.content.Context
import androidx.core.content.ContextCompat
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.BloodSugarMultiDayEnvelopeEntity
import com.calrofen.common.entity.Entry
import com.calrofen.common.entity.LifeItemEntity
import com.calrofen.common.entity.LineChartEntity
import com.calrofen.common.ui.view.LineChartBloodSugarView

/**
 * Chart data for the glucose views: trend arrows, x labels, the glucose series, life-event dots
 * and the AGP (ambulatory glucose profile) series.
 */
object BloodSugarUtil {

    /** Trend codes 1, 5, 10, 15 and 20 as arrows; horizontal and diagonal ones mirrored in RTL. */
    fun getBloodSugarArrowStringResources(trend: Int): String {
        val arrow = when (trend) {
            1 -> "→"
            5 -> "↗"
            10 -> "↘"
            15 -> "↑"
            20 -> "↓"
            else -> ""
        }
        if (!CommonUtil.isAppLocaleRTL()) {
            return arrow
        }
        // U+FE0E asks for text rather than emoji presentation.
        return when (arrow) {
            "→" -> "←"
            "↗" -> "↖\uFE0E"
            "↘" -> "↙\uFE0E"
            else -> arrow
        }
    }

    /**
     * X labels for start..end (ms): a whole day gives 00:00, 06:00, 12:00, 18:00, 23:59; any other
     * range gives its start and every quarter after it as HH:mm.
     */
    fun getTimeLineChartData(startTime: Long, endTime: Long): ArrayList<String> {
        val labels = ArrayList<String>()
        if (startTime == TimeUtil.getTimeStartFromDay(startTime) && endTime == TimeUtil.getTimeEndFromDay(endTime)) {
            labels.addAll(listOf("00:00", "06:00", "12:00", "18:00", "23:59"))
        } else if (startTime < endTime) {
            val step = (endTime - startTime) / 4
            for (i in 0..4) {
                labels.add(TimeUtil.formatHM(startTime + i * step))
            }
        }
        return labels
    }

    /**
     * One glucose series in time order (x in ms), drawn with the gradient and used as the touch
     * reference; a null list gives no series.
     */
    fun getBloodSugarLineChartData(data: List<BloodSugarEntity>?, context: Context, showEndCircle: Boolean): ArrayList<LineChartEntity> {
        val series = ArrayList<LineChartEntity>()
        if (data == null) {
            return series
        }
        val line = LineChartEntity()
        line.title = ""
        line.isGradient = true
        line.isLifeRefer = true
        line.isEndCircle = showEndCircle
        line.color = ContextCompat.getColor(context, R.color.lineChartToday)
        line.data = data.sortedBy { it.timeCreate }.mapTo(ArrayList()) { Entry(it.timeCreate * 1000, it.bloodSugarValue) }
        series.add(line)
        return series
    }

    /**
     * Life-event dots: food 1, medicine 2, insulin 3, sport 4, fingertip 5 (the entry type and the
     * record's lifeType). A dot sits at the record's glucose value, a fingertip one at its reading.
     */
    fun getLifeLineChartData(
        bloodSugarData: List<BloodSugarEntity>?,
        foodData: List<LifeItemEntity>?,
        medicineData: List<LifeItemEntity>?,
        insulinData: List<LifeItemEntity>?,
        sportData: List<LifeItemEntity>?,
        fingertipData: List<LifeItemEntity>?
    ): ArrayList<Entry> {
        val entries = ArrayList<Entry>()
        listOf(foodData, medicineData, insulinData, sportData, fingertipData).forEachIndexed { index, list ->
            val type = index + 1
            list?.forEach { item ->
                item.lifeType = type
                val value = if (type == Entry.typeFingertip) item.fingertipValue else item.bloodSugar
                entries.add(Entry(item.time * 1000, CommonUtil.getBloodSugarValue(value), type, item))
            }
        }
        return entries
    }

    /**
     * Draws the AGP of a multi-day envelope over today's 24 h axis: the 10-90 and 25-75 percentile
     * bands as filled areas, max and min as dotted lines and the average as a solid line. Each
     * array holds equal time slots from 00:00; a value that is not a number leaves a gap.
     */
    fun updateLineChartAGPUI(context: Context, chartView: LineChartBloodSugarView, data: BloodSugarMultiDayEnvelopeEntity?) {
        val dayStart = TimeUtil.getTimeStartFromDay(System.currentTimeMillis())
        val dayEnd = TimeUtil.getTimeEndFromDay(dayStart)
        val series = ArrayList<LineChartEntity>()
        if (data != null) {
            val colorRange = ContextCompat.getColor(context, R.color.lineChartAGPLine1)
            val colorOuter = ContextCompat.getColor(context, R.color.lineChartAGPLine2)
            val colorInner = ContextCompat.getColor(context, R.color.lineChartAGPLine3)
            val colorAverage = ContextCompat.getColor(context, R.color.lineChartAGPLine4)
            series.add(agpBand(agpPoints(data.dataBloodSugarDevice90, dayStart), agpPoints(data.dataBloodSugarDevice10, dayStart), colorOuter))
            series.add(agpBand(agpPoints(data.dataBloodSugarDevice75, dayStart), agpPoints(data.dataBloodSugarDevice25, dayStart), colorInner))
            series.add(agpLine(agpPoints(data.dataBloodSugarMax, dayStart), colorRange, true))
            series.add(agpLine(agpPoints(data.dataBloodSugarMin, dayStart), colorRange, true))
            series.add(agpLine(agpPoints(data.dataBloodSugarAvg, dayStart), colorAverage, false))
        }
        chartView.setValueXMaxAndMin(dayStart, dayEnd)
        chartView.setXNameData(getTimeLineChartData(dayStart, dayEnd))
        chartView.setBloodSugarData(series)
        chartView.hideToastView()
    }

    /** Slot i of n starts at dayStart + i * 24 h / n; values are converted to the app's unit. */
    private fun agpPoints(values: List<String>, dayStart: Long): ArrayList<Entry> {
        val points = ArrayList<Entry>()
        if (values.isEmpty()) {
            return points
        }
        val slot = 24L * 60 * 60 * 1000 / values.size
        values.forEachIndexed { i, value ->
            if (CommonUtil.isNumericOrDecimal(value)) {
                points.add(Entry(dayStart + i * slot, CommonUtil.getBloodSugarValue(value)))
            }
        }
        return points
    }

    private fun agpLine(points: ArrayList<Entry>, color: Int, dotted: Boolean): LineChartEntity {
        val line = LineChartEntity()
        line.color = color
        line.data = points
        line.isDrawLine = !dotted
        line.isDrawDottedLine = dotted
        return line
    }

    /** The upper edge left to right then the lower edge back, filled as one closed area. */
    private fun agpBand(upper: ArrayList<Entry>, lower: ArrayList<Entry>, color: Int): LineChartEntity {
        val band = LineChartEntity()
        band.color = color
        band.data = ArrayList(upper + lower.asReversed())
        band.isDrawLine = false
        band.isDrawBgClose = true
        return band
    }
}
