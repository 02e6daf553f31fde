/*
 * Decides whether glucose alerts may fire and raises them, and also holds helpers for logout,
 * broadcasts, picker styling, launching the scanner and uploading files. The alert path runs from
 * checkAndWarn to sendBloodSugarNotification. checkAndWarn filters a reading by measurement type,
 * device, quiet-until time and whether it was already alerted, then classifies it against the
 * user's thresholds. sendBloodSugarNotification rechecks isBloodSugarWarnEnabled before picking a
 * message. checkSignalLossWarning uses the same gate and compares the newest reading's age with a
 * configured interval. All alert state lives in CommonCacheManager, and entity timestamps are
 * seconds, multiplied by 1000 before any comparison with System.currentTimeMillis.
 */
package app.bloodsugar

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.calrofen.app.https.ApiServiceHolder
import app.blebind.BleSdkHost
import com.calrofen.app.BaseApplication
import com.calrofen.app.ui.activity.LoginActivity
import com.calrofen.app.ui.activity.QRCodeScanActivity
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.UserEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.PermissionManager
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager
import java.io.File
import java.util.Calendar
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.builder.OptionsPickerBuilder

/**
 * 通用工具：血糖预警、退出登录、广播、选择器样式、扫码与文件上传
 */
object AppCommonUtil {
    /**
     * 是否可以执行血糖预警
     *
     * @param type 预警的类型，见 CommonConstant.warnType
     * @return true: 可以预警
     */
    fun isBloodSugarWarnEnabled(type: Int): Boolean {
        // The gates run in order: unbound device, master switch, per-type switch, then the
        // do-not-disturb window. The first gate that fails returns false.
        val cacheManager = CommonCacheManager
        //判断绑定状态
        if (cacheManager.checkUnBindDevice()) {
            return false
        }
        //总预警开关
        if (!cacheManager.getBloodSugarWarnSwitch(CommonConstant.warnType.typeAll)) {
            return false
        }
        //具体预警类型开关
        if (!cacheManager.getBloodSugarWarnSwitch(type)) {
            return false
        }
        //检查勿扰模式 判断勿扰
        val nowMillis = System.currentTimeMillis()
        if (cacheManager.getBloodSugarNotDisturbSwitch()) {
            val startMillis = TimeUtil.getTimeFromStringHM(cacheManager.getBloodSugarNotDisturbTimeStart())
            var endMillis = TimeUtil.getTimeFromStringHM(cacheManager.getBloodSugarNotDisturbTimeEnd())      //判断结束时间是否小于半夜12点
            // An end earlier than the start means the window crosses midnight, so the end moves
            // one day later. For a 22:00–07:00 window the end becomes 07:00 tomorrow. At 23:00 the
            // first clause holds. At 03:00 the first clause fails, but 03:00 plus one day is
            // before the shifted end, so the alert stays silent.
            endMillis = if (endMillis < startMillis) {
                endMillis + TimeUtil.DAY_Millisecond
            } else {
                endMillis
            }
            // The start is inclusive and the end is exclusive.
            // After midnight, now lies in the period that began yesterday, a day before endMillis.
            if (startMillis <= nowMillis && nowMillis < endMillis || nowMillis + TimeUtil.DAY_Millisecond < endMillis) {
                return false
            }
        }
        return true
    }

