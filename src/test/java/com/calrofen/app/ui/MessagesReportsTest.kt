/*
 * Drives MessageDataActivity, ReportHistoryActivity, DeviceDataActivity and WebActivity under
 * Robolectric, against a StandInServer per test with a registered, cached user. Tests bind sensors
 * and upload readings through helpers, build a screen, and use runUntil to wait for its list or
 * text to load. They then check counts, paging, tab filters, date headers and started intents. The
 * alarm list follows from each test's uploaded readings and alert values. The last two tests call
 * WebActivity's report bridge directly and check the saved file, the share chooser or the refusal
 * toast.
 */
package com.calrofen.app.ui

import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.app.entity.MessageAlarmEntity
import com.calrofen.app.ui.activity.MessageDataActivity
import com.calrofen.app.ui.activity.ReportHistoryActivity
import com.calrofen.common.base.BaseRecyAdapter
import com.calrofen.common.ui.activity.DeviceDataActivity
import com.calrofen.common.ui.activity.WebActivity
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.view.CustomTextView
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.bindOnStandIn
import com.calrofen.testing.forgetShareRoots
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.runOffMain
import com.calrofen.testing.uploadReadings
import com.calrofen.testing.runUntil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.File
import java.time.LocalDate
import java.time.ZoneId

/** Alarm messages with their tabs and pages; sensor reports, a report's statistics and its shared file. */
@RunWith(RobolectricTestRunner::class)
class MessagesReportsTest {

