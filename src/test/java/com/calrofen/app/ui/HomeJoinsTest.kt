package com.calrofen.app.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import app.bloodsugar.AlarmSoundPlayer
import app.bloodsugar.BloodSugarRepository
import app.bloodsugar.Sounds
import com.calrofen.app.R
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.room.DaoProvider
import com.calrofen.app.service.BloodSugarService
import com.calrofen.app.ui.activity.AboutActivity
import com.calrofen.app.ui.activity.HomeActivity
import com.calrofen.app.ui.activity.LoginActivity
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.view.CustomTextView
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.bindOnStandIn
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.runOffMain
import device.bind.BloodSugarWarnDialog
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
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import java.util.concurrent.Executors
import com.calrofen.common.R as CR
import com.calrofen.testing.settle

/** The jobs that end on the home screen: its service, the sensor-fault dialog, logout and the glucose warning. */
@RunWith(RobolectricTestRunner::class)
class HomeJoinsTest {

    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()
    private val routerContext = Class.forName("com.alibaba.android.arouter.launcher._ARouter")
        .getDeclaredField("mContext").apply { isAccessible = true }
    private var firstApp: Any? = null
    private var deviceId = 0

    @Before
    fun signInAndBind() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        CommonCacheManager.setUserInfo(registerOnStandIn(server, "hal@example.org")!!)
        routerContext.apply { firstApp = get(null) }.set(null, app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        deviceId = bindOnStandIn(server, "CG2024HJ01", System.currentTimeMillis() / 1000 - 3600).also(CommonCacheManager::setDeviceInfo).id
    }

    @After
    fun tearDown() {
        BloodSugarService.stop(app)
        AlarmSoundPlayer.stopPlayback()
        // the app's database outlives the test: a later test's same-id sensor starts empty
        val dao = DaoProvider.getBloodSugarDao(app)
        Executors.newSingleThreadExecutor().submit { dao.getDataAllAsc().forEach(dao::delete) }.get()
        CommonCacheManager.setBloodSugarNew(null)
        CommonCacheManager.setUserInfo(UserEntity())
        routerContext.set(null, firstApp)
        server.stop()
    }

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { settle() }

    @Test
    fun homeStartsTheServiceInTheForeground() {
        home()
        val started = shadowOf(app).nextStartedService
        assertEquals(BloodSugarService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(BloodSugarService::class.java, started).create().startCommand(0, 1).get()
        assertEquals(app.getString(CR.string.notify_service_title),
            shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
    }

    @Test
    fun withBluetoothOffHomeStartsNoService() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        home()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aSensorEndedByAFaultIsShownAndConfirmingClearsTheTip() {
        runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.unbindDevice(params("end_type" to "5")) } }
        home()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Sensor error", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        settle()
        assertEquals("0", runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.getUserInfo(params()) } }!!.finish_tip)
    }

    @Test
    fun logoutFromAboutEndsAtLogin() {
        val home = home()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        about.findViewById<View>(R.id.tvLogout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(CR.id.tvConfirm).performClick()
        settle { about.isFinishing && home.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertTrue(about.isFinishing && home.isFinishing)
        assertEquals(0, CommonCacheManager.getUserInfoValue().id)
    }

    @Test
    fun aLowReadingSavedWhileHomeIsOpenShowsTheWarning() {
        Sounds.register(app)
        home()
        val now = System.currentTimeMillis() / 1000
        BloodSugarRepository.instance.saveBloodSugarList(mutableListOf(
            BloodSugarEntity().apply { bloodSugar = 3f; type = 2; deviceId = this@HomeJoinsTest.deviceId; packageNumber = 1; timeCreate = now }))
        settle { ShadowDialog.getLatestDialog() is BloodSugarWarnDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is BloodSugarWarnDialog && dialog.isShowing)
        assertEquals("3.0", dialog.findViewById<CustomTextView>(CR.id.tvBloodSugar).getText())
    }
}
