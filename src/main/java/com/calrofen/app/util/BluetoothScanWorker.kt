/*
 * Runs as a WorkManager coroutine task that logs, calls HeartbeatAlarmManager.runHeartbeatTask,
 * then suspends thirty seconds before reporting success; it never reports failure or retry.
 */
package com.calrofen.app.util

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.bloodsugar.HeartbeatAlarmManager
import com.calrofen.common.util.AppLogUtil
import kotlinx.coroutines.delay

class BluetoothScanWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        AppLogUtil.printMessage("WorkManager 开启蓝牙扫描")
        HeartbeatAlarmManager.runHeartbeatTask()
        delay(30 * 1000)
        return Result.Success()
    }

}
