/*
 * Draws LineBarChartAverageView with native graphics and reads pixels of its inner bar chart to
 * see which band colours appear. init sets up storage and caches a target of 3.9 to 10 mmol/L,
 * then sets a new view as the activity's content; reset puts back mg/dL and an empty user.
 * drawnBands passes the values to updateDataUI and idles the looper so layout and posted updates
 * run. It then draws the bars into a bitmap of their laid-out size, asserts the draw did not
 * invalidate again, and names each band colour it finds. The tests cover both units and their
 * labels, all-zero and empty data, and an event chart that is detached and attached again.
 */
package com.calrofen.common.ui.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarMultiDayXYEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.view.BarChartBidirectionalView
import com.calrofen.common.view.BarChartTimeAverageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The bar charts: coloured by the target bands in either unit, and a plain chart without data. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChartBandsTest {

    /**
     * Both fields are rebuilt in init before every test.
     */
    private lateinit var activity: Activity
    private lateinit var view: LineBarChartAverageView

    @Before
    fun init() {
        CommonUtil.setApplication(RuntimeEnvironment.getApplication())
        CommonCacheManager.initSDK(RuntimeEnvironment.getApplication())
        // The targets are stored in mmol/L; the mg/dL label 70-180 below is 3.9 and 10 at about 18
        // mg/dL per mmol/L, rounded.
        CommonCacheManager.setUserInfo(UserEntity().apply { target_low = 3.9f; target_high = 10f })
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = LineBarChartAverageView(activity, null)
        // As content view, the chart is measured against the activity window and gets a real size.
        activity.setContentView(view)
    }

    @After
    fun reset() {
        // The unit setting is global, so it goes back to false (mg/dL) for later tests.
        CommonUtil.setBloodSugarUnitNormal(false)
        CommonCacheManager.setUserInfo(UserEntity())
    }

    /** The band colours found in the bars once drawn; the drawing must not ask for another. */
    private fun drawnBands(values: List<String>): Set<String> {
        view.updateDataUI(BloodSugarMultiDayXYEntity().apply { dataYValue = values.toMutableList() })
        // Idling lets layout and posted updates run; without a size, createBitmap would throw on a
        // zero width.
        shadowOf(Looper.getMainLooper()).idle()
        val bars = view.findViewById<BarChartTimeAverageView>(R.id.barchartAG)
        val bitmap = Bitmap.createBitmap(bars.width, bars.height, Bitmap.Config.ARGB_8888)
        bars.draw(Canvas(bitmap))
        // isDirty stays true if onDraw invalidated the view again.
        assertFalse("onDraw asked for another draw", bars.isDirty)
        // The pixels are collapsed to a set of distinct colours; solid bar fills give the exact
        // band colour.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }.toSet()
        return mapOf("low" to R.color.bloodSugarStatesLow, "normal" to R.color.bloodSugarStatesNormal, "high" to R.color.bloodSugarStatesHigh)
            .filterValues { ContextCompat.getColor(activity, it) in pixels }.keys
    }

    private fun label(id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun barsTakeTheTargetBandsInEitherUnit() {
        // Against 3.9 to 10, 3.0 is low, 6.0 is normal and 12.0 is high; the five zeros draw no
        // bars.
        val day = listOf("3.0", "6.0", "12.0", "0", "0", "0", "0", "0")
        CommonUtil.setBloodSugarUnitNormal(true)
        assertEquals(setOf("low", "normal", "high"), drawnBands(day))
        assertEquals("3.9-10.0", label(R.id.tvTarget))
        assertEquals("mmol/L", label(R.id.tvUnit))

        CommonUtil.setBloodSugarUnitNormal(false)
        // The same strings are given after switching to mg/dL, and the same three bands are
        // expected.
        assertEquals(setOf("low", "normal", "high"), drawnBands(day))
        assertEquals("70-180", label(R.id.tvTarget))
        assertEquals("mg/dL", label(R.id.tvUnit))
    }

    @Test
    fun noReadingsDrawNoBars() {
        // One 6.0 with seven zeros gives only normal; all zeros, or no values at all, give no band
        // colour and no failure.
        assertEquals(setOf("normal"), drawnBands(listOf("6.0") + List(7) { "0" }))
        assertEquals(emptySet<String>(), drawnBands(List(8) { "0" }))
        assertEquals(emptySet<String>(), drawnBands(emptyList()))
    }

    @Test
    fun emptyEventChartKeepsItsHintWhenAttachedAgain() {
        val events = BarChartBidirectionalView(activity)
        // A fixed 600 by 300 size gives the drawing a known area that matches the bitmaps below.
        val frame = FrameLayout(activity).apply { addView(events, 600, 300) }
        activity.setContentView(frame)
        shadowOf(Looper.getMainLooper()).idle()
        // Each call draws into a new bitmap, so the two drawings can be compared.
        fun drawn() = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).also { events.draw(Canvas(it)) }
        val hint = drawn()
        // Removing and re-adding the view runs its detach and attach; the hint must then draw
        // pixel for pixel the same, which sameAs checks.
        frame.removeView(events)
        frame.addView(events, 600, 300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(hint.sameAs(drawn()))
    }
}
