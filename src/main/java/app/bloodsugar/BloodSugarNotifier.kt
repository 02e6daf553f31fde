/*
 * Builds and posts the app's notifications on three channels: a silent default-importance service
 * channel, a vibrating data channel and a high-importance warning channel with no sound or
 * vibration. Every post goes through postNotification, which checks notification permission and
 * then uses buildNotification, which attaches a tap intent that opens WelcomeActivity. Fixed
 * notification IDs make each kind replace its previous notification, while device-exception
 * notices use a time-derived ID so several can be shown together. Real-time warnings and
 * signal-loss alerts also fire sound and/or vibration through playWarnAlert and AlarmSoundPlayer.
 * createNotificationChannels must run before anything is posted.
 */
package app.bloodsugar

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.calrofen.app.BaseApplication
import com.calrofen.app.ui.activity.WelcomeActivity
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.PermissionManager
import com.calrofen.common.util.TimeUtil
import androidx.core.app.NotificationCompat

/**
 * 血糖通知构建器
 * 负责所有与通知相关的逻辑，包括通知渠道创建、普通通知构建、
 * 服务通知更新以及各类预警通知的发送。
 *
 * This class handles all notification-related logic including channel creation,
 * common notification building, service notifications, and warning notifications.
 */
object BloodSugarNotifier {

    /** 服务通知ID / Service notification ID */
    const val NOTIFY_ID_SERVICE = 1011
    /** 信号丢失通知ID / Signal loss notification ID */
    const val NOTIFY_ID_SIGNAL_LOSS = 1012
    /** 血糖预警通知ID / Blood sugar warning notification ID */
    const val NOTIFY_ID_WARN_ALERT = 1013
    /** 血糖波动通知ID / Blood sugar fluctuation notification ID */
    const val NOTIFY_ID_GLUCOSE_FLUCTUATION = 1014
    /** 未来预警通知ID / Forecast warning notification ID */
    const val NOTIFY_ID_PREDICTION = 1015
    
    /** 通知渠道：实时数据服务 / Service channel ID: Real-time data service */
    const val CHANNEL_ID_SERVICE = "service"
    /** 通知渠道名称：实时数据 / Service channel name: Real-time data */
    const val CHANNEL_NAME_REALTIME = "Real-time data"
    
    /** 通知渠道：血糖数据 / Notify channel ID: Blood sugar data */
    const val CHANNEL_ID_BLOOD_SUGAR_DATA = "bloodSugarData"
    /** 通知渠道名称：血糖数据 / Notify channel name: Blood sugar data */
    const val CHANNEL_NAME_MONITOR = "Monitor"
    /** 通知渠道：血糖预警 / Warn channel ID: blood sugar warn */
    const val CHANNEL_ID_BLOOD_SUGAR_WARN = "bloodSugarWarn"
    /** 通知渠道名称：血糖预警 / Warn channel name: blood sugar warn */
    const val CHANNEL_NAME_ALARM = "Alarm"

    /**
     * 创建通知渠道
     * 需要在通知前调用
     *
     * Create notification channels
     * Needs to be called before notification
     */
    @SuppressLint("ObsoleteSdkInt")
    fun createNotificationChannels() {
        // Each run block skips its channel when the name is empty; with the constant names shown,
        // all three channels are created. Creating a channel whose ID already exists does not
        // reset the user's settings for it.
        val notificationManager =
            BaseApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        run {
            // service 服务
            if (TextUtils.isEmpty(CHANNEL_NAME_REALTIME)) {
                return@run
            }
            val channel = NotificationChannel(
                CHANNEL_ID_SERVICE, CHANNEL_NAME_REALTIME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // The service channel is silent and does not vibrate, so repeated data updates do not
            // disturb the user.
            channel.enableVibration(false)
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
        }

        run {
            //血糖数据
            if (TextUtils.isEmpty(CHANNEL_NAME_MONITOR)) {
                return@run
            }
            val channel = NotificationChannel(
                CHANNEL_ID_BLOOD_SUGAR_DATA, CHANNEL_NAME_MONITOR,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }

        run {
            // 血糖预警
            if (TextUtils.isEmpty(CHANNEL_NAME_ALARM)) {
                return@run
            }
            val channel = NotificationChannel(
                CHANNEL_ID_BLOOD_SUGAR_WARN, CHANNEL_NAME_ALARM,
                NotificationManager.IMPORTANCE_HIGH
            )
            // The warning channel has no sound or vibration of its own, so the only sound and
            // vibration come from playWarnAlert and follow the user's chosen alert type.
            channel.enableVibration(false)
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
        }
    }


    /**
     * 构建通知
     * @param title 通知标题
     * @param content 通知内容
     * @return NotificationCompat.Builder 构建器
     */
    private fun buildNotification(title: String, content: String, channelId: String): NotificationCompat.Builder {
        val context = BaseApplication.instance.getApplicationContext()
        // A launcher-style intent aimed at WelcomeActivity; NEW_TASK is needed when starting it
        // from a notification, and RESET_TASK_IF_NEEDED brings an existing task forward.
        val i = Intent(Intent.ACTION_MAIN)
        i.addCategory(Intent.CATEGORY_LAUNCHER)
        val componentName = ComponentName(context, WelcomeActivity::class.java)
        i.component = componentName
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        // Request code 0 with an identical intent means every notification shares the same
        // PendingIntent.
        val pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_MUTABLE)

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, channelId)
        builder.setContentTitle(title)
        builder.setContentText(content)
        // A small icon is required, or the notification cannot be posted.
        builder.setSmallIcon(R.mipmap.icon_notify_small)
        builder.setContentIntent(pIntent)
        return builder
    }