    /**
     * 检验信号丢失预警
     */
    fun checkSignalLossWarning() {
        //检查预警模式预警
        if (!isBloodSugarWarnEnabled(CommonConstant.warnType.typeSignalLoss)) {
            return
        }
        // Nothing happens when there is no newest reading or its timestamp is not positive.
        val cacheManager = CommonCacheManager
        //检查数据接收时间
        var bloodsugarTime = cacheManager.getBloodSugarNew()?.timeCreate
        //毫秒单位
        bloodsugarTime = bloodsugarTime?.times(1000)
        if (bloodsugarTime == null || bloodsugarTime <= 0) {
            return
        }
        // The configured interval is in minutes and is converted to milliseconds to match the
        // reading time.
        val nowTime = System.currentTimeMillis()
        //间隔时间 毫秒
        val timeInterval = cacheManager.getWarnSignalLossTimeInterval() * 60000
        //时差
        if (bloodsugarTime + timeInterval <= nowTime) {
            //判断最后一次预警间隔时间
            val lastTime = cacheManager.getLastWarningSignalLossTime()
            // maxTime is the moment the newest reading became overdue. For a reading at 10:00 with
            // a 20-minute interval, that is 10:20. A stored last signal-loss time later than that
            // means this gap was already reported, so no second notice is sent.
            val maxTime = bloodsugarTime + timeInterval
            if (lastTime > maxTime) {
                return
            }
            BloodSugarNotifier.notifySignalLoss()
        }
    }

    /**
     * 发送血糖预警通知/本地通知。
     *
     * @param type         预警的通知类型，见 CommonConstant.warnType
     * @param bloodSugar   接收的血糖信息
     * @param isForecasted 是否是预测血糖
     */
    fun sendBloodSugarNotification(type: Int, bloodSugar: BloodSugarEntity?, isForecasted: Boolean) {
        //判断预警开关
        if (!isBloodSugarWarnEnabled(type)) {
            return
        }
        //发送通知
        if (bloodSugar != null) {
            // Only a non-null reading produces a notification; a null one sends nothing even when
            // alerts are enabled.
            val mContext = BaseApplication.instance!!
            val title = mContext.getString(R.string.notify_blood_sugar_warn_title)
            // The message resource depends on the type and on whether the value is a forecast. Any
            // type other than urgent low, low or high falls back to the high text.
            var content =  R.string.notify_blood_sugar_warn_high
            if (isForecasted) {
                content = if (type == CommonConstant.warnType.typeUrgentLow) {
                    R.string.notify_blood_sugar_warn_urgent_low_forecast
                } else if (type == CommonConstant.warnType.typeLow) {
                    R.string.notify_blood_sugar_warn_low_forecast
                } else if (type == CommonConstant.warnType.typeHigh) {
                    R.string.notify_blood_sugar_warn_high_forecast
                } else {
                    R.string.notify_blood_sugar_warn_high
                }
            } else {
                content = if (type == CommonConstant.warnType.typeUrgentLow) {
                    R.string.notify_blood_sugar_warn_urgent_low
                } else if (type == CommonConstant.warnType.typeLow) {
                    R.string.notify_blood_sugar_warn_low
                } else if (type == CommonConstant.warnType.typeHigh) {
                    R.string.notify_blood_sugar_warn_high
                } else {
                    R.string.notify_blood_sugar_warn_high
                }
            }
            // The chosen resource is formatted with the reading's display string as its argument.
            val contentTitle =
                mContext.getString(content, bloodSugar!!.getBloodSugarString(mContext))
            BloodSugarNotifier.notifyBloodSugarWarn(isForecasted, title, contentTitle, type)
        }
    }

    /**
     * 检查血糖是否异常（判断低预警、高预警、紧急低血糖）
     *
     * @return true: 异常
     */
    fun isBloodSugarAbnormal(bloodSugar: BloodSugarEntity?): Boolean {
        //用户信息
        val userInfo = CommonCacheManager.getUserInfoValue()
        // A missing reading is treated as 0, which fails the positive check, so null and
        // non-positive values are never abnormal. For example, with low 3.9 and high 10.0, 11.2 is
        // abnormal and 5.6 is not.
        val bloodSugarValue = bloodSugar?.bloodSugar ?: 0f
        return bloodSugar != null &&
                //测量值有效
                bloodSugarValue > 0 &&
                ((bloodSugarValue <= userInfo.alertUrgentLowValue) || (bloodSugarValue >= userInfo.alertHighValue) || bloodSugarValue <= userInfo.alertLowValue)
    }

