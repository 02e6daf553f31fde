/*
 * Gathers app-wide helpers in one singleton: blood sugar formatting and unit conversion, numeric
 * and text checks, launching system settings and app screens, a shared prompt dialog, spannable
 * text styling, screen unit conversion and MD5 hashing. Many helpers read the Application stored
 * by setApplication, so that call must come before them; until then they fall back to null, empty
 * strings, zero or true. The mmol/L versus mg/dL choice is one in-memory flag that every blood
 * sugar getter reads, so changing it alters all later formatting. The location, Bluetooth and
 * permission prompts share one dialog slot, so showing any of them closes the one before.
 */
package com.calrofen.common.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothAdapter
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.annotation.RequiresPermission
import androidx.appcompat.app.AppCompatDelegate

import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.entity.AlertRangeEntity
import com.calrofen.common.ui.activity.SeePhotoActivity
import com.calrofen.common.ui.activity.WebActivity

import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.Locale
import java.util.UUID

object CommonUtil {

    /**
     * Set by setApplication and null until then, which makes getPackageName return "",
     * isLocationEnabled return true, getAppLangContext return null and the broadcast helpers send
     * nothing.
     */
    private var application: Application? = null

    /**
     * True means values are shown in mmol/L as given; false means mg/dL, obtained by multiplying
     * by 18. It starts as true in every new process until setBloodSugarUnitNormal is called.
     */
    private var isBloodSugarUnitNormal: Boolean = true

    /**
     * The single dialog reused by the location, Bluetooth and permission prompts; each show
     * dismisses the current one and replaces it, and the reference to the last dialog stays after
     * dismissal.
     */
    private var dialogCommon: CommDialog? = null

    //region 基础设置

    /**
     * 设置 app
     */
    fun setApplication(applicationNew: Application) {
        // Must run before any helper that reads the application; a later call replaces the stored
        // instance.
        application = applicationNew
    }

    /**
     * 获取 app，返回 null 表示 app 还没有完成初始设置
     */
    fun getApplication(): Application? {
        return application
    }

    /**
     * 获取设置了语言的context
     */
    fun getAppLangContext() =
        if (CommonCacheManager.checkAppLanguageSet())
            /**
             * When a language has been chosen, LanguageUtil wraps the application with that
             * language so resources resolve in it; otherwise the plain application is returned.
             * Both branches yield null before setApplication.
             */
            application?.let {
                LanguageUtil.updateBaseContextLocale(
                    it,
                    CommonCacheManager.getAppLanguage(it)
                )
            }
        else application

    /**
     * app的语言名字
     */
    fun getAppLanguageName(context: Context?): String {
        context?.let {
            val appLanguage = CommonCacheManager.getAppLanguage(it)
            val dataLanguageName = context.resources.getStringArray(R.array.dataLanguageName)
            val dataLanguageCode = context.resources.getStringArray(R.array.dataLanguageCode)
            // The code and name arrays are read as parallel lists: the name returned is the one at
            // the same index as the saved code. If the code is not listed, or context is null,
            // "en" is returned.
            val index = dataLanguageCode.indexOf(appLanguage)
            AppLogUtil.printMessage("系统语言的设置是：$appLanguage")
            if (index >= 0) {
                return dataLanguageName[index]
            }
        }
        return "en"
    }

    /**
     * 获取应用厂家名称（直接返回传入的名字）
     */
    fun getAppManufacturerName(name: String) = name

    /**
     * 获取APP包名
     */
    fun getPackageName() = application?.applicationContext?.packageName ?: ""

