/*
 * Foreground service that shows an ongoing notification and keeps a heartbeat alarm scheduled.
 * Callers use startIfAllowed, which checks Bluetooth and notification permissions and the
 * isRunning flag before calling launch. onCreate sets the flag and posts the notification, and
 * each onStartCommand schedules the heartbeat. stop or onDestroy clears the flag, and onDestroy
 * also cancels the alarm and any queued handler tasks.
 */
package com.calrofen.app.service

import app.bloodsugar.HeartbeatAlarmManager
import android.app.ForegroundServiceStartNotAllowedException
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.calrofen.app.ui.activity.HomeActivity
import com.calrofen.common.R
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.BluetoothLogUtil
import com.calrofen.common.util.PermissionManager
import android.util.Log

class BloodSugarService : Service() {
    private val handler = Handler(Looper.getMainLooper())

    // Auto-stop delay in milliseconds
    private val stopDelayMillis: Long = 20000

    companion object {
        /**
         * Set in onCreate and cleared in stop and onDestroy. It lives only in process memory, so a
         * new process starts with false.
         */
        @Volatile
        private var isRunning: Boolean = false


        fun isServiceRunning(): Boolean {
            return isRunning
        }

        fun startIfAllowed(context: Context) {
            if (!PermissionManager.checkBluetoothScanConnectPermission() ||
                !PermissionManager.checkNotifyPermission()
            ) {
                return
            }
            if (isRunning) {
                AppLogUtil.logMessage("服务已在运行，不再重复启动")
                return
            }
            // From Android 12 the system may refuse to start a foreground service from the
            // background with ForegroundServiceStartNotAllowedException; that case is logged and
            // the start dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                try {
                    launch(context)
                } catch (e: ForegroundServiceStartNotAllowedException) {
                    AppLogUtil.printMessage(
                        "启动前台服务，服务无法开启：" + Log.getStackTraceString(
                            e
                        )
                    )
                }
            } else {
                launch(context)
            }
        }

        /**
         * Skips the permission and isRunning checks done by startIfAllowed.
         */
        fun launch(context: Context) {
            context.startForegroundService(Intent(context, BloodSugarService::class.java))
            AppLogUtil.logMessage("启动前台服务")
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, BloodSugarService::class.java))
            // Cleared at once rather than waiting for onDestroy, so an immediate startIfAllowed is
            // not blocked.
            isRunning = false
            BluetoothLogUtil.printMessage("停止前台服务")
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        isRunning = true
        BluetoothLogUtil.printMessage("启动前台服务")
        showForegroundNotification()
    }

    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        // Remove any pending auto-stop tasks
        handler.removeCallbacksAndMessages(null)
        HeartbeatAlarmManager.cancelHeartbeatAlarm()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Called on every start command, not only the first.
        HeartbeatAlarmManager.scheduleHeartbeat(applicationContext, "前台服务")
        return super.onStartCommand(intent, flags, startId)
    }

    private fun scheduleAutoStop() {
        handler.postDelayed({
            BluetoothLogUtil.printMessage("自动停止服务")
            stopSelf()
        }, stopDelayMillis)
    }

    private fun showForegroundNotification() {
        val intent = Intent(this, HomeActivity::class.java)

        // FLAG_IMMUTABLE is required when targeting Android 12 and later. FLAG_UPDATE_CURRENT
        // updates an existing PendingIntent with request code 0 to carry this intent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )


        // Channel id "service" must already exist for the notification to appear on Android 8 and
        // later.
        val builder = NotificationCompat.Builder(this, "service")

        builder.setContentTitle(getString(R.string.notify_service_title))
        builder.setContentText(getString(R.string.notify_service_message))
        builder.setSmallIcon(com.calrofen.app.R.mipmap.ic_launcher)
        builder.setContentIntent(pendingIntent)
        builder.setOngoing(true)

        val notification = builder.build()
        if (PermissionManager.checkNotifyPermission()) {
            startForeground(1011, notification)
        }
    }
}