    /**
     * 检查是否需要执行血糖预警。
     *
     * @param bloodSugar        血糖实体
     * @param isForecastedValue 是否预测
     */
    @SuppressLint("StringFormatInvalid")
    fun checkAndWarn(bloodSugar: BloodSugarEntity, isForecastedValue: Boolean = false) {
        //非预测值时通知血糖数据
        if (!isForecastedValue) {
            // The data notification goes out for every real reading, before any alert filter runs,
            // so readings that never alert still reach it.
            BloodSugarNotifier.notifyBloodSugarData(bloodSugar)
        }
        // Seconds are converted to milliseconds so the value can be compared with the cached
        // quiet-until time and last-alerted time.
        val timeCreate = bloodSugar.timeCreate * 1000//毫秒单位
        //数据类型 (测量类型：1指尖采血 2动态测量)
        if (bloodSugar.type == 2) {
        } else {
            //非动态测量数据，不预警
            return
        }
        //是否当前佩戴的设备
        if (bloodSugar.deviceId != CommonCacheManager.getDeviceInfo()!!.id) {
            // Readings from any device id other than the cached device's id never alert.
            return
        }
        val cacheManager = CommonCacheManager
        //检查解绑状态
        if (cacheManager.checkUnBindDevice()) {
            return
        }
        //早于预警免打扰时间的数据不预警
        val bloodsugarLastTime = CommonCacheManager.getBloodSugarWarnUnDisturbTimeValue()
        // Readings created before the stored quiet-until time are skipped.
        if (timeCreate < bloodsugarLastTime) {
            return
        }
        //最后一次预警的数据时间 毫秒单位
        val lastTime: Long = cacheManager.getLastWarningNotifyTime()
        val userInfo = CommonCacheManager.getUserInfoValue()
        AppLogUtil.printMessage("检验血糖是否需要预警：血糖单位：" + userInfo.checkBloodSugarUnitNormal() + " 低预警: " + userInfo.alertLowValue + "  高预警：" + userInfo.alertHighValue)
        //是否异常值
        if (lastTime != timeCreate || isForecastedValue) {
            // A real reading alerts at most once per timestamp: one equal to the last alerted time
            // is dropped, and an abnormal one records its time. Forecasts bypass this check and
            // never update the stored time.
            if (isBloodSugarAbnormal(bloodSugar)) {
                if (!isForecastedValue) {
                    //保存最后一次预警的数据
                    cacheManager.setLastWarningNotifyTime(timeCreate)
                }
            } else {
                return
            }
        } else {
            return
        }
        //判断预警类型
        //紧急低血糖
        if (bloodSugar.bloodSugar <= userInfo.alertUrgentLowValue && userInfo.checkBloodSugarUrgentLow()) {
            // Urgent low is tested first and only when the user's urgent-low check passes.
            // Otherwise a very low value falls through to the low branch. For example, with urgent
            // 3.0, low 3.9 and a reading of 2.8, the low alert is sent when urgent low is
            // disabled.
            sendBloodSugarNotification(
                CommonConstant.warnType.typeUrgentLow,
                bloodSugar,
                isForecastedValue
            )
            return
        }
        //低血糖
        if (bloodSugar.bloodSugar <= userInfo.alertLowValue) {
            sendBloodSugarNotification(
                CommonConstant.warnType.typeLow,
                bloodSugar,
                isForecastedValue
            )
            return
        }
        //高血糖
        if (bloodSugar.bloodSugar >= userInfo.alertHighValue) {
            // High is reached only after both low checks fail, so each reading produces at most
            // one alert.
            sendBloodSugarNotification(
                CommonConstant.warnType.typeHigh,
                bloodSugar,
                isForecastedValue
            )
        }
    }

