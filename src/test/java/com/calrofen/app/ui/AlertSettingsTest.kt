/*
 * Robolectric tests of the alert settings screens. Before each test a fresh account is registered
 * on a StandInServer, and Sounds is registered with the application so that sound playback can be
 * observed. The editor screens are separate activities that return results; the tests take the
 * caller's side with receiveResult, or the editor's side by reading its result intent. Wheel
 * pickers are driven with pickWheels. Settings are checked in CommonCacheManager once the screen
 * pauses, or on the server through serverUser.
 */
package com.calrofen.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.bloodsugar.Sounds
import com.calrofen.app.R
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.ui.activity.BloodSugarTargetActivity
import com.calrofen.app.ui.activity.BloodSugarWarnSetActivity
import com.calrofen.app.ui.activity.SetWarnAlertValueActivity
import com.calrofen.app.ui.activity.SetWarnSoundActivity
import com.calrofen.common.entity.AlertRangeEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.ui.view.OptionNameValueArrowView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant.warnAlertType
import com.calrofen.common.util.CommonConstant.warnType
import com.calrofen.common.view.CustomTextView
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.runOffMain
import com.calrofen.testing.pickWheels
import com.calrofen.testing.settle
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

/** The alert settings, threshold, sound and target screens against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AlertSettingsTest {

    private lateinit var server: StandInServer

    @Before
    fun signIn() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        CommonCacheManager.setUserInfo(registerOnStandIn(server, "alerts@example.org")!!)
        Sounds.register(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        CommonCacheManager.setUserInfo(UserEntity())
        server.stop()
    }

    /**
     * Fetches the account back from the server; the !! fails the test if that request fails.
     */
    private fun serverUser() = runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.getUserInfo(params()) } }!!

    @Test
    fun warnSettingsAreSavedAndTheRowsTakeBackWhatTheirEditorsReturn() {
        val controller = Robolectric.buildActivity(BloodSugarWarnSetActivity::class.java).setup()
        val screen = controller.get()
        // A single click turns the master switch off, which the later check reads back as false.
        screen.findViewById<View>(R.id.switchAll).findViewById<SwitchCompat>(com.calrofen.common.R.id.SwitchCompatValue).performClick()
        val high = screen.findViewById<View>(R.id.lineHigh)
        // Enabling vibration on the high row makes the high alert type typeAll.
        high.findViewById<View>(R.id.lineSwitchVibration).performClick()
        screen.findViewById<View>(R.id.timeSelectStart).performClick()
        // Picks 22 and 30 on the do-not-disturb start wheels, which is saved as "22:30".
        pickWheels(22, 30)
        screen.findViewById<View>(R.id.lineSignalLoss).findViewById<View>(R.id.lineLayoutTop).performClick()
        // Wheel position 1 on the signal-loss picker is saved as an interval of 30.
        pickWheels(1)

        val low = screen.findViewById<View>(R.id.lineLow)
        low.findViewById<View>(R.id.lineLayoutTop).performClick()
        // The screen waits for a result from this editor, and receiveResult hands back what the
        // editor would return: one low range of 3.5 starting at 00:00.
        val editor = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(SetWarnAlertValueActivity::class.java.name, editor.component!!.className)
        shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, Intent().putExtra("type", warnType.typeLow)
            .putExtra("data", Gson().toJson(listOf(AlertRangeEntity("3.5", "00:00")))))
        assertEquals("3.5", low.findViewById<CustomTextView>(R.id.tvTopValue).getText())
        low.findViewById<View>(R.id.lineSelectSound).performClick()
        val sounds = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(SetWarnSoundActivity::class.java.name, sounds.component!!.className)
        // Sound position 3 is shown as "Arcade" and saved as 3 for the low alert.
        shadowOf(screen).receiveResult(sounds, Activity.RESULT_OK, Intent().putExtra("type", warnType.typeLow).putExtra("position", 3))
        assertEquals("Arcade", low.findViewById<TextView>(R.id.tvSoundName).text.toString())

        // Pausing the screen writes the settings to the cache, so every check below depends on it.
        controller.pause()
        assertEquals(false, CommonCacheManager.getBloodSugarWarnSwitch(warnType.typeAll))
        assertEquals(warnAlertType.typeAll, CommonCacheManager.getBloodSugarWarnAlertType(warnType.typeHigh))
        assertEquals("22:30", CommonCacheManager.getBloodSugarNotDisturbTimeStart())
        assertEquals(30, CommonCacheManager.getWarnSignalLossTimeInterval())
        assertEquals(3, CommonCacheManager.getBloodSugarWarnSound(warnType.typeLow))
    }

    @Test
    fun timeSegmentedThresholdsAreSavedOnTheServerAndReturned() {
        // The editor starts with one high range of 10.0 from 00:00.
        val intent = Intent(RuntimeEnvironment.getApplication(), SetWarnAlertValueActivity::class.java)
            .putExtra("type", warnType.typeHigh).putExtra("data", Gson().toJson(listOf(AlertRangeEntity("10.0", "00:00"))))
        val screen = Robolectric.buildActivity(SetWarnAlertValueActivity::class.java, intent).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        screen.findViewById<View>(R.id.lineAddTime).performClick()
        // The second add fails with the set_alert_ange_add_fail toast, leaving two rows.
        screen.findViewById<View>(R.id.lineAddTime).performClick()
        assertEquals(screen.getString(com.calrofen.common.R.string.set_alert_ange_add_fail),
            (ShadowToast.getLatestToast().view as TextView).text.toString())
        assertEquals(2, rows.adapter!!.itemCount)
        // Measuring and laying out makes the RecyclerView create its child rows so they can be
        // clicked.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.getChildAt(0).findViewById<View>(R.id.imgDelete).performClick()
        // Deleting the first row leaves the count at two.
        assertEquals(2, rows.adapter!!.itemCount)
        rows.getChildAt(1).findViewById<View>(R.id.tvTime).performClick()
        // The time wheels at 8 and 1 give the second row a start of 08:30, as the sent list shows.
        pickWheels(8, 1)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.getChildAt(1).findViewById<View>(R.id.clValue).performClick()
        pickWheels(5, 5)
        screen.findViewById<View>(R.id.tvConfirm).performClick()
        settle { screen.isFinishing }

        // The same two ranges must be in the result intent and on the server after confirming.
        val sent = listOf(AlertRangeEntity("10.0", "00:00"), AlertRangeEntity("7.5", "08:30"))
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(Gson().toJson(sent), shadowOf(screen).resultIntent.getStringExtra("data"))
        assertEquals(sent, serverUser().alertHighData)
    }

    @Test
    fun aTappedSoundIsCheckedPlayedAndReturned() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SetWarnSoundActivity::class.java)
            .putExtra("type", warnType.typeLow).putExtra("position", 1)
        val controller = Robolectric.buildActivity(SetWarnSoundActivity::class.java, intent).setup()
        val rows = controller.get().findViewById<RecyclerView>(R.id.recyclerView)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById<View>(R.id.imgCheck).visibility)
        rows.getChildAt(3).performClick()
        // Idling and laying out again lets the rows rebind before the check marks are read.
        shadowOf(Looper.getMainLooper()).idle()
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById<View>(R.id.imgCheck).visibility)
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById<View>(R.id.imgCheck).visibility)
        // Tapping row 3 plays that row's sound and sets position 3 in the result intent.
        assertEquals("sound_maliao", Sounds.playing())
        assertEquals(3, shadowOf(controller.get()).resultIntent.getIntExtra("position", 0))
        controller.destroy()
        // Destroying the screen stops playback.
        assertNull(Sounds.playing())
    }

    @Test
    fun targetPickedInMgPerDlIsSentInMmolPerL() {
        // bs_unit "1" makes the screen show targets in mg/dL.
        CommonCacheManager.setUserInfo(CommonCacheManager.getUserInfoValue().apply { bs_unit = "1" })
        val screen = Robolectric.buildActivity(BloodSugarTargetActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.lineHigh).performClick()
        // The wheel starts at 54, so position 126 picks 54 + 126 = 180.
        pickWheels(180 - 54)
        val high = screen.findViewById<OptionNameValueArrowView>(R.id.lineHigh)
        settle { high.getValue() == "180" }
        assertEquals("180", high.getValue())
        // 180 mg/dL is sent as 180 / 18 = 10 mmol/L.
        assertEquals(10f, serverUser().target_high)
    }
}
