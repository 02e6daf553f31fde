/*
 * Runs the app's background work under Robolectric against a StandInServer: the foreground
 * BloodSugarService, the heartbeat alarm from HeartbeatAlarmManager, the 30-second scan-stop
 * alarm, the periodic BluetoothScanWorker and the SDK keep-alive. signInAndBind prepares each test
 * by registering a user, binding the rig's sensor on the server and caching both in
 * CommonCacheManager, so the code under test sees a signed-in user with a bound device; tearDown
 * undoes these. Alarms are read back from the shadow AlarmManager and matched to their receiver by
 * the PendingIntent's component class, and they are fired by hand rather than waited for. Static
 * singletons that would keep a previous test's application are cleared through reflection first.
 */
package app.bloodsugar

import android.Manifest
import android.app.AlarmManager
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import app.ble.BleManager
import app.blebind.BleSdkHost
import app.blebind.SdkRig
import com.calrofen.app.R
import com.calrofen.app.https.ApiServiceHolder
import com.calrofen.app.room.DaoProvider
import com.calrofen.app.util.BluetoothScanWorker
import com.calrofen.app.service.BloodSugarService
import com.calrofen.app.service.BluetoothScanStopService
import com.calrofen.app.service.HeartBroadcastReceiver
import com.calrofen.app.ui.activity.DeviceMessageActivity
import com.calrofen.app.ui.activity.LoginActivity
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
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import java.util.UUID
import java.util.concurrent.Executors

