/*
 * Follows readings from the app's database to the server's batch-add endpoint: the repository
 * saves readings, uploads those still pending, marks uploaded rows with uploadStatus 1 and caches
 * the server's highest id as the max id. Setup signs in, binds the rig's sensor, and clears the
 * repository's static upload flag and the readings table, because both outlive a test. Each test
 * then reads its outcome from the database rows, from messages under the AppLog tag and from
 * CommonCacheManager.
 */
package app.bloodsugar

import android.os.Looper
import app.blebind.SdkRig
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.room.DaoProvider
import com.calrofen.blehealth.entity.DeviceBindingStep.DeviceHistoryDataSyncSuccess
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.DeviceEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.retrofit.ApiHosts
import com.calrofen.retrofit.RetrofitManager
import com.calrofen.testing.params
import com.calrofen.testing.registerOnStandIn
import com.calrofen.testing.runOffMain
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.server.StandInServer
import java.util.concurrent.atomic.AtomicBoolean

/** Readings stored locally and uploaded through /api/bloodsugar/batchadd to the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BloodSugarUploadTest {

    private lateinit var server: StandInServer
    private lateinit var rig: SdkRig
    /**
     * The bound device; readings carry its id, and device.id + 1 gives a device not bound to this
     * user.
     */
    private lateinit var device: DeviceEntity

    @Before
    fun signInAndBind() {
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        CommonCacheManager.setUserInfo(registerOnStandIn(server, "bo@example.org")!!)
        rig = SdkRig()
        server.addEquipment(rig.sensor.sn, mapOf("k1" to "1.2", "b1" to "0.5", "t1" to "36.5", "kv" to "1", "bo" to "0",
            "e1" to "1", "tc" to "0.05", "k2" to "1", "addition" to ""))
        // Bound off the main thread; !! fails the setup if the server returned no device.
        device = runOffMain { RetrofitManager.requestKotlin { ApiServiceHolder.service.bindDevice(params("sn" to rig.sensor.sn)) } }!!
        CommonCacheManager.setDeviceInfo(device)
        // the upload guard outlives a test too: an upload an earlier test left in flight never
        // reports back once that test's main looper is reset
        (BloodSugarRepository::class.java.getDeclaredField("uploading").apply { isAccessible = true }.get(null) as AtomicBoolean).set(false)
        // the app's database outlives a test: start with no readings
        runOffMain { DaoProvider.getBloodSugarDao(rig.app).run { getDataAllAsc().forEach(::delete) } }
    }

    @After
    fun tearDown() {
        CommonCacheManager.setDeviceInfo(DeviceEntity())
        CommonCacheManager.setUserInfo(UserEntity())
        server.stop()
    }

    /**
     * Reads every stored reading in ascending order on a worker thread.
     */
    private fun rows() = runOffMain { DaoProvider.getBloodSugarDao(rig.app).getDataAllAsc() }

    /**
     * Counts messages under the AppLog tag that begin with the given text; the tests compare these
     * counts.
     */
    private fun logged(start: String) = ShadowLog.getLogsForTag("AppLog").count { it.msg.startsWith(start) }

    /**
     * Type 2 matches the live readings in the other tests; timeCreate steps 180 seconds per
     * package from 600 seconds ago, so n = 1 gives now − 420 and n = 3 gives now − 60.
     */
    private fun reading(n: Int, deviceId: Int) = BloodSugarEntity().apply {
        userId = CommonCacheManager.getUserInfoValue().id; this.deviceId = deviceId; type = 2
        packageNumber = n; timeCreate = System.currentTimeMillis() / 1000 - 600 + n * 180; bloodSugar = 6.1f
    }

    @Test
    fun liveReadingIsStoredUploadedAndHandedToTheApp() {
        // Registered before the bind, so the first live reading reaches the repository.
        BleDeviceManager.registerDataCallback()
        rig.bind()
        rig.waitFor("history sync") { DeviceHistoryDataSyncSuccess in rig.steps }
        rig.settle()
        // Advancing 180 seconds, one reading interval, brings the sensor's first live reading.
        rig.elapse(180)
        rig.waitFor("the upload") { rows().singleOrNull()?.uploadStatus == 1 }
        val row = rows().single()
        // Package 1 from the bound device, with its raw value of 5.5.
        assertEquals(listOf(1, device.id, 5.5f), listOf(row.packageNumber, row.deviceId, row.originalBloodSugar))
        // the id the stand-in gave the stored reading
        assertEquals("1", CommonCacheManager.getBloodSugarMaxId())
        // This test disconnects here because tearDown does not disconnect.
        BleDeviceManager.disconnect()
    }

    @Test
    fun readingsOfASensorNotBoundHereAreRefusedAndStayPending() {
        // device.id + 1 names a device this user has not bound, which the server refuses.
        BloodSugarRepository.instance.saveBloodSugarList(mutableListOf(reading(1, device.id + 1)))
        rig.waitFor("the refusal") { logged("血糖数据上传被拒绝") == 1 }
        // A refused row keeps uploadStatus 0, so it is still pending.
        assertEquals(listOf(0), rows().map { it.uploadStatus })
        // The max id stays "0" because no reading was accepted.
        assertEquals("0", CommonCacheManager.getBloodSugarMaxId())
    }

    @Test
    fun aSecondUploadWaitsForTheOneUnderWay() {
        // One pending reading for the bound device is inserted directly, without going through the
        // repository's save.
        runOffMain { DaoProvider.getBloodSugarDao(rig.app).insertAll(listOf(reading(1, device.id))) }
        // Starts the first upload; its reply is handled later on the main looper.
        BloodSugarRepository.instance.uploadPendingData()
        // one main-looper task at a time, so that the batch's reply is not handled yet
        val until = System.currentTimeMillis() + 10_000
        // Runs main-looper tasks one at a time, for up to 10 seconds, until the message that
        // starts a batch is logged.
        while (logged("准备上传数据") == 0 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        // another save ends while the batch is on its way
        BloodSugarRepository.instance.uploadPendingData()
        // The single row marked uploaded shows that the first batch's reply was handled.
        rig.waitFor("the batch marked") { rows().single().uploadStatus == 1 }
        rig.settle()
        // The batch message appears once, so the second call sent no second batch while the first
        // was under way.
        assertEquals(1, logged("准备上传数据"))
    }
}
