/*
 * Draws a single-day glucose chart into a 400×300 bitmap and checks the plotted series and the
 * touch toast. init opens the cache and sets mmol/L before each test. dayStart and noon come from
 * today when the test instance is built. shown sets the data between dayStart and the day's end,
 * attaches the view and drains the main looper. It then measures, lays out and draws the view
 * explicitly. The toast's updateTouch takes a time in milliseconds.
 */
package com.calrofen.common.ui.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarDayDataEntity
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.LifeItemEntity
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.calrofen.common.util.CommonCacheManager
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LineChartSingleDayViewTest {

    @Before
    fun init() {
        CommonCacheManager.initSDK(RuntimeEnvironment.getApplication())
        // mmol/L is the default here. The mg/dL test switches the unit itself.
        CommonUtil.setBloodSugarUnitNormal(true)
    }

    /**
     * Milliseconds at the start of today. Property initialisers run when the instance is built,
     * before init.
     */
    private val dayStart = TimeUtil.getTimeStartFromDay(System.currentTimeMillis())
    /**
     * Twelve hours after dayStart, in milliseconds.
     */
    private val noon = dayStart + 12 * 3600_000L

    /** Shows [day] and draws it once into [bitmap]; drawing hands the chart's data to the toast. */
    private fun shown(day: BloodSugarDayDataEntity,
                      bitmap: Bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)): LineChartSingleDayView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LineChartSingleDayView(activity, null)
        // The data is set before the view is attached.
        view.setBloodSugarData(day, dayStart, TimeUtil.getTimeEndFromDay(dayStart))
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        // Exact 400×300 specs match the bitmap, so the chart fills it.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 300)
        view.draw(Canvas(bitmap))
        return view
    }

    @Test
    fun drawsOneDayOfReadingsWithItsMeal() {
        val day = BloodSugarDayDataEntity().apply {
            // Out of order on purpose: the chart draws them by time.
            bloodSugarData = listOf(18, 6, 12).map { hour ->
                BloodSugarEntity().apply { timeCreate = dayStart / 1000 + hour * 3600; bloodSugar = hour / 2f }
            }
            // The meal is logged at 12 h, the same second as the 6.0 reading.
            foodData = mutableListOf(LifeItemEntity().apply { time = dayStart / 1000 + 12 * 3600; title = "Rice"; bloodSugar = 6f })
        }
        val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        val view = shown(day, bitmap)

        val chart = view.findViewById<LineChartBloodSugarView>(R.id.lineChartSingleDay)
        // Sorted by time, the readings at 6, 12 and 18 h give 3, 6, 9 in one series.
        assertEquals(listOf(3f, 6f, 9f), chart.lineChartData.single().data.map { it.y })
        val pixels = IntArray(400 * 300).also { bitmap.getPixels(it, 0, 400, 0, 0, 400, 300) }
        // Any non-transparent pixel shows that drawing produced something.
        assertTrue(pixels.any { it != Color.TRANSPARENT })

        // Touching at noon shows the reading and the meal logged then.
        val toast = view.findViewById<LineCharToastNormalView>(R.id.toastView)
        // Noon in milliseconds, as a float, matches both the 12 h reading and the meal.
        toast.updateTouch(noon.toFloat())
        assertTrue(toast.findViewById<TextView>(R.id.tvFood).text.contains("Rice"))
    }

    @Test
    fun inMgPerDlTheTouchReadoutIsThePlottedValue() {
        // The unit switches before the view is built, so the plot and the toast both use mg/dL.
        CommonUtil.setBloodSugarUnitNormal(false)
        val view = shown(BloodSugarDayDataEntity().apply {
            // 100/18 mmol/L times 18 is 100 mg/dL, the value the plot and readout are expected to
            // show.
            bloodSugarData = listOf(BloodSugarEntity().apply { timeCreate = noon / 1000; bloodSugar = 100 / 18f })
        })

        val chart = view.findViewById<LineChartBloodSugarView>(R.id.lineChartSingleDay)
        assertEquals(100f, chart.lineChartData.single().data.single().y)
        val toast = view.findViewById<LineCharToastNormalView>(R.id.toastView)
        toast.updateTouch(noon.toFloat())
        // Keeps only the text after the first double space, which is the value and unit.
        assertEquals("100 mg/dL", toast.findViewById<TextView>(R.id.tvBloodSugar).text.toString().substringAfter("  "))
    }
}
