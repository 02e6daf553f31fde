/*
 * Robolectric tests that create the square and line-chart widgets through the shadow
 * AppWidgetManager, change what CommonCacheManager holds, and then read the text and image views
 * that the providers wrote. CommonCacheManager is global state: @Before binds a device, and @After
 * resets device and user to empty entities, so each test starts with a bound sensor and no
 * signed-in user. Any change to the cache only shows up after the main looper is idled, because
 * the update broadcast is delivered there. The chart test runs its own StandInServer and points
 * ApiHosts at it. The last test draws the expected chart with the same view and compares the two
 * bitmaps pixel by pixel.
 */
package com.calrofen.app.appWidgetProvider

import android.appwidget.AppWidgetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calrofen.app.R
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.DeviceEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.ui.view.LineChartBloodSugarView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.ApiHosts
import com.calrofen.testing.registerOnStandIn
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.server.StandInServer
import com.calrofen.common.R as CommonR

/** The two home-screen widgets, refreshed by the app's widget-update broadcast. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks for the shadow of the AppWidgetManager instance that getInstance
     * returns at that moment.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * The widgets show different units for this one reading: signed out, the square shows "110",
     * which matches 6.1 × 18 = 109.8 rounded; the signed-in chart test shows "6.1".
     */
    private val reading = BloodSugarEntity().apply { bloodSugar = 6.1f; type = 2; timeCreate = 1_700_000_000L }

    /**
     * Device id 7 gets both providers past the "no sensor" branch;
     * withoutABoundSensorBothAskForOne clears it again to reach that branch.
     */
    @Before
    fun bound() = CommonCacheManager.setDeviceInfo(DeviceEntity().apply { id = 7; sn = "CG2024AB01" })

    @After
    fun clear() {
        // The cache outlives the test, so both entries are reset to empty entities rather than
        // left for the next test.
        CommonCacheManager.setDeviceInfo(DeviceEntity())
        CommonCacheManager.setUserInfo(UserEntity())
    }

    /**
     * Reads the view that the shadow manager built from the widget's latest RemoteViews, so it
     * reflects the most recent update.
     */
    private fun text(widget: Int, id: Int) = widgets.getViewFor(widget).findViewById<TextView>(id).text.toString()

    @Test
    fun squareShowsTheLatestReadingOnceTheAppStoresIt() {
        // The widget starts on the _null layout, which shows the "no data" hint until a reading is
        // stored.
        val widget = widgets.createWidget(WidgetProviderSquare::class.java, R.layout.widget_layout_square_null)
        assertEquals(app.getString(CommonR.string.common_data_null), text(widget, R.id.tvHintMessage))
        CommonCacheManager.setBloodSugarNew(reading)
        // Storing the reading only sends the update; idling the main looper delivers it, otherwise
        // the hint would still be showing.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("110", text(widget, R.id.tvBloodSugar))
        // The expected time comes from the entity's own formatter, so the test does not depend on
        // the machine's time zone.
        assertEquals(reading.getTimeCreateStrHM(), text(widget, R.id.tvTime))
        // the update is addressed to the app, as manifest receivers get no implicit broadcast
        assertEquals(app.packageName, shadowOf(app).broadcastIntents.last { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }.`package`)
    }

    @Test
    fun withoutABoundSensorBothAskForOne() {
        // Undoes the binding from @Before so that both widgets take their "no sensor" path.
        CommonCacheManager.setDeviceInfo(DeviceEntity())
        val square = widgets.createWidget(WidgetProviderSquare::class.java, R.layout.widget_layout_square_null)
        val chart = widgets.createWidget(WidgetProviderLineChart::class.java, R.layout.widget_layout_line_chart_null)
        for (widget in listOf(square, chart)) {
            assertEquals(app.getString(CommonR.string.common_device_null), text(widget, R.id.tvHintMessage))
            assertEquals(app.getString(CommonR.string.common_wear_device), text(widget, R.id.tvBindDevice))
        }
    }

    @Test
    fun lineChartDrawsTheChartFetchedForTheSignedInUser() {
        // Port 0 lets the server pick a free port; baseUrl() reports the port it actually chose.
        val server = StandInServer.start(0)
        try {
            ApiHosts.server = server.baseUrl().toHttpUrl()
            CommonCacheManager.setUserInfo(registerOnStandIn(server, "cy@example.org")!!)
            CommonCacheManager.setDeviceInfo(DeviceEntity().apply { id = 7; sn = "CG2024AB01" })
            val widget = widgets.createWidget(WidgetProviderLineChart::class.java, R.layout.widget_layout_line_chart_null)
            CommonCacheManager.setBloodSugarNew(reading)
            // The chart is fetched over the network on another thread, so the loop idles the main
            // looper and sleeps 5 ms until the ImageView has a drawable, failing after 10 seconds.
            val until = System.currentTimeMillis() + 10_000
            while (widgets.getViewFor(widget).findViewById<ImageView>(R.id.imgLineChart)?.drawable == null) {
                if (System.currentTimeMillis() > until) fail("timed out waiting for the chart")
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            assertEquals("6.1", text(widget, R.id.tvBloodSugar)) // the account's unit: mmol/L
            assertNotNull(widgets.getViewFor(widget).findViewById<ImageView>(R.id.imgLineChart).drawable)
        } finally {
            server.stop()
        }
    }
    /**
     * NATIVE graphics mode gives bitmaps real pixels, which sameAs at the end needs in order to
     * mean anything.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signedOutLineChartIsDrawnOverToday() {
        CommonCacheManager.setBloodSugarNew(reading)
        val widget = widgets.createWidget(WidgetProviderLineChart::class.java, R.layout.widget_layout_line_chart_null)
        // The reading was stored before the widget existed, so the update broadcast is sent again
        // here for the new widget to receive.
        CommonUtil.sendUpdateAppWidgetBroadcast()
        shadowOf(Looper.getMainLooper()).idle()
        val drawn = (widgets.getViewFor(widget).findViewById<ImageView>(R.id.imgLineChart).drawable as BitmapDrawable).bitmap

        // the same empty chart, drawn over today with its day labels
        val today = LayoutInflater.from(app).inflate(R.layout.app_widget_line_chart_view_layout, null, false)
        // Configures the view with empty data, no target text and no Y axis line or labels, an X
        // range from the start to the end of today, and five time labels, which together form the
        // expected chart.
        today.findViewById<LineChartBloodSugarView>(R.id.lineChart).apply {
            setBloodSugarData(ArrayList(), true)
            setDrawTargetText(false)
            setDrawYLineView(false)
            setDrawYTextView(false)
            setValueXMaxAndMin(TimeUtil.getTimeStartFromDay(System.currentTimeMillis()), TimeUtil.getTimeEndFromDay(System.currentTimeMillis()))
            setXNameData(arrayListOf("00:00", "06:00", "12:00", "18:00", "23:59"))
            setBloodSugarData(ArrayList(), true)
        }
        // The width is fixed at 1080 and the height is left unspecified, so the view picks its own
        // height; sameAs only matches when both bitmaps have the same size.
        today.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1980, View.MeasureSpec.UNSPECIFIED))
        today.layout(0, 0, today.measuredWidth, today.measuredHeight)
        val expected = Bitmap.createBitmap(today.width, today.height, Bitmap.Config.ARGB_8888)
        today.draw(Canvas(expected))
        assertTrue(drawn.sameAs(expected))
    }
}
