/*
 * Each test builds a fresh SdkRig, which resets the SDK singletons and uses a new sensor serial.
 * It then drives scanning, binding or looper time and idles the main looper until a recorder shows
 * the awaited state. The assertions read the binding steps, the batches handed to the data
 * listener, the command bytes the sensor received and what bloodSugarDao returns.
 */
package app.blebind

import android.bluetooth.le.ScanResult
import app.blecallback.ScanListener
import cgm.sdk.CgmDeviceSession
import cgm.sdk.TaskExecutor
import com.calrofen.blehealth.entity.DeviceBindingStep.DeviceActivationSuccess
import com.calrofen.blehealth.entity.DeviceBindingStep.DeviceConnectSuccess
import com.calrofen.blehealth.entity.DeviceBindingStep.DeviceEnableServiceSuccess
import com.calrofen.blehealth.entity.DeviceBindingStep.DeviceFound
import com.calrofen.blehealth.entity.DeviceBindingStep.DeviceHistoryDataSyncSuccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch

/** The SDK's jobs against the stand-in sensor. */
@RunWith(RobolectricTestRunner::class)
class BleSdkHostTest {

    @Test
    fun scanFindsTheSensor() {
        val rig = SdkRig()
        val names = mutableListOf<String?>()
        rig.host.startScan(object : ScanListener {
            override fun onScanFailed(errorCode: Int, errorMessage: String?) {}
            override fun onScanResult(callbackType: Int, result: ScanResult) { names += rig.host.getScanDeviceName(result) }
        })
        // The looper is not idled here, so the test relies on advertise reporting the result to
        // the scan listener before it returns.
        rig.sensor.advertise()
        assertEquals(listOf("CGM-${rig.sensor.sn}"), names)
    }

    @Test
    fun connectAndActivationComplete() {
        val rig = SdkRig()
        rig.bind()
        rig.waitFor("history sync") { DeviceHistoryDataSyncSuccess in rig.steps }
        assertTrue(rig.steps.containsAll(listOf(DeviceFound, DeviceConnectSuccess, DeviceEnableServiceSuccess, DeviceActivationSuccess)))
        // The exact order of command bytes received during binding, so any extra, missing or
        // reordered command fails here.
        assertEquals(listOf("06", "FF", "00", "03", "01", "04"), rig.commands())
        assertTrue(rig.host.isConnected)
        assertEquals("v1.1.0.0", rig.host.deviceFirmwareVersionStr)
        assertTrue("connected" in rig.events)
    }

    @Test
    fun historySyncsIntoTheLocalStore() {
        val rig = SdkRig(indexMax = 14)
        val progress = mutableListOf<Int>()
        rig.host.setSyncProgressListener { progress += it }
        rig.bind()
        // Waits on the flattened batches, since history may reach the listener in more than one
        // batch.
        rig.waitFor("14 readings") { rig.saved.flatten().size == 14 }
        val stored = rig.host.bloodSugarDao.query(100, rig.sensor.sn)
        // query(100, sn) returns the newest reading first, offsets 14 down to 1, and the oldest of
        // them holds 5.5.
        assertEquals((14 downTo 1).toList(), stored.map { it.timeOffset })
        assertEquals(5.5f, stored.last().originalBloodSugar)
        assertEquals(100, progress.last())
    }

    @Test
    fun liveReadingsReachTheDataListener() {
        val rig = SdkRig(indexMax = 8)
        rig.bind()
        rig.waitFor("history") { rig.saved.flatten().size == 8 && DeviceHistoryDataSyncSuccess in rig.steps }
        rig.settle()
        // 180 seconds of looper time brings the sensor's next live reading: index 9, then 10 after
        // another 180.
        rig.elapse(180)
        rig.waitFor("reading 9") { rig.saved.size == 2 }
        rig.elapse(180)
        rig.waitFor("reading 10") { rig.saved.size == 3 }
        assertEquals(listOf(9, 10), rig.saved.drop(1).map { it.single().timeOffset })
        // each live reading moves the session's index on, so no second run-state query is sent
        assertEquals(1, rig.commands().count { it == "00" })
        assertEquals(10, rig.host.bloodSugarDao.query(1, rig.sensor.sn).single().timeOffset)
    }

    @Test
    fun aLiveReadingDuringTheHistorySaveLosesNoReadings() {
        val rig = SdkRig(indexMax = 8)
        val gate = CountDownLatch(1)
        // the SDK's worker is held from the moment the sensor answers the history query
        rig.host.setLogListener { if (it.startsWith("查询历史数据，是否成功")) TaskExecutor.getInstance().execute { gate.await() } }
        rig.bind()
        rig.waitFor("history sync") { DeviceHistoryDataSyncSuccess in rig.steps }
        rig.elapse(180)
        // Reading 9 is seen through the session's indexMax while the held worker keeps the history
        // save waiting.
        rig.waitFor("reading 9 while the history save waits") { CgmDeviceSession.getInstance().indexMax == 9 }
        gate.countDown()
        rig.waitFor("both saves") { rig.saved.size == 2 }
        // History arrives as one batch of 1 to 8 and reading 9 as its own later batch, with
        // nothing lost or merged.
        assertEquals(listOf((1..8).toList(), listOf(9)), rig.saved.map { batch -> batch.map { it.timeOffset } })
    }
}
