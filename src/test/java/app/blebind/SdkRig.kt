package app.blebind

import android.Manifest
import android.os.Looper
import app.ble.BleManager
import app.blecallback.ConnectionListener
import app.blecallback.DeviceStateListener
import cgm.sdk.CgmDeviceSession
import cgm.sdk.TaskExecutor
import com.calrofen.blehealth.entity.CgmBloodSugar
import com.calrofen.blehealth.entity.CgmDeviceConfigInfo
import com.calrofen.blehealth.entity.CgmDeviceInfo
import com.calrofen.blehealth.entity.CgmError
import com.calrofen.blehealth.entity.DeviceAbnormalState
import com.calrofen.blehealth.entity.DeviceBindingStep
import com.calrofen.standin.StandInSensor
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch

/**
 * The SDK started afresh on the test's application, as the app starts it, with a stand-in sensor
 * and recorders on every listener the app sets.
 */
class SdkRig(indexMax: Int = 0) {
    val app = RuntimeEnvironment.getApplication()
    val steps = mutableListOf<DeviceBindingStep>()
    val saved = mutableListOf<List<CgmBloodSugar>>()
    val events = mutableListOf<String>()
    val sensor: StandInSensor
    val host: BleSdkHost

    init {
        // work a previous test left on the SDK's threads ends before this one starts
        repeat(3) {
            val drained = CountDownLatch(1)
            TaskExecutor.getInstance().execute { drained.countDown() }
            while (drained.count > 0) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
        }
        BleManager.instance = null
        CgmDeviceSession.instance = null
        BleSdkHost.INSTANCE = null
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        sensor = StandInSensor(app, sn = "CG2024AB%02d".format(++rigs), mac = "C0:11:22:33:44:%02X".format(rigs), indexMax = indexMax)
        host = BleSdkHost.getInstance()
        host.init(app)
        host.setBindingStepListener { steps += it }
        host.setDeviceDataListener(object : DeviceStateListener {
            override fun onFailure(error: CgmError) { events += "error:$error" }
            override fun onSuccess(hasAbnormal: Boolean, reset: Boolean, abnormalStates: List<DeviceAbnormalState>, data: List<CgmBloodSugar>) {
                saved += data
                if (hasAbnormal) events += "abnormal:$abnormalStates"
            }
            override fun onDeviceInfo(info: CgmDeviceInfo?) { events += "info:${info?.timeOffset}" }
        })
        host.setDeviceConfigInfo(sensor.sn, CgmDeviceConfigInfo().apply {
            connCode = sensor.sn; k1 = "1.2"; b1 = "0.5"; t1 = "36.5"; kv = "1"; b0 = "0"; e1 = "1"; tc = "0.05"; k2 = "1"; addition = ""
        })
    }

    val connection = object : ConnectionListener {
        override fun onSuccess() { events += "connected" }
        override fun onDisconnected() { events += "disconnected" }
        override fun onFailure(error: CgmError) { events += "failed:$error" }
    }

    /** The sensor advertises and the app binds it by its connect code. */
    fun bind() {
        sensor.advertise()
        host.connectBySn(sensor.sn, false, connection)
    }

    /** Commands the sensor received, as hex. */
    fun commands() = sensor.received.map { "%02X".format(it[6]) }

    /** Runs the main looper, while the SDK's worker threads go on, until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000
        while (!done()) {
            if (System.currentTimeMillis() > until) fail("timed out waiting for $what; steps $steps, events $events, commands ${commands()}")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Lets work still running on other threads (saving, replies) reach the main looper. */
    fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }

    /** Main-looper time passes, as for the sensor's next live reading. */
    fun elapse(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private companion object {
        var rigs = 0
    }
}