    private lateinit var server: StandInServer
    /**
     * The Robolectric application; intents started through it are read from its shadow.
     */
    private val app = RuntimeEnvironment.getApplication()
    /** Yesterday 10:00: the seeded readings of a test all fall on that day. */
    private val morning = LocalDate.now().minusDays(1).atTime(10, 0).atZone(ZoneId.systemDefault()).toEpochSecond()

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        CommonCacheManager.setUserInfo(registerOnStandIn(server, "ann@example.org")!!)
    }

    @After
    fun tearDown() = server.stop()

    /** 25 readings swinging between low and high: 13 low and 12 high alarms, 3 minutes apart. */
    private fun seedAlarms() {
        val sensor = bindOnStandIn(server, "CG2024MS01")
        // Even n give 2.5 and odd n give 15, so n = 0..24 yields 13 low and 12 high readings. The
        // times are morning + n x 180 s, ending 72 minutes after 10:00.
        uploadReadings(sensor.id, (0 until 25).map { n -> morning + n * 180L to if (n % 2 == 0) 2.5f else 15f })
    }

    /**
     * Both list screens use the same recyclerView id.
     */
    private fun rows(screen: android.app.Activity) = screen.findViewById<RecyclerView>(R.id.recyclerView)

    @Suppress("UNCHECKED_CAST")
    private fun alarms(list: RecyclerView) = (list.adapter as BaseRecyAdapter<*, MessageAlarmEntity>).data

    @Test
    fun alarmsArePagedLoadMoreAddsTheRestAndRefreshStartsOver() {
        seedAlarms()
        val screen = Robolectric.buildActivity(MessageDataActivity::class.java).setup().get()
        val list = rows(screen)
        // The first page holds 20 alarms, and load more adds the other 5.
        runUntil { list.adapter!!.itemCount > 0 }
        assertEquals(20, list.adapter!!.itemCount)
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refresh.autoLoadMore()
        runUntil { list.adapter!!.itemCount > 20 }
        assertEquals(25, list.adapter!!.itemCount)
        // Newest first: the first row is reading 24, at morning + 4320 s.
        assertEquals(morning + 24 * 180L, alarms(list)[0].time)
        // Refresh starts only after the load-more state is back to None.
        runUntil { refresh.state == RefreshState.None }
        refresh.autoRefresh()
        // Refresh starts over from the first page, back to 20 rows.
        runUntil { list.adapter!!.itemCount == 20 }
        assertEquals(20, list.adapter!!.itemCount)
    }

    @Test
    fun lowAndHighTabsFilterTheAlarms() {
        seedAlarms()
        val screen = Robolectric.buildActivity(MessageDataActivity::class.java).setup().get()
        val list = rows(screen)
        runUntil { list.adapter!!.itemCount > 0 }
        screen.findViewById<View>(com.calrofen.common.R.id.tvTable2).performClick()
        // Low-tab rows carry target_level -5 and high-tab rows carry 5. The counts match the 13
        // low and 12 high readings.
        runUntil { alarms(list).all { it.target_level == -5 } }
        assertEquals(13, list.adapter!!.itemCount)
        screen.findViewById<View>(com.calrofen.common.R.id.tvTable3).performClick()
        runUntil { alarms(list).all { it.target_level == 5 } }
        assertEquals(12, list.adapter!!.itemCount)
    }

    @Test
    fun rowsOfOneDayShareOneDateAndTheDateFloatsOnScroll() {
        seedAlarms()
        val screen = Robolectric.buildActivity(MessageDataActivity::class.java).setup().get()
        val list = rows(screen)
        runUntil { list.adapter!!.itemCount > 0 }
        // The list is 400 px tall, so scrolling by that height moves the first rows past the top.
        list.measure(0, 0); list.layout(0, 0, 1080, 400)
        val day = TimeUtil.formatYMD(morning * 1000)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.tvBloodSugarDate).visibility)
        assertEquals(day, list.getChildAt(0).findViewById<TextView>(R.id.tvBloodSugarDate).text)
        // All readings fall on one day, so only the first row shows the date and the next one
        // hides it.
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.tvBloodSugarDate).visibility)
        // After scrolling one list height, the floating tvDate shows the day of the rows at the
        // top.
        list.scrollBy(0, 400)
        val date = screen.findViewById<TextView>(R.id.tvDate)
        assertEquals(View.VISIBLE, date.visibility)
        assertEquals(day, date.text)
    }

    @Test
    fun alarmsComeAtTheAlertValuesNotAtTheTarget() {
        // A high alert of 13.0 and a low alert of 3.0, both from 00:00.
        runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.setAlertRange(params(
            "alert_high_range" to """[{"value":"13.0","hour":"00:00"}]""", "alert_low_range" to """[{"value":"3.0","hour":"00:00"}]""")) } }
        val sensor = bindOnStandIn(server, "CG2024MS02")
        // Readings 3 minutes apart: 12, 6, 3.5, 6, 14, 6, 2.5. Only 14 is above 13.0 and only 2.5
        // is below 3.0; 12 and 3.5 stay inside the alert values.
        uploadReadings(sensor.id, listOf(12f, 6f, 3.5f, 6f, 14f, 6f, 2.5f).mapIndexed { n, value -> morning + n * 180L to value })
        val list = rows(Robolectric.buildActivity(MessageDataActivity::class.java).setup().get())
        runUntil { list.adapter!!.itemCount > 0 }
        // Newest first, so 2.5 (reading 6) comes before 14 (reading 4).
        assertEquals(listOf(2.5f, 14f), alarms(list).map { it.value })
    }

    @Test
    fun noAlarmsShowTheEmptyHint() {
        // No readings are uploaded, so the list stays empty and the hint appears.
        val screen = Robolectric.buildActivity(MessageDataActivity::class.java).setup().get()
        runUntil { screen.findViewById<View>(R.id.dataHintView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.dataHintView).visibility)
        assertEquals(0, rows(screen).adapter!!.itemCount)
    }

    @Test
    fun reportsArePagedByTenSensors() {
        // n = 10..20 binds 11 sensors: one page of 10, then 1 more on load more.
        for (n in 10..20) bindOnStandIn(server, "CG2024RP$n")
        val screen = Robolectric.buildActivity(ReportHistoryActivity::class.java).setup().get()
        val list = rows(screen)
        runUntil { list.adapter!!.itemCount > 0 }
        assertEquals(10, list.adapter!!.itemCount)
        screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        runUntil { list.adapter!!.itemCount > 10 }
        assertEquals(11, list.adapter!!.itemCount)
    }

    @Test
    fun noSensorsShowTheEmptyReportHint() {
        val screen = Robolectric.buildActivity(ReportHistoryActivity::class.java).setup().get()
        runUntil { screen.findViewById<View>(R.id.dataHintView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.dataHintView).visibility)
    }

    @Test
    fun reportRowOpensTheSensorsStatisticsAndItsReportPage() {
        // The sensor is bound with its start at morning, the time of its first reading.
        val sensor = bindOnStandIn(server, "CG2024RP01", morning)
        // Values cycle through 5, 6, 7 and 8, ten times each, so the mean is 6.5 mmol/L.
        uploadReadings(sensor.id, (0 until 40).map { n -> morning + n * 180L to 5f + n % 4 })
        val screen = Robolectric.buildActivity(ReportHistoryActivity::class.java).setup().get()
        val list = rows(screen)
        runUntil { list.adapter!!.itemCount > 0 }
        // Laid out so the first report row exists as a child that can be clicked.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        row.performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(DeviceDataActivity::class.java.name, open.component!!.className)
        assertEquals("CG2024RP01", open.getStringExtra("sn"))
        // mg/dL is set before the statistics screen is built, yet the GMI must still be shown in
        // %.
        CommonUtil.setBloodSugarUnitNormal(false)
        val data = Robolectric.buildActivity(DeviceDataActivity::class.java, open).setup().get()
        val gmi = data.findViewById<View>(com.calrofen.common.R.id.tsDataGMI).findViewById<CustomTextView>(com.calrofen.common.R.id.tvValue)
        val before = gmi.getText()
        // Waits until the GMI text changes from its first value, which is when the statistics have
        // loaded.
        runUntil { gmi.getText() != before }
        // a mean of 6.5 mmol/L (117 mg/dL) is a GMI of 3.31 + 0.02392 * 117 = 6.1 %, whatever the glucose unit
        assertEquals("6.1", gmi.getText())
        assertEquals("%", data.findViewById<View>(com.calrofen.common.R.id.tsDataGMI).findViewById<TextView>(com.calrofen.common.R.id.tvUnit).text)
        // The row's report button opens the report page for this sensor's id.
        row.findViewById<View>(com.calrofen.common.R.id.tvReport).performClick()
        val web = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.startsWith(server.baseUrl() + "report/${sensor.id}?bs_unit="))
    }

    private fun reportPage(): WebActivity = Robolectric.buildActivity(WebActivity::class.java,
        Intent(app, WebActivity::class.java).putExtra("url", server.baseUrl() + "report/1")).setup().get()

    @Test
    fun reportPageSavesAndSharesTheReportItsScriptHandsOver() {
        forgetShareRoots()
        val page = reportPage()
        val web = page.findViewById<WebView>(com.calrofen.common.R.id.webView)
        // The page loads the report URL with mode=1 and a language parameter added.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(server.baseUrl() + "report/1?mode=1&language="))
        val pdf = "%PDF-1.4 report".toByteArray()
        // The page's script reaches the activity through the interface named vipBtn.
        val bridge = shadowOf(web).getJavascriptInterface("vipBtn") as WebActivity
        // The JSON names the file and carries the PDF bytes as a base64 data URL.
        bridge.printBloodSugarReport("""{"name":"report.pdf","file":"data:application/pdf;base64,${Base64.encodeToString(pdf, Base64.NO_WRAP)}"}""")
        var share: Intent? = null
        // Polls the queue until the share intent appears; the lambda stores it in share.
        runUntil { share = shadowOf(app).nextStartedActivity; share != null }
        assertEquals(Intent.ACTION_CHOOSER, share!!.action)
        val sent = share!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The decoded bytes are written under the app's external Pictures dir with the name from
        // the JSON.
        val saved = File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "report.pdf")
        assertTrue(pdf.contentEquals(saved.readBytes()))
    }

    @Test
    fun reportWithoutAFileNameIsRefused() {
        val page = reportPage()
        // A name of .. is refused.
        page.printBloodSugarReport("""{"name":"..","file":"AAAA"}""")
        // Runs posted main-thread work so the toast is shown.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(com.calrofen.common.R.string.common_fail), (ShadowToast.getLatestToast().view as TextView).text)
        // Nothing is shared or opened.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