    /**
     * 获取APP版本名称
     */
    fun getVersionName() = try {
        // A NameNotFoundException for the package name gives an empty string.
        val packageManager = application?.applicationContext?.packageManager
        val packInfo: PackageInfo? =
            packageManager?.getPackageInfo(application?.applicationContext?.packageName ?: "", 0)
        packInfo?.versionName.toString()
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    /**
     * 创建新的应用uuid
     */
    fun createNewAppUUID(): String {
        // Android Id
        val androidId = Settings.Secure.getString(
            application?.applicationContext?.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // 模拟imei
        val imei: StringBuilder = StringBuilder("35")
        // Each appended digit is the length of one Build field modulo 10, so a 12-character field
        // adds 2. The result is "35" plus 13 digits, 15 characters in all, and it stays the same
        // while those fields do not change.
        imei.append(Build.BOARD.length % 10)
            .append(Build.BRAND.length % 10)
            .append(Build.CPU_ABI.length % 10)
            .append(Build.DEVICE.length % 10)
            .append(Build.DISPLAY.length % 10)
            .append(Build.HOST.length % 10)
            .append(Build.ID.length % 10)
            .append(Build.MANUFACTURER.length % 10)
            .append(Build.MODEL.length % 10)
            .append(Build.PRODUCT.length % 10)
            .append(Build.TAGS.length % 10)
            .append(Build.TYPE.length % 10)
            .append(Build.USER.length % 10)
        var deviceUuid: UUID? = null
        try {
            // The high 64 bits come from the hash of the digit string and the low 64 bits from the
            // hash of ANDROID_ID, or from a fixed fallback string when ANDROID_ID is empty.
            // Repeated calls on one device therefore return the same UUID text, not a random one.
            deviceUuid = UUID(
                imei.toString().hashCode().toLong(),
                if (TextUtils.isEmpty(androidId)) "PsuedoID".hashCode()
                    .toLong() else androidId.hashCode().toLong()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceUuid.toString()
    }

    /**
     * 获取APP血糖单位
     */
    fun getBloodSugarUnit() = if (isBloodSugarUnitNormal()) "mmol/L" else "mg/dL"

    /**
     * APP血糖单位是否是正常的
     */
    fun isBloodSugarUnitNormal() = isBloodSugarUnitNormal

    /**
     * 设置APP血糖单位是否是正常的
     */
    fun setBloodSugarUnitNormal(isBloodSugarUnitNormal: Boolean) {
        this.isBloodSugarUnitNormal = isBloodSugarUnitNormal
    }

    /**
     * 获取提醒范围中当前时间所在时段的数值
     */
    fun getAlertValue(data: List<AlertRangeEntity>): Float {
        // A single range applies at any time of day, so its value is returned without checking the
        // clock.
        if (data.size == 1) {
            return getValueFloatFromString(data[0].value)
        }
        // 按开始时间排序
        Collections.sort(data) { entity, entity1 -> entity.time.compareTo(entity1.time) }
        val currentTime = System.currentTimeMillis()
        // The list was sorted in place just above, which changes the caller's order. Sorting is
        // needed because each range ends where the next one begins.
        for (i in data.indices) {
            val startTime = data[i].time
            // 最后一个时段到当天结束为止
            var endTime = TimeUtil.getTimeEndFromDay(currentTime)
            // Ranges are half-open. With starts at 08:00 and 12:00 and the time 12:00, the second
            // range matches. The last range runs to the end of the current day as given by
            // TimeUtil.
            if (i < data.size - 1) {
                endTime = data[i + 1].time
            }
            if (startTime <= currentTime && currentTime < endTime) {
                return getValueFloatFromString(data[i].value)
            }
        }
        // Reached for an empty list or when the current time is before the first start, so 0 means
        // no range applies.
        return 0f
    }

    /**
     * 获取APP血糖的数值（数值默认是mmol，单位是mg时进行换算）
     */
    fun getBloodSugarValue(bloodSugarValue: String?) =
        if (isNumericOrDecimal(bloodSugarValue)) getBloodSugarValue(bloodSugarValue!!.toFloat()) else 0f

    /**
     * 获取APP血糖的数值（数值默认是mmol，单位是mg时进行换算）
     * @param remainingBits 保留的小数位数
     */
    fun getBloodSugarValue(bloodSugarValue: Float, remainingBits: Int = 1): Float {
        // The input is in mmol/L. The normal unit keeps remainingBits decimals, while mg/dL
        // multiplies by 18 and rounds to a whole number whatever remainingBits is: 5.55 becomes
        // 99.9, then 100.0.
        var value = getValueOneDecimalPlace(bloodSugarValue, remainingBits)
        if (!isBloodSugarUnitNormal()) {
            value = getValueOneDecimalPlace(bloodSugarValue * 18, 0)
        }
        return value
    }

    /**
     * 获取APP血糖的数值转文本（数值默认是mmol，单位是mg时进行换算）
     * isNeedRangeText true，血糖数值 <= 2.2 则显示 Lo，>= 25 则显示 HI，
     */
    fun getBloodSugarValueString(
        bloodSugarValue: Float?,
        isNeedRangeText: Boolean = false,
        remainingBits: Int = 1
    ): String =
        if (bloodSugarValue != null) {
            val value = getBloodSugarValue(bloodSugarValue, remainingBits).toString()
            // For mg/dL, Float text such as "100.0" loses its fractional part through
            // removeTheDecimalPoint and becomes "100"; mmol/L keeps text such as "5.6".
            var text =
                if (isBloodSugarUnitNormal()) value else removeTheDecimalPoint(value)
            if (isNeedRangeText) {
                // The Lo and HI limits are checked against the incoming mmol/L value, not the
                // converted one, so 1.5 mmol/L shows "Lo" in either unit.
                text = if (bloodSugarValue <= 2.2f) {
                    "Lo"
                } else if (bloodSugarValue >= 25) {
                    "HI"
                } else {
                    text
                }
            }
            text
        } else {
            ""
        }

    /**
     * 获取APP血糖的数值转文本（数值默认是mmol，单位是mg时进行换算）
     */
    fun getBloodSugarValueString(
        bloodSugarValue: String?,
        isNeedRangeText: Boolean = false
    ): String =
        if (isNumericOrDecimal(bloodSugarValue)) {
            // Numeric text goes through the Float overload with the default one decimal. Any other
            // text, such as a dash placeholder, is returned unchanged, and null becomes "".
            getBloodSugarValueString(bloodSugarValue?.toFloatOrNull(), isNeedRangeText)
        } else {
            bloodSugarValue ?: ""
        }

    /**
     * 血糖值 除以 18 换算
     */
    fun getBloodSugarValueMGFromMMOL(bloodSugarValueMMOL: Int) =
        getValueOneDecimalPlace(bloodSugarValueMMOL / 18f)

    /**
     * 血糖值 除以 18 换算
     */
    fun getBloodSugarValueMGFromMMOL(mg: String): Float =
        if (isNumericOrDecimal(mg)) {
            // Whole and decimal strings are both converted: "99" and "99.5" both give 5.5.
            getValueOneDecimalPlace(getValueFloatFromString(mg) / 18f)
        } else {
            0f
        }

    /**
     * 保留指定位数的小数（四舍五入）
     */
    fun getValueOneDecimalPlace(value: Float, remainingBits: Int = 1): Float {
        // Zero is returned at once, without building a BigDecimal.
        if (value == 0f) {
            return value
        }
        return try {
            // BigDecimal built from the double keeps the float's exact binary value, so rounding
            // applies to that value, not to its printed text; 2.25f is exact and gives 2.3. NaN or
            // infinity makes the constructor throw, and the catch returns the value unrounded.
            BigDecimal(value.toDouble()).setScale(remainingBits, RoundingMode.HALF_UP).toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
            value
        }
    }

    /**
     * 获取一个范围内的序号列表
     * @param isTotal true 表示从start 到end ，包含end 如start = 1 end = 10 全部是 1 2 3 4 5 6 7 8 9 10
     * @param isTotal false 表示start 到end 不包含end 如start = 1 end = 10 全部是 1 2 3 4 5 6 7 8 9
     */
    fun getStringList(start: Int, end: Int, isTotal: Boolean = false): List<String> {
        val stringList = mutableListOf<String>()
        // Both modes give an empty list when the range is empty. For example, start 5 and end 5
        // gives nothing unless isTotal is true, which gives just "5".
        if (isTotal){
            // 从start 到end ，包含end 如start = 1 end = 10 全部是 1 2 3 4 5 6 7 8 9 10
            if (start <= end){
                for (i in start..end){
                    stringList.add(i.toString())
                }
            }
        }else{
            // 从start 到end 不包含end 如start = 1 end = 10 全部是 1 2 3 4 5 6 7 8 9
            for (i in start until end){
                stringList.add(i.toString())
            }
        }
        return stringList
    }

    //endregion

    //region 手机信息获取设置

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard(activity: ComponentActivity?) {
        // Nothing is hidden for a null activity. The window token comes from whichever view
        // currently has focus.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        //隐藏键盘
        imm?.hideSoftInputFromWindow(activity?.currentFocus?.windowToken, 0)
    }

    /**
     * 打开邮件
     */
    fun openEmailClient(activity: ComponentActivity) {
        val subject = activity.getString(R.string.user_send_email_subject)
        val messageText = activity.getString(R.string.user_send_email_fail)

        // The chooser wraps a mailto SENDTO intent. EXTRA_INITIAL_INTENTS adds a SEND intent typed
        // message/rfc822 with the same recipient and subject, so apps that only accept a plain
        // send also appear.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)

        val emailReceiver = Intent(Intent.ACTION_SEND)
        val intents = arrayOf(emailReceiver)
        emailReceiver.setType("message/rfc822")
        emailReceiver.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
        emailReceiver.putExtra(Intent.EXTRA_SUBJECT, subject)


        //选择多个系统
        val intent = Intent.createChooser(emailIntent, subject)
        //添加多个页面
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        //启动系统应用选择界面
        try {
            // If no app can handle the chooser, the failure text from resources is shown as a
            // toast instead of the exception escaping.
            activity.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            ToastUtil.showToast(messageText)
        }
    }

    /**
     * 打开网络设置
     */
    fun openNetworkSettings(context: Context?) {
        val panelIntent: Intent
        // From Android Q a connectivity settings panel is used. Earlier versions open the wireless
        // settings screen with NEW_TASK, so a non-Activity context can start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            panelIntent = Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
        } else {
            panelIntent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            panelIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            // Any failure to start the first screen falls back to the general settings screen with
            // NEW_TASK. A null context does nothing in either path.
            context?.startActivity(panelIntent)
        } catch (e: Exception) {
            val intent = Intent(Settings.ACTION_SETTINGS)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(intent)
        }
    }

    /**
     * 打开手机蓝牙
     */
    fun openPhoneBluetooth(activity: Activity?) {
        activity?.let {
            PermissionManager.requestBluetoothScanConnectPermission(it,
                object : PermissionManager.OnRequestPermissionCallback {
                    override fun onGranted(all: Boolean) {
                        // The enable-Bluetooth request is sent only when every requested
                        // permission was granted; otherwise the permission warning dialog is
                        // shown. Its request code 1010 is the same one openPhoneLocation uses, so
                        // both results reach the activity under one code.
                        if (all) {
                            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            it.startActivityForResult(intent, 1010)
                        } else {
                            // 没有开启蓝牙权限，弹窗提示用户开启
                            PermissionManager.showWarnUserPermissionNullBluetoothDialog(it, null)
                        }
                    }
                })
        }
    }

    /**
     * 打开手机位置
     */
    fun openPhoneLocation(activity: Activity?) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        activity?.startActivityForResult(intent, 1010)
    }

    //endregion

    //region 检查手机情况

    /**
     * 蓝牙是否打开
     */
    fun isBlueEnable() = BluetoothAdapter.getDefaultAdapter().isEnabled

    /**
     * 位置是否打开（一些定位权限也是依赖位置，所以需要定位权限打开的情况也要判定位置）
     */
    fun isLocationEnabled(): Boolean {
        // Location counts as on when either the GPS or the network provider is enabled.
        application?.applicationContext?.let {
            val locationManager = it.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }
        return true
    }

    /**
     * 当前版本是否需要检测位置
     */
    fun isNeedCheckLocation() = Build.VERSION.SDK_INT < Build.VERSION_CODES.S

    /**
     * 手机是否打开网络
     */
    @SuppressLint("MissingPermission", "ObsoleteSdkInt")
    fun isNetworkAvailable(context: Context?): Boolean {
        return NetworkTypeUtils.hasNetwork(context)
    }

    //endregion

    //region 关于字符串判定与改变

    /**
     * 要是email格式，才能发送
     */
    fun isEmailValid(email: String): Boolean {
        return email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$".toRegex())
    }

    /**
     * 电话号码校验 (简单示例，可能需要针对不同国家和地区调整)
     */
    fun isPhoneNumber(phoneNumber: String): Boolean {
        // Accepts exactly 11 digits beginning with 1; spaces, dashes or a leading + make it fail.
        val phoneRegex = "^1[0-9]{10}$" // 以1开头的11位数字
        return phoneNumber.matches(phoneRegex.toRegex())
    }

    /**
     * 密码校验
     */
    fun isPasswordValid(input: String): Boolean {
        // Only the length matters: any eight characters, spaces included, pass.
        return input.isNotEmpty() && input.length >= 8
    }

    /**
     * 要是 0-9 字符串，才能发送
     */
    fun isNumericIntegerOnly(number: String?): Boolean {
        // The anchored pattern requires every character to be a digit. Signs, decimal points,
        // empty and null input all fail, so "-3" is rejected.
        return "^\\d+$".toRegex().containsMatchIn(if (TextUtils.isEmpty(number)) "" else number.toString())
    }

    /**
     * 要是数字（整数，小数），才能发送
     */
    fun isNumericOrDecimal(number: String?): Boolean {
        // The whole string must match an optional sign and end in a digit: "-1", "+2.5" and ".5"
        // pass, while "5.", "1e3" and "" fail.
        return (if (TextUtils.isEmpty(number)) "" else number.toString()).matches("[-+]?[0-9]*\\.?[0-9]+".toRegex())
    }

    /**
     * 隐藏邮箱用户名中前 beginShowLength 个字母之后的部分，如 abc********@domain
     * 用户名长度不超过 beginShowLength 时，只显示 ********@domain
     * @param beginShowLength 邮箱前面显示几个字母
     * @param endShowLength 暂未使用
     * @param placeholder 隐藏替换的字符串
     */
    fun hideEmailWithPlaceholder(
        email: String,
        beginShowLength: Int = 3,
        endShowLength: Int = 3,
        placeholder: String = "********"
    ): String {
        if (!email.isBlank()) {
            // 拆分成两部分：用户名和域名
            val parts = email.split("@")
            // "a@b@c" splits into three parts and an address without @ gives one part; both return
            // only the placeholder.
            if (parts.size != 2) {
                // 不是标准邮箱，直接返回
                return placeholder
            }
            val username = parts[0]
            val domain = parts[1]

            return if (username.length <= beginShowLength) {
                // 用户名太短：直接显示 ********@domain
                placeholder + "@" + domain
            } else {
                return username.take(beginShowLength) + placeholder + "@" + domain
            }
        }
        return ""
    }

    /**
     * 去掉第一个小数点及其后面的部分，如 12.5 变成 12
     */
    fun removeTheDecimalPoint(info: String?): String {
        var values = ""
        if (!TextUtils.isEmpty(info) && info != null) {
            // Only a dot after the first character counts: "12.5" gives "12", while "12", ".5" and
            // null all give "".
            val newNumberIndex = info.indexOf('.')
            if (newNumberIndex > 0) {
                values = info.substring(0, newNumberIndex)
            }
        }
        return if (TextUtils.isEmpty(values)) "" else values
    }

    fun getValueFloatFromString(
        text: String?
    ): Float {
        // Null or non-numeric text such as "abc" or "5." gives 0f.
        return if (isNumericOrDecimal(text)) {
            text?.toFloat() ?: 0f
        } else {
            0f
        }
    }

    fun getValueIntFromString(
        text: String?
    ): Int {
        // Only unsigned digit strings are parsed; "-3" and "3.0" give 0. getValueLongFromString
        // follows the same rule.
        return if (isNumericIntegerOnly(text)) {
            text?.toInt() ?: 0
        } else {
            0
        }
    }

    fun getValueLongFromString(
        text: String?
    ): Long {
        return if (isNumericIntegerOnly(text)) {
            text?.toLong() ?: 0
        } else {
            0
        }
    }

    //endregion

    //region 改变或获取手机设置、弹窗设置

    /**
     * 发送启动app后台保活设置
     */
    fun startAPPBackgroundSetting(context: Context?) {
        // Asks the system to exempt this package from battery optimization through a package: URI.
        // A null context sends nothing.
        val intent = Intent()
        val packageName = context?.applicationContext?.packageName
        intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        intent.data = Uri.parse("package:$packageName")
        context?.startActivity(intent)
    }

    /**
     * 直接设置手机电量后台设置
     */
    fun startBatterySetting(context: Context?) {
        val intent = Intent()
        // Opens the general battery optimization list without targeting this app.
        intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
        context?.startActivity(intent)
    }

    /**
     * 启动手机设置
     */
    fun startSystemSetting(context: Context?) {
        val mIntent: Intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Opens this app's details page in system settings. The permission warning dialog also
        // opens it on confirm.
        mIntent.setData(Uri.fromParts("package", context?.packageName, null))
        context?.startActivity(mIntent)
    }

    /**
     * 设置APP主题
     * @param appCompatDelegate 0 跟随系统，1 白天，2 黑夜
     */
    fun changeAppNightMode(appCompatDelegate: Int) {
        // Values other than 0, 1 and 2 leave the current night mode unchanged.
        when (appCompatDelegate) {
            0 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }

            1 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }

            2 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
        }
    }

