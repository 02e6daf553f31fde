/*
 * Robolectric tests of the readings list, the export, the full-screen chart and the calendar, each
 * run against a fresh StandInServer with a newly registered user. readingsOf binds a sensor,
 * uploads readings for it, opens BloodSugarDataActivity with that sensor's device_id, and waits
 * until the empty-data hint is hidden, which marks the first page as loaded. runUntil polls a
 * condition; it is used both for network replies and for fixed waits.
 */
package com.calrofen.app.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.common.R
import com.calrofen.common.entity.LineChartEntity
import com.calrofen.common.ui.activity.BloodSugarDataActivity
import com.calrofen.common.ui.activity.BloodSugarLineChartActivity
import com.calrofen.common.ui.activity.CalendarActivity
import com.calrofen.common.ui.view.LineChartBloodSugarView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.view.TextCalendarPainter
import com.calrofen.retrofit.ApiHosts
import com.calrofen.testing.bindOnStandIn
import com.calrofen.testing.forgetShareRoots
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.uploadReadings
import com.calrofen.common.entity.Entry
import com.calrofen.testing.runUntil
import com.google.gson.Gson
import com.necer.calendar.NCalendar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** A sensor's readings paged and exported, the full-screen chart and the calendar. */
@RunWith(RobolectricTestRunner::class)
class BloodSugarDataTest {

    private lateinit var server: StandInServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Unix seconds two hours ago. Readings are 180 s apart, so 25 of them span 24 × 180 = 4320 s,
     * all before now.
     */
    private val start = System.currentTimeMillis() / 1000 - 7200

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        CommonCacheManager.setUserInfo(registerOnStandIn(server, "ann@example.org")!!)
    }

    @After
    fun tearDown() = server.stop()

    /** The readings screen of a sensor with [count] readings, once its first page is in. */
    private fun readingsOf(count: Int): BloodSugarDataActivity {
        val sensor = bindOnStandIn(server, "CG2024BD01")
        // Values cycle through 5, 6 and 7, so neighbouring readings differ by 1 or 2.
        uploadReadings(sensor.id, (0 until count).map { n -> start + n * 180L to 5f + n % 3 })
        val screen = Robolectric.buildActivity(BloodSugarDataActivity::class.java,
            Intent(app, BloodSugarDataActivity::class.java).putExtra("device_id", sensor.id)).setup().get()
        runUntil { screen.findViewById<View>(R.id.dataHintView).visibility == View.GONE }
        return screen
    }

    @Test
    fun readingsArePagedNewestFirst() {
        val screen = readingsOf(25)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page holds 20 readings; loading more brings in the remaining 5.
        assertEquals(20, list.adapter!!.itemCount)
        screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        runUntil { list.adapter!!.itemCount > 20 }
        assertEquals(25, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // The first row shows a difference of +2.0.
        assertEquals("+2.0", list.getChildAt(0).findViewById<TextView>(R.id.tvDiff).text)
    }

    @Test
    fun aSensorWithoutReadingsShowsTheEmptyHintAndNoExport() {
        val sensor = bindOnStandIn(server, "CG2024BD02")
        val screen = Robolectric.buildActivity(BloodSugarDataActivity::class.java,
            Intent(app, BloodSugarDataActivity::class.java).putExtra("device_id", sensor.id)).setup().get()
        // the hint shows before the request too: give the empty reply time to arrive
        val settled = System.currentTimeMillis() + 1500
        // The hint also shows before the request completes, so a fixed 1.5 s wait stands in for
        // the empty reply arriving.
        runUntil { System.currentTimeMillis() > settled }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.dataHintView).visibility)
        // An empty top-right label means no export action is offered.
        assertEquals("", screen.findViewById<TextView>(R.id.tvTopRight).text.toString())
    }

    @Test
    fun exportSavesTheServersFileAndSharesIt() {
        forgetShareRoots()
        val screen = readingsOf(3)
        screen.findViewById<View>(R.id.tvTopRight).performClick()
        var share: Intent? = null
        // The started activity is a chooser; the send intent is inside it under EXTRA_INTENT.
        runUntil { share = shadowOf(app).nextStartedActivity; share != null }
        val sent = share!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        val file = app.contentResolver.openInputStream(uri)!!.bufferedReader().readLines()
        assertEquals("time,glucose_mmol_l,sensor", file[0])
        // A header line plus one line for each of the three readings.
        assertEquals(4, file.size)
    }

    @Test
    fun fullScreenChartDrawsTheReadingsItIsGiven() {
        // One line holding one point at start with value 6, shown over the hour from start to
        // start + 3600.
        val points = arrayListOf(LineChartEntity().apply { data.add(Entry(start, 6f)) })
        val chart = Robolectric.buildActivity(BloodSugarLineChartActivity::class.java,
            Intent(app, BloodSugarLineChartActivity::class.java).putExtra("timeStart", start)
                .putExtra("timeEnd", start + 3600).putExtra("data", Gson().toJson(points))).setup().get()
        assertEquals(1, chart.findViewById<LineChartBloodSugarView>(R.id.lineChartView).lineChartData.size)
    }

    @Test
    fun calendarDotsTheSixDaysWithDataInItsLastMonth() {
        val screen = Robolectric.buildActivity(CalendarActivity::class.java).setup().get()
        val calendar = screen.findViewById<NCalendar>(R.id.monthCalendar)
        assertTrue(calendar.getCalendarPainter() is TextCalendarPainter)
        // A measure spec of 0 is UNSPECIFIED with size 0, so the calendar picks its own height at
        // width 1080.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0)
        calendar.layout(0, 0, 1080, calendar.measuredHeight)
        val canvas = Canvas(Bitmap.createBitmap(1080, calendar.measuredHeight, Bitmap.Config.ARGB_8888))
        calendar.draw(canvas)
        // The shadow canvas counts drawn circles; six dots mean six days with data are marked.
        assertEquals(6, shadowOf(canvas).circlePaintHistoryCount)
    }
}
