/*
 * Keeps one periodic BluetoothScanWorker job registered with WorkManager under a unique name.
 * schedule and cancel must use the same name string for cancel to remove the job that schedule
 * enqueued.
 */
package app.bloodsugar

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.calrofen.app.BaseApplication
import com.calrofen.app.util.BluetoothScanWorker

import java.util.concurrent.TimeUnit

object WorkManagerScheduler {
    /**
     * The 15-minute period is WorkManager's minimum interval. The 5-minute flex lets each run
     * happen anywhere in the last 5 minutes of its period.
     */
    fun schedule() {
        cancel()
        // 创建一个周期性任务请求：周期15分钟，弹性时间5分钟
        val multiTaskRequest = PeriodicWorkRequestBuilder<BluetoothScanWorker>(15, TimeUnit.MINUTES, 5, TimeUnit.MINUTES)
            .build()
        // 获取 WorkManager 实例
        val workManager = WorkManager.getInstance(BaseApplication.instance)

        // 将周期性任务请求以唯一名称添加到 WorkManager，替换已有任务
        workManager.enqueueUniquePeriodicWork("BluetoothScanTask", ExistingPeriodicWorkPolicy.REPLACE,
            multiTaskRequest
        )
    }
    fun cancel(){
        val workManager = WorkManager.getInstance(BaseApplication.instance)
        workManager.cancelUniqueWork("BluetoothScanTask")
    }
}