    /***
     * 退出登录
     * @param mContext 上下文
     */
    fun logout(mContext: Context) {
        // The cached user is replaced with an empty entity and the latest reading is cleared
        // first. The BLE device is then cleared, the widget refreshed, the connection dropped and
        // open activities told to close, before the login screen opens.
        CommonCacheManager.setUserInfo(UserEntity())
        CommonCacheManager.setBloodSugarNew(null)
        //清除设备
        BleSdkHost.getInstance().clearDevice()
        CommonUtil.sendUpdateAppWidgetBroadcast()
        BleDeviceManager.disconnect()
        CommonUtil.sendBroadcast(CommonConstant.actiton.closeAppActivity)
        CommonUtil.startActivity(mContext, LoginActivity::class.java)
    }

    /**
     * 发送广播类
     *
     * @param action 要发送的广播 Intent
     */
    fun sendBroadcastIntent(action: Intent) {
        // These broadcasts are sent through the application instance, so they work without an
        // activity context.
        BaseApplication.instance!!
            .sendBroadcast(action)
    }

    /**
     * 发送广播类
     *
     * @param action 广播的 action
     */
    fun sendBroadcastAction(action: String) {
        BaseApplication.instance!!
            .sendBroadcast(Intent(action))
    }

    /**
     * 发送更新 Fragment 下标的广播
     */
    fun sendUpdateFragmentIndexBroadcast() {
        BaseApplication.instance!!
            .sendBroadcast(Intent(CommonConstant.actiton.updateFragmentIndex))
    }

    /**
     * 设置选择器样式
     *
     * @param mContext  上下文
     * @param pvOptions 选择器
     */
    fun showPickerDialog(pvOptions: OptionsPickerBuilder?, mContext: Context?) {
        // A null context or builder leaves everything unchanged.
        if (mContext == null || pvOptions == null) {
            return
        }
        // Sets button texts and colours, using night variants when dark mode is on. The builder is
        // modified in place and is not built or shown here.
        pvOptions!!.setCancelText(mContext!!.getString(R.string.common_cancel))
            .setConfirmText(mContext!!.getString(R.string.common_confirm))
            .setConfirmColor(mContext!!.getResources().getColor(R.color.picker_confirm))
            .setCancelColor(
                mContext!!.getResources().getColor(
                    if (CommonUtil.isDarkModeEnabled) R.color.picker_cancel_night else R.color.picker_cancel
                )
            )
            .setSelectedTextColor(mContext!!.getResources().getColor(R.color.picker_select))
            .setUnselectedTextColor(
                mContext!!.getResources().getColor(
                    if (CommonUtil.isDarkModeEnabled) R.color.picker_unselect_night else R.color.picker_unselect
                )
            )
            .setContentBackgroundColor(
                mContext!!.getResources()
                    .getColor(if (CommonUtil.isDarkModeEnabled) R.color.picker_content_bg_night else R.color.picker_content_bg)
            )
            .setTitleBackgroundColor(
                mContext!!.getResources()
                    .getColor(if (CommonUtil.isDarkModeEnabled) R.color.picker_title_bg_night else R.color.picker_title_bg)
            )
            .setDividerColor(mContext!!.getResources().getColor(if (CommonUtil.isDarkModeEnabled) R.color.bg_line_fgx else R.color.bg_line_fgx))
            .setTextColor(mContext!!.getResources().getColor(if (CommonUtil.isDarkModeEnabled) R.color.tv_black else R.color.tv_black))
            .setTextSize(16)
            .setLineSpacingMultiplier(2.5f)
    }