    /**
     * 取消所有通知
     */
    fun cancelAll() {
        this.getNotificationManager().cancelAll()
    }

    /**
     * 获取通知管理器
     */
    private fun getNotificationManager(): NotificationManager {
        val application = BaseApplication.instance
        return application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * 显示血糖数据通知
     * @param entity 血糖实体对象
     */
    fun notifyBloodSugarData(entity: BloodSugarEntity) {
        // Only type-2 readings while a device is bound show a reading; everything else shows the
        // generic running message. Both use NOTIFY_ID_SERVICE, so each replaces the other.
        if (entity.type == 2 && !CommonCacheManager.checkUnBindDevice()) {
            val applicationContext = CommonUtil.getAppLangContext()
            if (applicationContext != null) {
                val title = applicationContext.getString(R.string.notify_service_title)
                // timeCreate is in seconds and is scaled to milliseconds, e.g. 90 becomes 90000.
                val timeString = TimeUtil.formatHM(entity.timeCreate * 1000)
                val bloodChack = entity.getBloodSugarString(applicationContext)
                val trendString = BloodSugarRepository.instance.getTrendArrow(entity.trend)
                /** 通用血糖状态 */
                var bloodSugarState = applicationContext.getString(R.string.blood_sugar_states_normal)
                // targetState 5 labels the reading high and -5 labels it low; any other value
                // keeps the normal label.
                if (entity.targetState == 5) {
                    bloodSugarState = applicationContext.getString(R.string.blood_sugar_states_high)
                }
                if(entity.targetState == -5){
                    bloodSugarState = applicationContext.getString(R.string.blood_sugar_states_low)
                }
                val message = applicationContext.getString(
                    R.string.notify_blood_sugar_data_new, timeString,
                    bloodChack,
                    trendString,
                    bloodSugarState
                )
                postNotification(title, message, CHANNEL_ID_SERVICE, NOTIFY_ID_SERVICE)
            }
        } else {
            // 其他类型数据或设备未绑定，显示服务提示通知
            notifyServiceRunning()
        }
    }

    /*
     * 服务提示通知
     */
    internal fun notifyServiceRunning() {
        // 准备通知参数
        val applicationContext = CommonUtil.getAppLangContext()
        if (applicationContext != null) {
            val title = applicationContext.getString(R.string.notify_service_title)
            val message = applicationContext.getString(R.string.notify_service_message)
            postNotification(title, message, CHANNEL_ID_SERVICE, NOTIFY_ID_SERVICE)
        }
    }

    /*
     * 预警通知
     */
    fun notifyBloodSugarWarn(isFuture: Boolean, title: String, message: String, warnType: Int) {
        // Real-time warnings post under NOTIFY_ID_WARN_ALERT, broadcast a request to show the
        // in-app dialog and play the alert. Predicted warnings only post under
        // NOTIFY_ID_PREDICTION, with no sound, vibration or dialog.
        if (!isFuture) {
            AppLogUtil.printMessage("实时血糖预警，title:" + title + " message:" + message + " warnType:" + warnType)
            postNotification(title, message, CHANNEL_ID_BLOOD_SUGAR_WARN, NOTIFY_ID_WARN_ALERT)
            BaseApplication.instance.sendBroadcast(Intent(CommonConstant.actiton.showBloodSugarWarnDialog))

            // The alert type and the sound are read per warn type, so each kind of warning follows
            // its own user settings.
            val alertType = CommonCacheManager.getBloodSugarWarnAlertType(warnType)
            val sound = CommonCacheManager.getBloodSugarWarnSound(warnType)
            playWarnAlert(alertType, sound, warnType)
        } else {
            AppLogUtil.printMessage("血糖预测预警，title:" + title + " message:" + message + " warnType:" + warnType)
            postNotification(title, message, CHANNEL_ID_BLOOD_SUGAR_WARN, NOTIFY_ID_PREDICTION)
        }
    }

    /**
     * 播放预警提示
     * @param alertType 预警类型
     * @param sound 声音
     * @param warnType 预警类型
     */
    private fun playWarnAlert(alertType: Int, sound: Int, warnType: Int) {
        // Sound, vibration or both; any other alert type gives only the visual notification.
        if (alertType == CommonConstant.warnAlertType.typeSound) {
            AlarmSoundPlayer.playWarnSound(sound, warnType)
        } else if (alertType == CommonConstant.warnAlertType.typeVibration) {
            CommonUtil.phoneVibrator()
        } else if (alertType == CommonConstant.warnAlertType.typeAll) {
            AlarmSoundPlayer.playWarnSound(sound, warnType)
            CommonUtil.phoneVibrator()
        }
    }

    /**
     * 发送蓝牙信号丢失通知
     */
    fun notifySignalLoss() {
        // Only when the user has enabled signal-loss warnings; the warning time is saved before
        // the context check, so it is recorded even if nothing is posted.
        val signalLossAlarmIsOpen = AppCommonUtil.isBloodSugarWarnEnabled(CommonConstant.warnType.typeSignalLoss)
        if (signalLossAlarmIsOpen) { //信号丢失
            CommonCacheManager.setLastWarningSignalLossTime(System.currentTimeMillis())
            val applicationContext = CommonUtil.getAppLangContext()
            if (applicationContext != null) {
                val title = applicationContext.getString(R.string.notify_bluetooth_signal_loss_alarm_title)
                val message = applicationContext.getString(R.string.notify_bluetooth_signal_loss_alarm_message)
                val warnType = CommonConstant.warnType.typeSignalLoss
                val sound = CommonCacheManager.getBloodSugarWarnSound(warnType)
                postNotification(title, message, CHANNEL_ID_BLOOD_SUGAR_WARN, NOTIFY_ID_SIGNAL_LOSS)
                playWarnAlert(CommonCacheManager.getBloodSugarWarnAlertType(warnType), sound, CommonConstant.warnType.typeSignalLoss)
            }
        }
    }

    /*
     * 设备异常通知
     */
    fun notifyDeviceException(title: String, message: String) {
        AppLogUtil.printMessage("设备异常通知：标题：$title \n内容：$message")
        // The ID changes every millisecond, so separate exception notices appear side by side
        // instead of replacing each other; toInt keeps only the low 32 bits, so the ID may be
        // negative.
        postNotification(title, message, CHANNEL_ID_BLOOD_SUGAR_WARN, System.currentTimeMillis().toInt())
    }

    /**
     * 血糖波动异常通知
     */
    fun notifyGlucoseFluctuation(title: String, message: String) {
        AppLogUtil.printMessage("血糖波动异常通知：标题：$title \n内容：$message")
        // The fixed ID is what lets cancelGlucoseFluctuationNotification remove this notice later.
        postNotification(title, message, CHANNEL_ID_BLOOD_SUGAR_WARN, NOTIFY_ID_GLUCOSE_FLUCTUATION)
    }

    /**
     * 取消血糖波动通知
     */
    fun cancelGlucoseFluctuationNotification() {
        getNotificationManager().cancel(NOTIFY_ID_GLUCOSE_FLUCTUATION)
    }


    /*
     * 发布通知
     */
    private fun postNotification(title: String, message: String, channelId:String, notifyId: Int) {
        // Without notification permission the post is silently dropped, and no sound or vibration
        // is affected.
        if (PermissionManager.checkNotifyPermission()) {
            val builder = buildNotification(title, message, channelId)
            // Posting with an ID that is already shown replaces that notification instead of
            // adding a new one.
            getNotificationManager().notify(notifyId, builder.build())
        }
    }

}