/** The foreground service, the heartbeat alarm and the scan worker, for a sensor bound on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    /**
     * Started afresh for each test in signInAndBind and stopped in tearDown.
     */
    private lateinit var server: StandInServer
    /**
     * Built per test; the tests take its app as the context, its sensor to advertise and to record
     * what it received, and its settle, waitFor and elapse to let queued work and time run.
     */
    private lateinit var rig: SdkRig
    /**
     * A getter, so every use shadows the AlarmManager of the current test's rig rather than one
     * captured earlier.
     */
    private val alarms get() = shadowOf(rig.app.getSystemService(AlarmManager::class.java))

    @Before
    fun signInAndBind() {
        // the alarm manager the heartbeat keeps is fetched again, from this test's application
        HeartbeatAlarmManager::class.java.getDeclaredField("alarmManager").apply { isAccessible = true }.set(null, null)
        // Port 0 lets the system pick a free port; baseUrl then gives the real address, which must
        // reach ApiHosts before registration or binding sends any request.
        server = StandInServer.start(0)
        ApiHosts.server = server.baseUrl().toHttpUrl()
        // The !! fails the setup at once if registration returned no user.
        CommonCacheManager.setUserInfo(registerOnStandIn(server, "bo@example.org")!!)
        // heartbeatAlarmReconnectsTheSensorAndSyncsItsReadings waits for the cached reading to
        // reach packageNumber 4, the same number passed here.
        rig = SdkRig(indexMax = 4)
        // Granted because withoutNotificationPermissionNoServiceStarts shows that startIfAllowed
        // starts nothing without this permission.
        shadowOf(rig.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The equipment is registered under the sensor's serial before bindDevice asks the server
        // to bind that serial.
        server.addEquipment(rig.sensor.sn, mapOf("k1" to "1.2", "b1" to "0.5", "t1" to "36.5", "kv" to "1", "bo" to "0",
            "e1" to "1", "tc" to "0.05", "k2" to "1", "addition" to ""))
        // The bind request runs off the main thread; the returned device becomes the cached device
        // info, which heartbeatScansOnlyWhenDueAndPossible later clears to check that no scan
        // starts without a bound sensor.
        CommonCacheManager.setDeviceInfo(runOffMain {
            RetrofitManager.requestKotlin { ApiServiceHolder.service.bindDevice(params("sn" to rig.sensor.sn, "device_name" to "Pixel 8")) }
        }!!)
    }

    @After
    fun tearDown() {
        // Disconnecting and then settling lets the disconnect's callbacks finish before the
        // database is emptied and the server stops.
        BleDeviceManager.disconnect()
        rig.settle()
        // the app's database outlives the test: the readings synced here go, as ids repeat on a new stand-in
        val dao = DaoProvider.getBloodSugarDao(rig.app)
        // Room queries run on a worker thread here, and get() blocks until every reading is
        // deleted, so the next test starts with an empty table.
        Executors.newSingleThreadExecutor().submit { dao.getDataAllAsc().forEach(dao::delete) }.get()
        server.stop()
        // Empty entities replace the cached device and user, so no later test inherits this
        // binding or sign-in.
        CommonCacheManager.setDeviceInfo(DeviceEntity())
        CommonCacheManager.setUserInfo(UserEntity())
    }

    /**
     * Alarms whose intent has no component give null, which never equals a class name, so they are
     * left out.
     */
    private fun alarmsFor(receiver: Class<*>) =
        alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.component?.className == receiver.name }

    /** Fires the heartbeat alarm; true when the beat started a scan (the scan-stop alarm is set). */
    private fun beat(): Boolean {
        // Scheduling first leaves exactly one heartbeat alarm, which single() below requires.
        HeartbeatAlarmManager.scheduleHeartbeat(rig.app, "test")
        // Firing delivers the alarm's PendingIntent, so the heartbeat receiver runs as it would
        // when the alarm comes due.
        alarms.fireAlarm(alarmsFor(HeartBroadcastReceiver::class.java).single())
        rig.settle()
        assertEquals(1, alarmsFor(HeartBroadcastReceiver::class.java).size) // the next beat
        // Only a scan sets the scan-stop alarm, as scanStopAlarmEndsTheScanThirtySecondsOn shows
        // for startScan.
        return alarmsFor(BluetoothScanStopService::class.java).isNotEmpty()
    }

    @Test
    fun serviceRunsInTheForegroundWithItsNotificationAndHeartbeatUntilStopped() {
        // Under Robolectric this only records the start intent; the service is built and started
        // from it by hand below.
        BloodSugarService.startIfAllowed(rig.app)
        // create() and startCommand(0, 1) run onCreate and onStartCommand, which puts the service
        // in the foreground.
        val service = Robolectric.buildService(BloodSugarService::class.java, shadowOf(rig.app).nextStartedService)
            .create().startCommand(0, 1)
        assertEquals(1011, shadowOf(service.get()).lastForegroundNotificationId)
        // The foreground type is read from the manifest entry through the package manager, not
        // from the running service.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE, rig.app.packageManager
            .getServiceInfo(ComponentName(rig.app, BloodSugarService::class.java), 0).foregroundServiceType)
        assertEquals(rig.app.getString(com.calrofen.common.R.string.notify_service_title),
            shadowOf(shadowOf(service.get()).lastForegroundNotification).contentTitle)
        // Starting the service scheduled one heartbeat alarm.
        assertEquals(1, alarmsFor(HeartBroadcastReceiver::class.java).size)
        BloodSugarService.startIfAllowed(rig.app)
        assertNull(shadowOf(rig.app).nextStartedService) // already running

        // stop() only records a stop request, so destroy() runs onDestroy, and only after that is
        // the heartbeat alarm gone.
        BloodSugarService.stop(rig.app)
        assertEquals(BloodSugarService::class.java.name, shadowOf(rig.app).nextStoppedService.component!!.className)
        service.destroy()
        assertTrue(alarmsFor(HeartBroadcastReceiver::class.java).isEmpty())
    }

    @Test
    fun withoutNotificationPermissionNoServiceStarts() {
        // This overrides the grant made in signInAndBind.
        shadowOf(rig.app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        BloodSugarService.startIfAllowed(rig.app)
        assertNull(shadowOf(rig.app).nextStartedService)
    }

    @Test
    fun heartbeatAlarmReconnectsTheSensorAndSyncsItsReadings() {
        // The sensor must advertise before the heartbeat's scan can find it.
        rig.sensor.advertise()
        HeartbeatAlarmManager.scheduleHeartbeat(rig.app, "test")
        val alarm = alarmsFor(HeartBroadcastReceiver::class.java).single()
        // The trigger time is counted from elapsedRealtime, so the heartbeat is set five minutes
        // ahead on the elapsed-time clock.
        assertEquals(5 * 60_000L, alarm.triggerAtTime - SystemClock.elapsedRealtime())
        alarms.fireAlarm(alarm)
        // The beat connects and syncs; the newest cached reading reaching package 4 shows that the
        // sensor's readings came through.
        rig.waitFor("the reconnect and sync") { CommonCacheManager.getBloodSugarNew().packageNumber == 4 }
        assertTrue(BleSdkHost.getInstance().isConnected)
        // Firing removed the old alarm, and the beat scheduled the next one.
        assertEquals(1, alarmsFor(HeartBroadcastReceiver::class.java).size)
        rig.waitFor("the history sync") { DeviceHistoryDataSyncSuccess in rig.steps }
    }

    @Test
    fun heartbeatScansOnlyWhenDueAndPossible() {
        rig.sensor.advertise()
        // With Bluetooth off the beat still sets the scan-stop alarm, so beat() returns true, yet
        // nothing connects and the sensor receives no frame.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        assertTrue(beat())
        assertFalse(BleSdkHost.getInstance().isConnected)
        assertTrue(rig.sensor.received.isEmpty())
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Every alarm is cancelled, so the scan-stop alarm left by this beat cannot make a later
        // beat() report a scan.
        alarms.scheduledAlarms.toList().forEach { rig.app.getSystemService(AlarmManager::class.java).cancel(it.operation) }

        // a reading from a minute ago: nothing is due
        CommonCacheManager.setBloodSugarNew(BloodSugarEntity().apply { bloodSugar = 6f; type = 2; timeCreate = System.currentTimeMillis() / 1000 - 60 })
        // A reading 60 seconds old means no reading is due yet, so the beat sets no scan-stop
        // alarm.
        assertFalse(beat())
        // no bound sensor
        CommonCacheManager.setDeviceInfo(DeviceEntity())
        // With no bound device the beat starts no scan and the sensor gets no frame.
        assertFalse(beat())
        assertTrue(rig.sensor.received.isEmpty())
    }

    @Test
    fun scanStopAlarmEndsTheScanThirtySecondsOn() {
        // One LE scan starts, and with it a scan-stop alarm 30 seconds ahead on the elapsed-time
        // clock.
        BleDeviceManager.startScan()
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        assertEquals(1, scanner.activeScans.size)
        val stop = alarmsFor(BluetoothScanStopService::class.java).single()
        assertEquals(30_000L, stop.triggerAtTime - SystemClock.elapsedRealtime())
        // Firing delivers the intent to BluetoothScanStopService; settle lets it stop the scan
        // before the check.
        alarms.fireAlarm(stop)
        rig.settle()
        assertTrue(scanner.activeScans.isEmpty())
    }

    /** The parameters WorkManager hands the worker it starts for the job [id]. */
    private fun paramsFor(work: WorkManagerImpl, id: UUID) = WorkerParameters(id, Data.EMPTY, emptyList(),
        WorkerParameters.RuntimeExtras(), 0, 0, work.configuration.executor, work.workTaskExecutor, work.configuration.workerFactory,
        WorkProgressUpdater(work.workDatabase, work.workTaskExecutor),
        WorkForegroundUpdater(work.workDatabase, work.processor, work.workTaskExecutor))

    @Test
    fun scanWorkerRunsTheHeartbeatAndLeavesItsPeriodicJobInPlace() {
        // WorkManager starts afresh, on this test's application and through its configuration
        listOf("sDefaultInstance", "sDelegatedInstance").forEach {
            // Both static instances are cleared, so getInstance below initialises WorkManager
            // again with this test's application.
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        rig.sensor.advertise()
        // This enqueues unique periodic work named BluetoothScanTask, which single() below
        // requires to be exactly one job.
        WorkManagerScheduler.schedule()
        val work = WorkManager.getInstance(rig.app) as WorkManagerImpl
        val job = work.getWorkInfosForUniqueWork("BluetoothScanTask").get().single().id
        // The interval is read from WorkManager's database on a worker thread; it is 15 minutes.
        assertEquals(15 * 60_000L, Executors.newSingleThreadExecutor()
            .submit<Long> { work.workDatabase.workSpecDao().getWorkSpec(job.toString())!!.intervalDuration }.get())
        // its period is due (WorkManager first runs it 10 minutes on, by the wall clock)
        val run = BluetoothScanWorker(rig.app, paramsFor(work, job)).startWork()
        // its heartbeat connects off the main thread; as on a phone, the link comes up once that call is done
        val until = System.currentTimeMillis() + 10_000
        // Polls every 5 ms, for at most 10 seconds, until BleManager holds a connection, before
        // waitFor lets the main looper run the link's callbacks.
        while (BleManager.getInstance().connections.isEmpty() && System.currentTimeMillis() < until) Thread.sleep(5)
        rig.waitFor("the worker's reconnect") { BleSdkHost.getInstance().isConnected }
        // After a run the unique work is still the same single job, still ENQUEUED, so the worker
        // neither replaced nor cancelled its periodic job.
        assertEquals(listOf(job to WorkInfo.State.ENQUEUED),
            work.getWorkInfosForUniqueWork("BluetoothScanTask").get().map { it.id to it.state })
        // The run is cancelled and the unique work removed, so neither goes on into later tests.
        run.cancel(true)
        WorkManagerScheduler.cancel()
        rig.waitFor("the history sync") { DeviceHistoryDataSyncSuccess in rig.steps }
    }

    @Test
    fun sdkKeepAliveReconnectsADroppedSensorUntilUnbound() {
        // The cached device info goes to the detail screen as JSON in the data extra; its unbind
        // button is used below.
        val detail = Robolectric.buildActivity(DeviceMessageActivity::class.java, Intent(rig.app, DeviceMessageActivity::class.java)
            .putExtra("data", Gson().toJson(CommonCacheManager.getDeviceInfo()))).setup().get()
        rig.sensor.advertise()
        // Scanning by serial binds the advertising sensor; the history sync step marks the bind as
        // done.
        BleDeviceManager.scanAndConnect(detail, rig.sensor.sn)
        rig.waitFor("the bind") { DeviceHistoryDataSyncSuccess in rig.steps }
        rig.sensor.drop()
        rig.waitFor("the drop") { !BleSdkHost.getInstance().isConnected }
        // Sixty seconds of rig time are enough for the keep-alive to reconnect the dropped sensor.
        rig.elapse(60)
        rig.waitFor("the keep-alive's reconnect") { BleSdkHost.getInstance().isConnected }

        detail.findViewById<View>(R.id.tvUnbind).performClick()
        // Each of the two clicks goes to the latest dialog, so two confirmations are given in
        // turn.
        repeat(2) { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvConfirm).performClick() }
        rig.waitFor("the unbind") { detail.isFinishing }
        rig.waitFor("the disconnect") { !BleSdkHost.getInstance().isConnected }
        // Twice the time the keep-alive needed before passes, and the sensor stays disconnected
        // once unbound.
        rig.elapse(120)
        rig.settle()
        assertFalse(BleSdkHost.getInstance().isConnected)
    }

    @Test
    fun theAppKnowsTheResumedScreen() {
        // setup() drives the activity up to resumed, and the lifecycle manager holds that same
        // instance.
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertSame(screen, ActivityLifecycleManager.getInstance().currentActivity)
    }
}