    /**
     * 设置日期选择器样式
     *
     * @param mContext 上下文
     * @param pvDate   日期选择器
     */
    fun showDatePickerDialog(pvDate: TimePickerBuilder?, mContext: Context?) {
        if (mContext == null || pvDate == null) {
            return
        }
        pvDate!!.setLabels("", "", "", "", "", "")
        // The selectable range ends at the current moment, so future dates cannot be picked.
        pvDate!!.setCancelText(mContext!!.getString(R.string.common_cancel))
            .setConfirmText(mContext!!.getString(R.string.common_confirm))
            .setConfirmColor(mContext!!.getResources().getColor(R.color.picker_confirm))
            .setCancelColor(
                mContext!!.getResources().getColor(
                    if (CommonUtil.isDarkModeEnabled) R.color.picker_cancel_night else R.color.picker_cancel
                )
            )
            .setSelectedTextColor(mContext!!.getResources().getColor(R.color.picker_select))
            .setUnselectedTextColor(
                mContext!!.getResources().getColor(
                    if (CommonUtil.isDarkModeEnabled) R.color.picker_unselect_night else R.color.picker_unselect
                )
            )
            .setContentBackgroundColor(
                mContext!!.getResources()
                    .getColor(if (CommonUtil.isDarkModeEnabled) R.color.picker_content_bg_night else R.color.picker_content_bg)
            )
            .setTitleBackgroundColor(
                mContext!!.getResources()
                    .getColor(if (CommonUtil.isDarkModeEnabled) R.color.picker_title_bg_night else R.color.picker_title_bg)
            )
            .setDividerColor(mContext!!.getResources().getColor(if (CommonUtil.isDarkModeEnabled) R.color.bg_line_fgx else R.color.bg_line_fgx))
            .setDateRange(
                TimeUtil.getCalendarFromYear(),
                Calendar.getInstance()
            )
            .setTextSize(16)
            .setLineSpacingMultiplier(2.5f)
    }

    /**
     * 运行 摄像头权限申请
     */
    fun requestCameraScan(activity: Activity, isBinding: Boolean = true) {
        //蓝牙检查
        if (!CommonUtil.isBlueEnable()) {
            // Bluetooth must be on, and location too where isNeedCheckLocation requires it, before
            // the camera permission is asked. Each failing check shows its dialog and stops.
            CommonUtil.showOpenBluetoothDialog(activity)
            return
        }
        //定位检查
        if (!CommonUtil.isLocationEnabled() && CommonUtil.isNeedCheckLocation()) {
            CommonUtil.showOpenLocationDialog(activity)
            return
        }
        //摄像头权限检查
        PermissionManager.requestCameraScanPermission(
            activity,
            object : PermissionManager.OnRequestPermissionCallback {
                override fun onGranted(isCheck: Boolean) {
                    // When the check passes, the scanner opens with the isBindingDevice extra set
                    // from isBinding, which defaults to true. Otherwise a permission warning
                    // dialog is shown.
                    if (isCheck) {
                        CommonUtil.startActivity(
                            activity, Intent(activity, QRCodeScanActivity::class.java)
                                .putExtra("isBindingDevice", isBinding)
                        )
                    } else {
                        PermissionManager.showWarnUserPermissionNullCameraScanDialog(activity)
                    }
                }
            })
    }

    /**
     * 上传文件
     *
     * @param file 本地文件
     * @return 文件地址，文件不存在或上传失败时为 null
     */
    suspend fun uploadFile(file: File): String? {
        // A missing file returns null without making any request.
        var fileUrl: String? = null
        if (!file.exists()) {
            return fileUrl
        }
        val base64Params = ApiManagerCommon.getCommonParams()
        //创建 MultipartBody.Builder，用于添加请求的数据
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM) //表单类型
        // Builds a multipart form with the file under the part name "file", plus every common
        // parameter whose value is non-empty. Empty values are left out.
        val fileBody = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
        builder.addFormDataPart("file", file.name, fileBody) //添加文件数据
        for (key in base64Params.keys) {
            val value = base64Params[key]
            if (!TextUtils.isEmpty(value)) {
                builder.addFormDataPart(key, value!!)
            }
        }
        //执行请求
        val entity = RetrofitManager.requestKotlin(
            false
        ) { ApiServiceHolder.service.uploadFile(builder.build().parts) }
        // A null result from the request yields null; otherwise the response's file field is
        // returned.
        if (entity != null) {
            fileUrl = entity!!.file
        }
        return fileUrl
    }
}
