package com.calrofen.app.ui

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calrofen.app.R
import com.calrofen.common.R as CR
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.room.DaoProvider
import com.calrofen.app.ui.activity.BloodSugarDataDbActivity
import com.calrofen.app.ui.activity.DeviceConnectStepActivity
import com.calrofen.app.ui.activity.DeviceHistoryActivity
import com.calrofen.app.ui.activity.DeviceMessageActivity
import com.calrofen.app.ui.activity.QRCodeScanActivity
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.runOffMain
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.runUntil
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import device.bind.DeviceAbnormalDialog

/** The wearing guide, and the bound sensor's list, detail and unbind against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DeviceScreensTest {

    private lateinit var server: StandInServer
    private val app = RuntimeEnvironment.getApplication()
    private val sn = "CG2024CD01"

    @Before
    fun signInAndBind() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        val email = "ann@example.org"
        val user = registerOnStandIn(server, email)
        CommonCacheManager.setUserInfo(user!!)
        server.addEquipment(sn, mapOf("k1" to "1.2"))
        CommonCacheManager.setDeviceInfo(runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.bindDevice(params("sn" to sn)) } }!!)
    }

    @After
    fun tearDown() = server.stop()

    /** Confirms the warning and then the confirmation dialog. */
    private fun confirmTwice() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick()
    }

    private fun bluetooth(on: Boolean) =
        shadowOf((app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(on)

    @Test
    fun lastGuidePageOpensTheScannerInBindingMode() {
        bluetooth(true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val guide = Robolectric.buildActivity(DeviceConnectStepActivity::class.java,
            Intent(app, DeviceConnectStepActivity::class.java).putExtra("index", 2)).setup().get()
        guide.findViewById<View>(R.id.tvConfirm).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(QRCodeScanActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("isBindingDevice", false))
    }

    @Test
    fun withBluetoothOffTheGuideAsksToTurnItOn() {
        bluetooth(false)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val guide = Robolectric.buildActivity(DeviceConnectStepActivity::class.java,
            Intent(app, DeviceConnectStepActivity::class.java).putExtra("index", 2)).setup().get()
        guide.findViewById<View>(R.id.tvConfirm).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun historyListsTheSensorOpensItsDetailAndUnbinds() {
        val list = Robolectric.buildActivity(DeviceHistoryActivity::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        runUntil { rows.adapter!!.itemCount > 0 }
        rows.measure(0, 0); rows.layout(0, 0, 1080, 1920)
        val row = rows.getChildAt(0)
        assertEquals(sn, row.findViewById<TextView>(R.id.tvDeviceName).text)
        row.performClick()
        val detail = shadowOf(list).nextStartedActivityForResult.intent
        assertEquals(DeviceMessageActivity::class.java.name, detail.component!!.className)
        row.findViewById<View>(R.id.tvStop).performClick()
        confirmTwice()
        runUntil { CommonCacheManager.checkUnBindDevice() }
        assertTrue(CommonCacheManager.checkUnBindDevice())
    }

    @Test
    fun detailShowsTheSensorAndUnbindReturnsTheMessage() {
        val data = com.google.gson.Gson().toJson(CommonCacheManager.getDeviceInfo())
        val detail = Robolectric.buildActivity(DeviceMessageActivity::class.java,
            Intent(app, DeviceMessageActivity::class.java).putExtra("data", data)).setup().get()
        assertEquals(sn, detail.findViewById<TextView>(R.id.tvSensorCode).text)
        detail.findViewById<View>(R.id.tvUnbind).performClick()
        confirmTwice()
        runUntil { detail.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)
        assertTrue(shadowOf(detail).resultIntent.getStringExtra("message") != null)
        assertTrue(CommonCacheManager.checkUnBindDevice())
    }

    @Test
    fun localReadingsOfTheBoundSensorAreListed() {
        val device = CommonCacheManager.getDeviceInfo()
        runOffMain { DaoProvider.getBloodSugarDao(app).insertAll((1..3).map { n ->
            BloodSugarEntity().apply {
                deviceId = device.id; userId = CommonCacheManager.getUserInfoValue().id; type = 2
                packageNumber = n; timeCreate = 1_700_000_000L + n * 180; bloodSugar = 5.5f
            }
        }) }
        val screen = Robolectric.buildActivity(BloodSugarDataDbActivity::class.java).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.recyclerView)
        runUntil { rows.adapter!!.itemCount > 0 }
        assertEquals(3, rows.adapter!!.itemCount)
    }

    @Test
    fun abnormalDialogShowsItsTextsAndClosesOnlyOnConfirm() {
        val screen = Robolectric.buildActivity(DeviceHistoryActivity::class.java).setup().get()
        var confirmed = 0
        // as Home builds it when the server reports a sensor ended by a fault
        val dialog = DeviceAbnormalDialog(screen).apply {
            title = app.getString(CR.string.dialog_device_finish_title_abnormal)
            message = app.getString(CR.string.dialog_device_finish_message_abnormal)
            confirmCallback = { confirmed++ }
        }
        dialog.show()
        assertEquals(listOf("Sensor error", "The sensor stopped working. Please replace it.", app.getString(CR.string.common_confirm)),
            listOf(R.id.tvTitle, R.id.tvMessage, R.id.tvConfirm).map { dialog.findViewById<TextView>(it).text.toString() })
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(1, confirmed)
        assertFalse(dialog.isShowing)
    }
}
