/*
 * Drives HomeActivity under Robolectric against a StandInServer started for each test. Setup
 * registers a user, binds one sensor, uploads 25 readings and only then builds the activity, so
 * the screen's first load finds them. Tests click tabs and views through the text and tab helpers,
 * or send app broadcasts through CommonUtil, then check views, started intents, toasts and
 * dialogs. The user, device and newest reading are shared with the activity through
 * CommonCacheManager. tearDown clears the user, puts back ARouter's saved context and stops the
 * server.
 */
package com.calrofen.app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.ui.activity.AboutActivity
import com.calrofen.app.ui.activity.AddFoodActivity
import com.calrofen.app.ui.activity.HomeActivity
import com.calrofen.app.ui.activity.LoginActivity
import com.calrofen.blehealth.entity.DeviceAbnormalState
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.ui.activity.WebActivity
import com.calrofen.common.ui.view.LineChartBloodSugarView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.view.CustomTextView
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.runOffMain
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import com.calrofen.common.R as CR
import com.calrofen.testing.settle

/** The home screen's four tabs, its add sheet, back key and sensor dialogs against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private lateinit var server: StandInServer
    private lateinit var home: HomeActivity
    /**
     * Id of the sensor bound in setup; newReading stamps it on cached readings so they belong to
     * the current device.
     */
    private var deviceId = 0
    /**
     * Seconds since the epoch, fixed once per test instance so reading times and sensor start
     * times in setup and tests agree.
     */
    private val now = System.currentTimeMillis() / 1000
    /**
     * ARouter's static context field, opened by reflection. Setup puts this test's application in
     * and keeps the previous value in firstApp; tearDown writes that value back.
     */
    private val routerContext = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
        .getDeclaredField("mContext").apply { isAccessible = true }
    private var firstApp: Any? = null

    @Before
    fun signInBindAndUpload() {
        // Port 0 lets the server take a free port; the Retrofit host is set to its base URL before
        // any request is made.
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        // The !! fails setup at once if registration returns no user.
        CommonCacheManager.setUserInfo(registerOnStandIn(server, "ann@example.org")!!)
        // get runs inside apply before set, so firstApp holds the old context and not this test's
        // application.
        routerContext.apply { firstApp = get(null) }.set(null, RuntimeEnvironment.getApplication())
        server.addEquipment("CG2024HM01", mapOf())
        // runOffMain runs the bind request off the main thread and hands back its result. The
        // device is cached before the activity is built.
        val device = runOffMain {
            RetrofitManager.requestKotlin {
                // The sensor start is three hours back, before the first reading, which is at most
                // two hours back.
                ApiServiceHolder.service.bindDevice(params("sn" to "CG2024HM01", "sensor_start_time" to "${now - 3 * 3600}"))
            }
        }!!
        CommonCacheManager.setDeviceInfo(device)
        deviceId = device.id
        // 25 readings up to now: 5 low (3.5), 15 in range (6.0), then 5 high (12.0) mmol/L.
        val dayStart = com.calrofen.common.util.TimeUtil.getTimeStartFromDay(now * 1000) / 1000
        // The first reading is two hours back, or midnight today if that is later, so every
        // reading is dated today. For example, at 01:00 the window is 3600 s and each step is 150
        // s.
        val first = maxOf(now - 2 * 3600, dayStart)
        val readings = (0 until 25).map { i ->
            BloodSugarEntity().apply {
                // Long arithmetic multiplies before dividing, so i = 0 lands on first and i = 24
                // lands exactly on now. With a 7200 s window each step is 300 s.
                deviceId = device.id; packageNumber = i + 1; timeCreate = first + (now - first) * i / 24
                // By index: 0 to 4 are low, 5 to 19 are in range and 20 to 24 are high, so the
                // latest reading is 12.0.
                bloodSugar = if (i < 5) 3.5f else if (i < 20) 6f else 12f; type = BloodSugarEntity.data_type_normal
            }
        }
        // blockingFirst holds the test thread until the server answers, so the data is stored
        // before HomeActivity starts.
        ApiServiceHolder.service.uploadBloodSugar(params("data" to Gson().toJson(readings))).blockingFirst()
        // setup() runs create, start and resume; settle follows so that pending work runs before
        // the tests look at the screen.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        settle()
    }

    @After
    fun tearDown() {
        // Resets the cached user to a new UserEntity so later tests do not start with this user.
        CommonCacheManager.setUserInfo(UserEntity())
        routerContext.set(null, firstApp)
        server.stop()
    }

    /**
     * Searches inside the parent layout because several included layouts reuse ids such as
     * tvValue. CustomTextView has its own getText(); any other view is cast to TextView and throws
     * if it is not one.
     */
    private fun text(parent: Int, id: Int): String = home.findViewById<View>(parent).findViewById<View>(id).let {
        if (it is CustomTextView) it.getText() else (it as TextView).text.toString()
    }

    /**
     * Opens a bottom tab by clicking its menu view, then settles so the tab's loading runs.
     */
    private fun tab(menu: Int) {
        home.findViewById<View>(menu).performClick()
        settle()
    }

    @Test
    fun homeTabShowsTheLatestStoredReading() {
        // Waits until the reading replaces the "--" placeholder before checking it.
        settle { text(R.id.lineBloodSugarNew, R.id.tvBloodSugar) != "--" }
        assertEquals("12.0", text(R.id.lineBloodSugarNew, R.id.tvBloodSugar))
        assertEquals("High", text(R.id.lineBloodSugarNew, R.id.tvState))
        // 15 of the 25 readings are in range: 15 / 25 = 60%.
        assertEquals("60%", text(R.id.lineDataNum, R.id.tvValue))
        assertEquals("SN:CG2024HM01", text(R.id.lineDeviceState, R.id.tvDeviceState))
        val chart = home.findViewById<View>(R.id.lineBloodSugarChart).findViewById<LineChartBloodSugarView>(R.id.lineChart)
        // All 25 uploaded readings are drawn as one series.
        assertEquals(25, chart.lineChartData.single().data.size)
    }

    @Test
    fun dataTabsShowValuesComputedFromTheStoredReadings() {
        tab(R.id.lineMenu2)
        // Mean of the readings: (5 x 3.5 + 15 x 6 + 5 x 12) / 25 = 167.5 / 25 = 6.7.
        assertEquals("6.7", text(R.id.tsDataAVG, R.id.tvValue))
        assertEquals("60", text(R.id.tsDataTIR, R.id.tvValue))
        // The second sub-tab shows GMI; the third lists sensor reports.
        home.findViewById<View>(CR.id.tvTable2).performClick()
        settle()
        // GMI = 3.31 + 0.02392 x mean in mg/dL (6.7 x 18)
        assertEquals("6.2", text(R.id.tsDataGMI, R.id.tvValue))
        home.findViewById<View>(CR.id.tvTable3).performClick()
        settle()
        // One report: the bound sensor.
        val reports = home.findViewById<View>(R.id.refreshLayout).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(1, reports.adapter!!.itemCount)
    }

    @Test
    fun discoverListsTheNewsAndOpensAnItem() {
        tab(R.id.lineMenu3)
        val list = home.findViewById<RecyclerView>(R.id.rvHistory)
        // The list is measured and laid out by hand so it creates view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Time in range", row.findViewById<TextView>(R.id.tvTitle).text.toString())
        row.performClick()
        val open = shadowOf(home).nextStartedActivity
        assertEquals(WebActivity::class.java.name, open.component!!.className)
        // The item's URL is the server's base URL plus the news path and a bs_unit query.
        assertEquals(server.baseUrl() + "news/1?bs_unit=0", open.getStringExtra("url"))
    }

    @Test
    fun userMenuEntryOpensItsScreen() {
        tab(R.id.lineMenu4)
        // The user tab shows the e-mail registered in setup.
        assertEquals("ann@example.org", home.findViewById<TextView>(R.id.tvUserEmail).text.toString())
        home.findViewById<View>(R.id.viewBtn3_2).performClick()
        assertEquals(AboutActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun addSheetOpensARecordScreenAndBackTwiceExits() {
        home.findViewById<View>(R.id.lineAddLife).performClick()
        // The add sheet is the latest dialog, and its food entry starts AddFoodActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.lineFood).performClick()
        assertEquals(AddFoodActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // The first back press only shows a toast and keeps the screen open; the second finishes
        // it.
        home.onBackPressed()
        assertEquals("Press back again to exit", (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun accountClosedElsewhereSignsOutToLogin() {
        // Sends the account-deleted broadcast; the screen then starts login, finishes and drops
        // the cached user.
        CommonUtil.sendBroadcast(CommonConstant.actiton.deleteAccount)
        settle()
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(home.isFinishing)
        // Once the account is dropped, the cached user's id is 0.
        assertEquals(0, CommonCacheManager.getUserInfoValue().id)
    }

    @Test
    fun sensorEndingSoonIsAnnouncedOncePerSensor() {
        // A second sensor whose start is 14 days and 2 hours back becomes the cached device. The
        // update broadcast then makes the home screen check it.
        server.addEquipment("CG2024HM02", mapOf())
        CommonCacheManager.setDeviceInfo(runOffMain {
            RetrofitManager.requestKotlin {
                ApiServiceHolder.service.bindDevice(params("sn" to "CG2024HM02", "sensor_start_time" to "${now - 14 * 86400 - 7200}"))
            }
        }!!)
        CommonUtil.sendBroadcast(CommonConstant.actiton.updateBloodSugarData)
        settle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Sensor ending soon", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.dismiss()
        // A second update for the same sensor must not open a new dialog, so the latest dialog is
        // still the dismissed one.
        CommonUtil.sendBroadcast(CommonConstant.actiton.updateBloodSugarData)
        settle()
        assertEquals(dialog, ShadowDialog.getLatestDialog())
        assertFalse(dialog.isShowing)
    }

    /** Caches a reading taken now with the sensor state set, and announces it. */
    private fun newReading(state: DeviceAbnormalState) {
        // Stored as the newest cached reading, which the update broadcast makes the home screen
        // show and check.
        CommonCacheManager.setBloodSugarNew(BloodSugarEntity().apply {
            // Package 30 comes after the 25 uploaded readings, which are numbered 1 to 25.
            this.deviceId = this@HomeTest.deviceId; packageNumber = 30; timeCreate = now; bloodSugar = 6f
            // One bit per state, shifted by its ordinal; for example, a state with ordinal 3 sets
            // the value 8.
            measurementStatus = 1 shl state.ordinal
        })
        CommonUtil.sendBroadcast(CommonConstant.actiton.updateBloodSugarData)
        settle()
    }

    @Test
    fun fastChangeWarningStopsOnceConfirmed() {
        // Once the warning is confirmed, the same state on the next reading opens no new dialog.
        newReading(DeviceAbnormalState.GlucoseChangeTooFast)
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning.findViewById<TextView>(R.id.tvMessage).text.contains("changing fast"))
        warning.findViewById<View>(R.id.tvConfirm).performClick()
        newReading(DeviceAbnormalState.GlucoseChangeTooFast)
        assertEquals(warning, ShadowDialog.getLatestDialog())
        assertFalse(warning.isShowing)
    }

    /** The temperature warning and the sensor-end dialog are two dialogs; one must not hide the other. */
    @Test
    fun sensorEndDialogShowsWhileATemperatureWarningIsOpen() {
        // The temperature flag opens the sensor error dialog.
        newReading(DeviceAbnormalState.TemperatureTooHigh)
        val warning = ShadowDialog.getLatestDialog()
        assertEquals("Sensor error", warning.findViewById<TextView>(R.id.tvTitle).text.toString())

        // Ends the sensor on the server with end type 4; the user-info broadcast then leads the
        // home screen to show the sensor-ended dialog.
        runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.unbindDevice(params("end_type" to "4")) } }
        CommonUtil.sendBroadcast(CommonConstant.actiton.updateUserInfo)
        settle()
        assertEquals("Sensor ended", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text.toString())
        // The warning stays open under the new dialog.
        assertTrue(warning.isShowing)
    }
}
