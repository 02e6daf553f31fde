/*
 * Covers three BloodSugarUtil rules under Robolectric: trend-arrow text per trend code, with its
 * right-to-left mirror; x-axis labels for a time span; and the series updateLineChartAGPUI builds
 * from a multi-day envelope. initStorage opens the cache and sets mmol/L before each test.
 * resetLocale restores US after each test, because the arrow test changes the default locale.
 */
package com.calrofen.common.util

import android.app.Activity
import com.calrofen.common.entity.BloodSugarMultiDayEnvelopeEntity
import com.calrofen.common.ui.view.LineChartBloodSugarView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/** The chart rules of BloodSugarUtil: trend arrows, x labels and the AGP series. */
@RunWith(RobolectricTestRunner::class)
class BloodSugarUtilTest {

    @Before
    fun initStorage() {
        CommonCacheManager.initSDK(RuntimeEnvironment.getApplication())
        // An empty cached user means mg/dL; the expectations here are in mmol/L.
        CommonUtil.setBloodSugarUnitNormal(true)
    }

    @After
    fun resetLocale() = Locale.setDefault(Locale.US)

    @Test
    fun trendArrowsAndTheirRtlMirror() {
        // Only codes 1, 5, 10, 15 and 20 map to arrows. Code 7 gives an empty string.
        assertEquals(listOf("→", "↗", "↘", "↑", "↓", ""),
            listOf(1, 5, 10, 15, 20, 7).map { BloodSugarUtil.getBloodSugarArrowStringResources(it) })
        // Under Arabic, a right-to-left locale, the horizontal and diagonal arrows flip while
        // vertical ones stay.
        Locale.setDefault(Locale("ar"))
        assertEquals("←", BloodSugarUtil.getBloodSugarArrowStringResources(1))
        // U+FE0E is the Unicode text-presentation selector, asking for the arrow as a text glyph
        // rather than emoji.
        assertEquals("↖\uFE0E", BloodSugarUtil.getBloodSugarArrowStringResources(5))
        assertEquals("↑", BloodSugarUtil.getBloodSugarArrowStringResources(15))
    }

    @Test
    fun wholeDayHasFixedLabelsOtherRangesQuarterSteps() {
        val day = TimeUtil.getTimeStartFromDay(System.currentTimeMillis())
        // The whole day gets five fixed labels, ending at 23:59.
        assertEquals(listOf("00:00", "06:00", "12:00", "18:00", "23:59"),
            BloodSugarUtil.getTimeLineChartData(day, TimeUtil.getTimeEndFromDay(day)))
        val start = day + 8 * 3600_000L
        // A four-hour span is split in quarters: 8:00 plus 0, 1, 2, 3 and 4 hours.
        assertEquals(listOf("08:00", "09:00", "10:00", "11:00", "12:00"),
            BloodSugarUtil.getTimeLineChartData(start, start + 4 * 3600_000L))
        // A zero-length span gives no labels.
        assertTrue(BloodSugarUtil.getTimeLineChartData(start, start).isEmpty())
    }

    @Test
    fun agpDrawsBandsDottedRangeAndAverageOverTheDay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Not attached to a window; only the chart's data is filled and read.
        val chart = LineChartBloodSugarView(activity, null)
        val envelope = BloodSugarMultiDayEnvelopeEntity().apply {
            dataBloodSugarMax = mutableListOf("12", "14")
            dataBloodSugarDevice90 = mutableListOf("10", "11")
            dataBloodSugarDevice75 = mutableListOf("8", "9")
            // The empty second slot has no number, so the average series gets no point for it.
            dataBloodSugarAvg = mutableListOf("6", "")
            dataBloodSugarDevice25 = mutableListOf("5", "6")
            dataBloodSugarDevice10 = mutableListOf("4", "5")
            dataBloodSugarMin = mutableListOf("3", "4")
        }
        BloodSugarUtil.updateLineChartAGPUI(activity, chart, envelope)

        // The chart's first five series come out in this order: outer band, inner band, max, min,
        // average.
        val (outer, inner, max, min, average) = chart.lineChartData
        val dayStart = TimeUtil.getTimeStartFromDay(System.currentTimeMillis())
        // A band runs along its upper edge and back along its lower edge.
        assertEquals(listOf(10f, 11f, 5f, 4f), outer.data.map { it.y })
        // Two slots spread over the day sit 12 h apart. The x values go out and return for the
        // closed band.
        assertEquals(listOf(dayStart, dayStart + 12 * 3600_000L, dayStart + 12 * 3600_000L, dayStart), outer.data.map { it.x })
        assertTrue(outer.isDrawBgClose && !outer.isDrawLine)
        // The inner band uses the 75th values 8 and 9, then the 25th reversed as 6 and 5.
        assertEquals(listOf(8f, 9f, 6f, 5f), inner.data.map { it.y })
        assertTrue(max.isDrawDottedLine && min.isDrawDottedLine && !max.isDrawLine)
        // Like max, min is drawn dotted and without a solid line. Its points come straight from
        // the min list.
        assertEquals(listOf(3f, 4f), min.data.map { it.y })
        // A slot without a number leaves a gap.
        assertEquals(listOf(6f), average.data.map { it.y })
        assertFalse(average.isDrawDottedLine)
    }
}
