/*
 * Processes heartbeat payloads and keeps two AlarmManager alarms: a one-shot heartbeat broadcast
 * and a stop of Bluetooth scanning 30 seconds after it is scheduled. Both share one alarmManager,
 * fetched from the context when no alarm of that kind is pending. Each alarm keeps its
 * PendingIntent so a new schedule can cancel the previous one. runHeartbeatTask checks binding,
 * the logged-in user and the connection setting, runs the signal-loss check and restarts scanning
 * when the newest reading is more than four minutes from now.
 */
package app.bloodsugar

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.calrofen.app.entity.HeartbeatEntity
import com.calrofen.app.service.BluetoothScanStopService
import com.calrofen.app.service.HeartBroadcastReceiver
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil

/**
 * 心跳与蓝牙扫描定时任务管理
 */
object HeartbeatAlarmManager {
    /**
     * 已绑定设备时读取设备 id
     */
    fun checkDeviceBound() {
        //是否已经绑定了设备
        val isBinding = !CommonCacheManager.checkUnBindDevice()
        if (isBinding) {
            val deviceId = CommonCacheManager.getDeviceInfo()!!.id
        }
    }

    /**
     * A null payload is ignored. Otherwise the device info is cached, BLE is configured with the
     * serial (empty when null) and code, the max glucose id is stored, and a user-info update is
     * broadcast when checkShowDeviceFinishDialog is true.
     */
    fun handleHeartbeat(heartbeatEntity: HeartbeatEntity?) {
        if (heartbeatEntity != null) {
            //设备信息
            CommonCacheManager.setDeviceInfo(heartbeatEntity.deviceInfo)
            heartbeatEntity?.deviceInfo?.let { deviceInfo ->
                BleDeviceManager.configureDevice(deviceInfo.sn ?: "", deviceInfo.code)
            }
            //血糖id
            CommonCacheManager.setBloodSugarMaxId(heartbeatEntity.max_bloodsugar_id)
            //是用分享续费开启
            if (heartbeatEntity.checkShowDeviceFinishDialog()) {
                CommonUtil.sendBroadcast(CommonConstant.actiton.updateUserInfo)
            }
        }
    }

    //启动心跳
    fun runHeartbeatTask() {
        AppLogUtil.printMessage("开始执行心跳任务")
        val cacheManager = CommonCacheManager
        // Work stops when no device is bound, no user id is positive or device connection is off.
        if (cacheManager.checkUnBindDevice()) {
            return
        }
        if (cacheManager.getUserInfoValue().id <= 0) {
            return
        }
        if (!cacheManager.getUserInfoValue().checkConnectDevice()) {
            return
        }
        //信号丢失预警
        AppCommonUtil.checkSignalLossWarning()
        //补发蓝牙搜索
        val bloodsugarTime = cacheManager.getBloodSugarNew()!!.timeCreate * 1000
        //毫秒单位
        val rightTime = System.currentTimeMillis()
        // Taking the absolute value means a reading stamped in the future also counts. For
        // example, a reading at 10:00 checked at 10:05 is five minutes apart, more than four, so
        // scanning restarts.
        val timeDifference = Math.abs(bloodsugarTime - rightTime)
        //时差超过4分钟
        if (timeDifference > 4 * 60 * 1000) {
            BleDeviceManager.startScan()
        }
    }

    fun stop() {
    }

    // 心跳与扫描停止共用的 AlarmManager
    private var alarmManager: AlarmManager? = null
    private var heartbeatIntent: PendingIntent? = null

    /**
     * 定时关闭蓝牙扫描的 PendingIntent
     */
    private var scanStopIntent: PendingIntent? = null

    /**
     * 30 秒后定时关闭蓝牙扫描
     *
     * @param mContext 上下文对象
     */
    @SuppressLint("WrongConstant")
    fun scheduleBluetoothScanStop(mContext: Context) {
        // Cancelling the pending stop first means only the latest schedule fires.
        if (alarmManager != null && scanStopIntent != null) {
            alarmManager!!.cancel(scanStopIntent!!)
        } else {
            alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }
        val stopService = Intent(mContext, BluetoothScanStopService::class.java)
        // This shares request code 0 with the heartbeat intent but targets another class, so the
        // two PendingIntents stay distinct.
        scanStopIntent =
            PendingIntent.getBroadcast(mContext, 0, stopService, PendingIntent.FLAG_MUTABLE)
        if (alarmManager != null) {
            alarmManager!!.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 30 * 1000,
                scanStopIntent!!
            )
        }
        AppLogUtil.logMessage("开启定时关闭蓝牙扫描的任务")
    }

    /**
     * 5 × 60 × 1000 gives 300000 ms.
     */
    const val HEARTBEAT_INTERVAL_MS = 5 * 60 * 1000L // 5分钟固定心跳间隔

    // 取消扫描停止闹钟
    fun cancelScanStopAlarm() {
        // Does nothing when no scan-stop alarm has been scheduled.
        if (alarmManager != null && scanStopIntent != null) {
            alarmManager!!.cancel(scanStopIntent!!)
        }
    }

    /**
     * 按固定间隔调度心跳
     */
    fun scheduleHeartbeat(mContext: Context, content: String) {
        scheduleHeartbeatAlarm(mContext, HEARTBEAT_INTERVAL_MS, content)
    }

    // 取消心跳闹钟
    fun cancelHeartbeatAlarm() {
        if (alarmManager != null && heartbeatIntent != null) {
            alarmManager!!.cancel(heartbeatIntent!!)
        }
    }

    @SuppressLint("MissingPermission", "WrongConstant")
    fun scheduleHeartbeatAlarm(mContext: Context?, intervalMillis: Long, content: String?) {
        // A null context schedules nothing.
        if (mContext == null) {
            return
        }
        if (alarmManager != null && heartbeatIntent != null) {
            alarmManager!!.cancel(heartbeatIntent!!)
        } else {
            alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        }
        val pushIntent = Intent(mContext, HeartBroadcastReceiver::class.java)
        heartbeatIntent = PendingIntent
            .getBroadcast(mContext, 0, pushIntent, PendingIntent.FLAG_MUTABLE)
        if (alarmManager != null) {
            // Fires once, intervalMillis after now on the elapsed-realtime clock, and wakes the
            // device even when it is idle.
            alarmManager!!.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + intervalMillis,
                heartbeatIntent!!
            )
        }
    }
}
