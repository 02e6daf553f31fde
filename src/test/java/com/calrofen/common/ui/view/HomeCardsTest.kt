/*
 * Checks three home-screen cards in a Robolectric activity with native graphics, so that drawn
 * pixels can be read back. init points CommonUtil and CommonCacheManager at the application before
 * the activity is built. The TIR test pushes two data sets and drains the main looper, then
 * samples bar colours. The reading tests push a coloured reading and then null. The countdown test
 * starts a timer one second ahead, reads its text and stops it.
 */
package com.calrofen.common.ui.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.BloodSugarTirEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.view.CustomTextView
import com.calrofen.common.view.LineDeviceCountDownTimerView
import com.calrofen.common.view.RectProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The home screen's cards: time in range, the latest reading, the sensor warm-up countdown. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeCardsTest {

    /**
     * Set in init only after the CommonUtil and cache setup, so lateinit.
     */
    private lateinit var activity: Activity

    @Before
    fun init() {
        CommonUtil.setApplication(RuntimeEnvironment.getApplication())
        CommonCacheManager.initSDK(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Colour at the vertical middle of a row's bar, [fraction] of the way across. */
    private fun barColourAt(tir: LineBloodSugarTIRView, row: Int, fraction: Float): Int {
        // The row is found first because every row's bar shares the id rectProgress.
        val bar = tir.findViewById<View>(row).findViewById<RectProgressView>(R.id.rectProgress)
        // The bar must already be laid out, because createBitmap throws on a zero width or height.
        // That is why the caller attaches the view and idles the looper before sampling.
        val bitmap = Bitmap.createBitmap(bar.width, bar.height, Bitmap.Config.ARGB_8888)
        bar.draw(Canvas(bitmap))
        // Samples the middle row of pixels. With fraction 0.5 on a 300px-wide bar, for example,
        // column 150 is read.
        return bitmap.getPixel((bar.width * fraction).toInt(), bar.height / 2)
    }

    @Test
    fun tirRowsDrawTheirPercentagesAndKeepTheGap() {
        val tir = LineBloodSugarTIRView(activity)
        activity.setContentView(tir)
        // Builds a fresh entity on each call. Percentages are strings, and only lowVery varies
        // between calls.
        fun show(lowVery: String) = tir.updateDataTIR(BloodSugarTirEntity().apply {
            this.lowVery = lowVery; low = "0.8"; normal = "50"; high = "49.2"; highVery = "0"
        })
        // The lowVery row goes from 0 % to 50 %, so the test sees whether a row updated away from
        // zero gets its gap back.
        show("0")
        show("50")
        // Runs the posted layout and update work, so the bars have a size and their data before
        // they are drawn.
        shadowOf(Looper.getMainLooper()).idle()

        // The colour the unfilled part of a bar is expected to have.
        val unfilled = Color.parseColor("#F0F4FC")
        // 0.8 % fills less than a hundredth of the bar, not four fifths.
        assertEquals(unfilled, barColourAt(tir, R.id.lineLow, 0.5f))
        // A row that was 0 % has its gap again at 50 %: the middle of the bar is empty.
        assertEquals(Color.TRANSPARENT, barColourAt(tir, R.id.lineLowVery, 0.5f))
    }

    @Test
    fun readingCardsWithoutDataShowDashes() {
        val num = LineBloodSugarNumView(activity)
        // A null value with the flag false must show "--" rather than an empty or stale value.
        num.setTirValue(null, false)
        assertEquals("--", num.findViewById<TextView>(R.id.tvValue).text.toString())

        // After a high reading the card is coloured; a placeholder makes it plain again.
        val card = LineBloodSugarNewView(activity)
        // timeCreate is in epoch seconds and set to now, so this is a current reading.
        card.updateBloodSugarUI(BloodSugarEntity().apply {
            timeCreate = System.currentTimeMillis() / 1000; bloodSugar = 15f; bloodSugarDifference = 1f; targetState = 5
        })
        // Null after a coloured reading must reset the state colour to tv_black and clear the
        // difference text.
        card.updateBloodSugarUI(null)
        assertEquals(ContextCompat.getColor(activity, R.color.tv_black), card.findViewById<TextView>(R.id.tvState).currentTextColor)
        assertEquals("", card.findViewById<TextView>(R.id.tvDifference).text.toString())
    }

    @Test
    fun countdownStartsAtOneHour() {
        val timer = LineDeviceCountDownTimerView(activity)
        // The target is one second past now, in epoch seconds.
        timer.startCountDown(System.currentTimeMillis() / 1000 + 1)
        shadowOf(Looper.getMainLooper()).idle()
        val text = timer.findViewById<CustomTextView>(R.id.tvCountDownTimer).getText()
        // The prefix leaves the last seconds digit open, so a second of drift between the start
        // and the read still passes. The text is the failure message.
        assertTrue(text, text.startsWith("01:00:0"))
        // Leaves no countdown running after the test.
        timer.stopCountDown()
    }
}