    /**
     * 判定APP的主题是否是黑夜
     */
    val isDarkModeEnabled: Boolean get() {
        // An explicit YES or NO answers directly. Follow-system and every other mode read the
        // night bits of the application's configuration, and both report false before
        // setApplication.
        return when (AppCompatDelegate.getDefaultNightMode()) {
            AppCompatDelegate.MODE_NIGHT_YES -> {
                true
            }

            AppCompatDelegate.MODE_NIGHT_NO -> {
                false
            }

            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> {
                // 获取系统夜间模式的状态检查：通过读取 Configuration 对象的 uiMode 标志位，判断设备是否处于深色模式。即使用户没有设置该 app 使用深色模式，系统的深色模式，还是会影响到 app 的配置。所以要检查系统的深色模式。
                application?.let {
                    (it.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                } == true
            }

            else -> {
                application?.let {
                    (it.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                } == true
            }
        }
    }

    /**
     * 根据文本方向调整EditText的布局，以支持从右到左（RTL）的语言。
     */
    fun changeEditRTLStart(isRtl: Boolean, editText: EditText) {
        // When isRtl is false the EditText is not touched, so a gravity set earlier stays.
        // changeEditRTLEnd behaves the same way.
        if (isRtl) {
            editText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            editText.textDirection = View.TEXT_DIRECTION_RTL;
        }
    }

    /**
     * 根据文本方向调整EditText的布局，以支持从右到左（RTL）的语言。
     */
    fun changeEditRTLEnd(isRtl: Boolean, editText: EditText) {
        if (isRtl) {
            editText.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            editText.textDirection = View.TEXT_DIRECTION_RTL;
        }
    }

    /**
     * 获取APP语言是否是从右到左（RTL）的语言
     */
    fun isAppLocaleRTL(): Boolean {
        // Reads the process default Locale, not the language saved in CommonCacheManager.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

    //endregion

    //region 手机震动

    /**
     * 手机震动
     */
    @SuppressLint("ServiceCast", "WrongConstant")
    @RequiresPermission(value = "android.permission.VIBRATE")
    fun phoneVibrator() {
        // The pattern has no delay, then three 1000 ms pulses separated by 500 ms pauses. The
        // repeat index -1 plays it once.
        val pattern = longArrayOf(0, 1000, 500, 1000, 500, 1000) // 模式：立即开始，震动1000ms，暂停500ms
        // From Android S the vibrator comes from VibratorManager, and earlier versions use the
        // Vibrator service. Both paths skip devices without a vibrator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager =
                application?.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            val vibrator = vibratorManager.defaultVibrator

            if (vibrator.hasVibrator()) {
                // 创建振动效果
                val effect = VibrationEffect.createWaveform(pattern, -1) // -1表示不循环
                vibrator.vibrate(effect) // 开始震动
            }
        } else {
            // 获取Vibrator服务
            val vibrator = application?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            // 检查设备是否支持震动
            if (vibrator.hasVibrator()) {
                // 创建振动效果
                val effect = VibrationEffect.createWaveform(pattern, -1) // -1表示不循环
                vibrator.vibrate(effect) // 开始震动
            }
        }
    }

    //endregion

    //region app界面跳转

    /**
     * 发送广播
     */
    fun sendBroadcast(action: String) {
        application?.sendBroadcast(Intent(action))
    }

    /**
     * 发送广播
     */
    fun sendBroadcast(intent: Intent) {
        application?.sendBroadcast(intent)
    }

    /**
     * 发送更新控件广播
     * Addressed to the app's own package: the widget providers are manifest receivers, which an
     * implicit broadcast doesn't reach.
     */
    fun sendUpdateAppWidgetBroadcast() {
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        intent.setPackage(application?.packageName)
        // An empty Bundle is attached under the "bundle" key, so receivers that read that key get
        // a non-null value.
        intent.putExtra("bundle", Bundle())
        application?.sendBroadcast(intent)
    }

    /**
     * 显示打开位置弹窗
     */
    fun showOpenLocationDialog(activity: Activity?) {
        activity?.let {
            // Whatever prompt this object is showing is closed first, because all three prompts
            // share dialogCommon.
            dialogCommon?.dismiss()
            dialogCommon = CommDialog(it)
            dialogCommon?.setMessage(it.getString(R.string.hint_message_location_needs_open))
            dialogCommon?.setOnSelectListener(object : OnSelectListener {
                override fun onConfirm() {
                    super.onConfirm()
                    // Confirming opens location settings for a result, using request code 1010.
                    openPhoneLocation(it)
                }
            })
            dialogCommon?.show()
        }
    }

    /**
     * 隐藏打开位置弹窗
     */
    fun hideOpenLocationDialog() {
        // Dismisses whichever prompt is current, not only the location one, because the slot is
        // shared; hideOpenBluetoothDialog does the same.
        dialogCommon?.dismiss()
    }

    /**
     * 显示打开蓝牙弹窗
     */
    fun showOpenBluetoothDialog(context: Activity) {
        dialogCommon?.dismiss()
        dialogCommon = CommDialog(context)
        dialogCommon?.setMessage(context.getString(R.string.hint_message_bluetooth_needs_open))
        dialogCommon?.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                super.onConfirm()
                // Confirming goes through openPhoneBluetooth, so the permission request runs
                // before the enable request.
                openPhoneBluetooth(context)
            }
        })
        dialogCommon?.show()
    }

    /**
     * 隐藏打开蓝牙弹窗
     */
    fun hideOpenBluetoothDialog() {
        dialogCommon?.dismiss()
    }

    /**
     * Shows the message for a string resource id and forwards cancel and confirm to the optional
     * listener. On confirm the listener runs first, then this app's settings page opens.
     */
    fun showWarnUserPermissionNullDialog(
        context: Context?,
        message: Int,
        listener: OnSelectListener?
    ) {
        dialogCommon?.dismiss()
        dialogCommon = CommDialog(context)
        dialogCommon?.setMessage(context?.getString(message))
        dialogCommon?.setOnSelectListener(object : OnSelectListener {
            override fun onCancel() {
                super.onCancel()
                listener?.onCancel()
            }

            override fun onConfirm() {
                super.onConfirm()
                listener?.onConfirm()
                startSystemSetting(context)
            }
        })
        dialogCommon?.show()
    }

    /**
     * 显示最大的照片
     */
    fun openPhotoSeeMax(photoPath: String?, context: Context?) {
        val intent = Intent(context, SeePhotoActivity::class.java)
        // The path is passed under the "url" extra, the same key that openWebView uses.
        intent.putExtra("url", photoPath)
        context?.startActivity(intent)
    }

    /**
     * 打开网页界面
     */
    fun openWebView(url: String?, context: Context?, titleName: String = "") {
        val intent = Intent(context, WebActivity::class.java).also {
            // The blood sugar unit from cached user info is appended as a query parameter, joined
            // with & when the URL already contains ?: "a?b=1" becomes "a?b=1&bs_unit=…" and "a"
            // becomes "a?bs_unit=…".
            it.putExtra("url", "$url${if (url?.contains('?') == true) "&" else "?"}bs_unit=${CommonCacheManager.getUserInfoValue().bs_unit}")//拼接血糖单位
            it.putExtra("titleName", titleName)
        }
        context?.startActivity(intent)
    }

    /**
     * 直接打开界面
     */
    fun startActivity(context: Context?, activity: Class<*>) {
        if (context == null)
            return
        // NEW_TASK is always added, so the call works from an application context as well as from
        // an activity.
        context.startActivity(Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Opens screen T. */
    inline fun <reified T : Activity> startActivity(context: Context?) = startActivity(context, T::class.java)

    /**
     * 直接打开界面
     */
    fun startActivity(context: Context?, intent: Intent?) {
        if (context == null || intent == null)
            return
        // The flag is added to the caller's own Intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    //endregion

    //region 界面相关改变

    /**
     * dp 转 px
     */
    fun dpToPx(dp: Float, context: Context): Float {
        val scale = context.resources.displayMetrics.density
        // The added 0.5 lets a caller that truncates to Int round to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0.
        return dp * scale + 0.5f
    }

    /**
     * px 转 dp
     */
    fun pxToDp(context: Context, pxValue: Int): Int {
        val scale: Float = context.resources.getDisplayMetrics().density
        // Truncates toward zero: 100 px at density 3 gives 33.
        return (pxValue / scale).toInt()
    }

    /**
     * sp 转 px
     */
    fun spToPx(sp: Float, context: Context): Float {
        // scaledDensity includes the user's font scale, so the result follows the system text
        // size.
        return sp * context.resources.displayMetrics.scaledDensity
    }

    /**
     * 把用“,”隔开的路径字符串（例如照片、视频等）转成列表
     */
    fun getPhotoFromString(fullPath: String?): List<String> {
        val photoList = mutableListOf<String>()
        if (fullPath != null && fullPath.isNotEmpty()) {
            // Splits on every comma without trimming: "a,,b" gives "a", "" and "b". Null or empty
            // input gives an empty list.
            photoList.addAll(fullPath.split(",").toMutableList())
        }
        return photoList
    }

    /**
     * 获取屏幕高度
     */
    fun getScreenHeight(context: Context): Int {
        val w = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metric: DisplayMetrics = DisplayMetrics()
        // The metrics come from the default display of the WindowManager.
        w.defaultDisplay.getMetrics(metric)
        return metric.heightPixels // 屏幕高度（像素）
    }


    /**
     * 获取状态栏高度
     */
    @SuppressLint("InternalInsetResource")
    fun getStatusBarHeight(context: Context?): Int {
        if (context != null) {
            val resourceId: Int =
                context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                context.resources.getDimensionPixelSize(resourceId)
            } else {
                0
            }
        }
        return 0
    }

    /**
     * 设置部分字符串加大
     */
    fun setTextDifferentSize(
        originalText: String,
        targetText: String,
        size: Int,
        isIncludeAll: Boolean = true
    ): SpannableString {
        val spannableString = SpannableString(originalText)
        if (targetText.isEmpty()) {
            return spannableString
        }

        // A size of zero or less returns the text unstyled. The size is in dp because the span's
        // dip flag is true.
        if (size > 0) {
            var start = originalText.indexOf(targetText)
            val diff = targetText.length
            while (start != -1) {
                val end = start + diff
                if (end <= originalText.length) {
                    spannableString.setSpan(
                        AbsoluteSizeSpan(size, true),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                if (isIncludeAll) {
                    // The search resumes at the end of the last match, so matches never overlap:
                    // target "aa" in "aaa" styles only the first two characters. With isIncludeAll
                    // false, only the first match is styled.
                    start = originalText.indexOf(targetText, end)
                } else {
                    break
                }
            }
        }

        return spannableString
    }

    /**
     * 设置部分字符串加粗
     */
    fun setTextDifferentBold(
        originalText: String,
        targetText: String,
        isIncludeAll: Boolean = true
    ): SpannableString {
        val spannableString = SpannableString(originalText)
        if (targetText.isEmpty()) {
            return spannableString
        }

        var start = originalText.indexOf(targetText)
        val diff = targetText.length
        while (start != -1) {
            val end = start + diff
            if (end <= originalText.length) {
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (isIncludeAll) {
                // The same non-overlapping search as in setTextDifferentSize, ending after the
                // first match when isIncludeAll is false.
                start = originalText.indexOf(targetText, end)
            } else {
                break
            }
        }

        return spannableString
    }


    /**
     * 设置部分字符串可点击事件
     */
    fun setTextDifferentColor(
        tvClickable: TextView,
        originalText: String,
        targetText: String,
        clickableColor: Int,
        onClick: (String) -> Unit
    ) {
        val spannableString = SpannableString(originalText)
        // An empty target returns before the TextView is touched, so its text, movement method and
        // highlight stay as they were.
        if (targetText.isEmpty()) {
            return
        }

        var start = originalText.indexOf(targetText)
        val diff = targetText.length
        while (start != -1) {
            val end = start + diff
            if (end <= originalText.length) {
                spannableString.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(view: View) {
                            // Each span passes the target text to onClick, so one handler serves
                            // every occurrence.
                            onClick.invoke(targetText)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.isUnderlineText = false
                            ds.color = clickableColor
                        }
                    },
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            start = originalText.indexOf(targetText, end)
        }
        // LinkMovementMethod lets the ClickableSpans receive taps. The fully transparent highlight
        // stops a tapped span from being shaded.
        tvClickable.movementMethod = LinkMovementMethod.getInstance()
        tvClickable.highlightColor = Color.parseColor("#00ffffff")
        tvClickable.text = spannableString
    }

    /**
     * 设置部分字符串可点击事件
     */
    fun setTextDifferentColor(
        tvClickable: TextView,
        originalText: String,
        targetTexts: Array<String>,
        clickableColor: Int,
        onClick: (String) -> Unit
    ) {
        setTextDifferentColor(tvClickable, originalText, targetTexts.toList(), clickableColor, onClick)
    }

    /**
     * 设置部分字符串可点击事件
     */
    fun setTextDifferentColor(
        tvClickable: TextView,
        originalText: String,
        targetTexts: List<String>,
        clickableColor: Int,
        onClick: (String) -> Unit
    ) {
        val spannableString = SpannableString(originalText)
        // Unlike the single-target version, only the first occurrence of each target becomes
        // clickable. Empty targets are skipped, and the TextView is updated even when no target
        // matched.
        targetTexts.forEach { clickableText ->
            if (clickableText.isNotEmpty()) {
                val start = originalText.indexOf(clickableText)
                if (start != -1) {
                    val diff = clickableText.length
                    val end = start + diff
                    if (end <= originalText.length) {
                        spannableString.setSpan(
                            object : ClickableSpan() {
                                override fun onClick(view: View) {
                                    onClick.invoke(clickableText)
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.isUnderlineText = false
                                    ds.color = clickableColor
                                }
                            },
                            start,
                            end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
        }
        tvClickable.movementMethod = LinkMovementMethod.getInstance()
        tvClickable.highlightColor = Color.parseColor("#00ffffff")
        tvClickable.text = spannableString
    }

    //endregion

    //region 其它

    /**
     * MD5处理
     */
    fun getMD5(s: String): String {
        var str = ""
        // The text is hashed as its UTF-8 bytes, the default charset of Kotlin's toByteArray.
        val bsRet = MD5(s.toByteArray())
        for (i in bsRet.indices) {
            // Each digest byte becomes two hex characters, so a successful MD5 yields 32
            // characters in lowercase.
            str = str.plus(byteToHex(bsRet[i], 2))
        }

        str = str.lowercase(Locale.getDefault())
        if (TextUtils.isEmpty(str)) str = ""

        return str
    }

    private fun MD5(bytes: ByteArray): ByteArray {
        var md5: MessageDigest? = null
        try {
            // If MD5 is unavailable, the digest is empty and getMD5 returns "".
            md5 = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return md5?.run {
            update(bytes)
            return@run digest()
        } ?: kotlin.run {
            ByteArray(0)
        }
    }


    private fun byteToHex(byte: Byte, length: Int): String {
        // Masking with 0xff first maps a negative byte into 0..255, so -1 becomes "ff". The value
        // 10 becomes "a" and is padded to "0a".
        var str = Integer.toHexString(0xff and byte.toInt())
        if (str.length < length) {
            for (i in 0 until length - str.length) {
                str = "0" + str
            }
        }
        return str
    }

    //endregion

}
