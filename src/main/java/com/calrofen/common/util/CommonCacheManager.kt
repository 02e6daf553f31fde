/*
 * Keeps the app's persisted settings and session data in MMKV key-value storage, with typed
 * getters and setters that all go through the generic encode/decode helpers. Structured values
 * (user, friend user, device, latest reading, follow list) are stored as Gson JSON strings and
 * read back with "{}" as the default. Some values are mirrored in private in-memory fields that
 * loadConfig refreshes from storage. The setters for those values call loadConfig after writing,
 * and their getters either load lazily when the field is null or return the field as it stands.
 * Several keys get a suffix (user id, device id, sensor serial, alert type), so each owner has its
 * own entry.
 */
package com.calrofen.common.util

import android.content.Context
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.CountryInfoEntity
import com.calrofen.common.entity.DeviceEntity
import com.calrofen.common.entity.FollowInfoEntity
import com.calrofen.common.entity.UserEntity
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.util.Locale

object CommonCacheManager {
    /**
     * A single listener that runs after every setBloodSugarNew call. The default does nothing, and
     * each setOnCheckBloodSugarWarn call replaces the previous listener rather than adding one.
     */
    private var onCheckBloodSugarWarn: () -> Unit = {}

    fun setOnCheckBloodSugarWarn(click: () -> Unit) {
        this.onCheckBloodSugarWarn = click
    }

    //存储用户信息的key
    private const val userInfo = "userInfo"

    //存储用户信息的(好友)key
    private const val userInfoFriend = "userInfoFriend"

    //存储App当前使用语言的key
    private const val appLanguage = "appLanguage"
    /**
     * In-memory copy of the chosen language code; an empty value makes getAppLanguage resolve the
     * code again.
     */
    private var appLanguageCode = ""

    //存储App当前主题模式的key
    private const val appNightModeType = "appNightModeType"

    //存储App当前系统语言编码的key
    private const val appCountryCode = "appCountryCode"

    //存储App默认地区的key
    private const val appCountryName = "appCountryName"

    //存储App当前地区血糖单位的key
    private const val appCountryUnit = "appCountryUnit"

    //存储配置App请求地址的key
    private const val appBaseUrl = "appBaseUrl"

    //存储App字号大小的key
    private const val appFontSizeLarge = "appFontSizeLarge"

    //存储当前App打开首页对应的fragment标签的key
    private const val homeFragmentIndex = "homeFragmentIndex"

    //存储当前App打开数据图表对应的fragment标签的key
    private const val dataFragmentIndex = "dataFragmentIndex"

    //存储当前App所有界面关注设备的信息的key
    private const val deviceInfo = "deviceInfo"

    //存储上一次提醒的设备温度失常的key
    private const val deviceTempAbnormal = "deviceTempAbnormal"

    //存储传感器血糖过快（上升或下降）标是的key
    private const val deviceGlucoseChangeTooFast = "deviceGlucoseChangeTooFast"

    //存储血糖传感器即将失效标识的key
    private const val deviceExpiringSoonWarn = "deviceExpiringSoonWarn"

    //存储唯一标识的key
    private const val appUUIDSingle = "appUUIDSingle"

    //存储用户最新血糖的ID的key
    private const val bloodSugarMaxId = "bloodSugarMaxId"

    //存储用户最新血糖的key
    private const val bloodSugarNew = "bloodSugarNew"

    //存储血糖告警提醒开关的key
    private const val bloodSugarWarnSwitch = "bloodSugarWarnSwitch"

    //存储血糖告警提醒类型的key
    private const val bloodSugarWarnAlertType = "bloodSugarWarnUrgentLowAlertType"

    //存储告警时间段内免打扰提醒开关的key
    private const val bloodSugarNotDisturbSwitch = "bloodSugarNotDisturbSwitch"

    //存储告警时间段内免打扰提醒开始时间的key
    private const val bloodSugarNotDisturbTimeStart = "bloodSugarNotDisturbTimeStart"

    //存储告警时间段内免打扰提醒结束时间的key
    private const val bloodSugarNotDisturbTimeEnd = "bloodSugarNotDisturbTimeEnd"

    //存储血糖告警提醒免打扰时间戳的key
    private const val bloodSugarWarnUnDisturbTime = "bloodSugarWarnUnDisturbTime"

    //存储血糖告警提醒声音效果的key
    private const val bloodSugarWarnSound = "bloodSugarWarnLowSound"

    //存储血糖设备信号丢失时间间隔的key
    private const val bloodSugarWarnSignalLossValue = "bloodSugarWarnSignalLossValue"

    //存储血糖设备上一次信号丢失时间的key
    private const val lastWarningSignalLossTime = "lastWarningSignalLossTime"

    //存储本地存储血糖设备地址(用于蓝牙连接)key
    private const val deviceAddress = "deviceAddress"

    //存储是否提醒用户查看隐私政策的key
    private const val remindUserPrivacy = "remindUserPrivacy"

    //存储用户关注标签的key
    private const val isUserFollowTag = "isUserFollowTag"

    //存储App当前设置的使用条例的key
    private const val userTermsOfUse = "userTermsOfUse"

    //存储App当前设置的隐私政策的key
    private const val userPrivacyNotice = "userPrivacyNotice"

    //存储上一次提醒通知时间的key
    private const val lastWarningNotifyTime = "lastWarningNotifyTime"

    //存储App当前关注的用户列表的key
    private const val followListInfo = "followListInfo"

    //保存血糖单位状态
    private var isBloodSugarUnitNormalValue = false

    //保存字体大小
    private var isAppFontSizeLargeValue = false

    //保存用户信息
    private var userInfoValue: UserEntity? = null

    //保存用户信息(好友)
    private var userInfoFriendValue: UserEntity? = null

    //保存设备信息
    private var deviceInfoValue: DeviceEntity? = null

    //保存用户关注标签
    private var isUserFollowTagValue: Boolean = false

    //保存最新血糖
    private var bloodSugarNewValue: BloodSugarEntity? = null

    //保存血糖告警提醒免打扰时间戳
    private var bloodSugarWarnUnDisturbTimeValue = 0L

    //是否已选择语言
    fun checkAppLanguageSet(): Boolean {
        // Only a code saved through setAppLanguage counts here; a code that getAppLanguage derives
        // from the system locale stays in memory and leaves this false.
        return getStringValue(appLanguage, "").isNotEmpty()
    }

    //检查是否已绑定血糖传感器设备
    fun checkUnBindDevice(): Boolean {
        // Treats a device id of 0 as no sensor bound; reading the device may trigger loadConfig.
        return getDeviceInfo().id == 0
    }

    //初始化MMKV数据
    fun initSDK(context: Context) {
        // Call once before any other method here, since every read and write goes through the
        // default MMKV instance.
        MMKV.initialize(context)
    }

    //获取MMKV管理的对象
    fun getMMKV(): MMKV? {
        return MMKV.defaultMMKV()
    }

    //存储boolean类型数据
    fun setBooleanValue(key: String, value: Boolean) {
        getMMKV()?.encode(key, value)
    }

    //获取boolean类型数据
    fun getBooleanValue(key: String, defaultValue: Boolean): Boolean {
        // If no MMKV instance is returned, the result is false whatever defaultValue is; the
        // string, int, float and long readers likewise return an empty string, 0, 0F and 0 in that
        // case.
        return getMMKV()?.decodeBool(key, defaultValue) ?: false
    }

    //存储字符串类型数据
    fun setStringValue(key: String, value: String) {
        getMMKV()?.encode(key, value)
    }

    //获取字符串类型数据
    fun getStringValue(key: String, defValue: String): String {
        return getMMKV()?.decodeString(key, defValue) ?: ""
    }

    //存储int类型数据
    fun setIntValue(key: String, value: Int) {
        getMMKV()?.encode(key, value)
    }

    //获取int类型数据
    fun getIntValue(key: String, defaultValue: Int): Int {
        return getMMKV()?.decodeInt(key, defaultValue) ?: 0
    }

    //存储float类型数据
    fun setFloatValue(key: String, value: Float) {
        getMMKV()?.encode(key, value)
    }

    //获取float类型数据
    fun getFloatValue(key: String, defaultValue: Float): Float {
        return getMMKV()?.decodeFloat(key, defaultValue) ?: 0F
    }

    //存储Long类型数据
    fun setLongValue(key: String, value: Long?) {
        // Precondition: value must not be null, because it is unwrapped with !! before encoding.
        getMMKV()?.encode(key, value!!)
    }

    //获取Long类型数据
    fun getLongValue(key: String, defaultValue: Long): Long {
        return getMMKV()?.decodeLong(key, defaultValue) ?: 0
    }

    //设置App系统的语言编码
    fun setAppLanguage(value: String) {
        appLanguageCode = value
        // Updates the memory copy and storage together, so both getAppLanguage and
        // checkAppLanguageSet see the choice.
        setStringValue(appLanguage, value)
    }

    //最后重置App系统的语言编码
    fun resetAppLanguage() {
        // Clears only the memory copy; the stored code stays, so the next getAppLanguage call
        // reads it back from MMKV.
        appLanguageCode = ""
    }

    //获取App当前系统的语言编码
    fun getAppLanguage(context: Context): String {
        // Resolution order is memory copy, then stored choice, then the first system locale, then
        // "en".
        if (appLanguageCode.isEmpty()) {
            appLanguageCode = getStringValue(appLanguage, "")
        }
        if (appLanguageCode.isEmpty()) {
            val locale = context.resources.configuration.locales[0]
            // A locale-derived code is cached in memory only and is never written to storage.
            appLanguageCode = locale.language
            //App中中文支持繁体中文和简体中文（在App中tw和hk都归基类到繁体中文）
            if (appLanguageCode == "zh") {
                // Only country CN maps to "zh-CN"; every other Chinese locale, e.g. zh_HK or
                // zh_TW, becomes "zh-TW".
                appLanguageCode = when (locale.country.uppercase()) {
                    "CN" -> {
                        "zh-CN"
                    }

                    else -> {
                        "zh-TW"
                    }
                }
            }
        }
        // Reached only when the locale reports an empty language.
        if (appLanguageCode.isEmpty()) {
            appLanguageCode = "en"
        }
        return appLanguageCode
    }

    //获取App当前系统的语言
    fun getAppLanguageType(): String {
        val context = CommonUtil.getAppLangContext()
        // Reads the resource string through the language-specific context; when CommonUtil has no
        // such context, the fixed "3" is returned.
        return context?.let {
            context.getString(R.string.common_language)
        } ?: kotlin.run {
            "3"
        }
    }

    //设置App当前地区的语言编码
    fun setAppCountryCode(value: String) {
        setStringValue(appCountryCode, value)
    }

    //获取App当前地区的语言编码
    fun getAppCountryCode(): String {
        return getStringValue(appCountryCode, "")
    }

    //设置App当前地区的名称
    private fun setAppCountryName(value: String) {
        setStringValue(appCountryName, value)
    }

    //获取App当前地区的名称
    fun getAppCountryName(): String {
        return getStringValue(appCountryName, "")
    }

    //设置App当前地区的单位
    private fun setAppCountryUnit(value: String) {
        setStringValue(appCountryUnit, value)
    }

    //获取App当前地区的单位
    fun getAppCountryUnit(): String {
        return getStringValue(appCountryUnit, "")
    }

    //设置App当前地区的服务器API地址
    private fun setAppBaseUrl(value: String) {
        setStringValue(appBaseUrl, value)
    }

    //获取App当前地区的服务器API地址
    fun getAppBaseUrl(): String {
        return getStringValue(appBaseUrl, "")
    }

    //设置App当前地区的使用条例
    private fun setUserTermsOfUse(value: String) {
        setStringValue(userTermsOfUse, value)
    }

    //获取App当前地区的使用条例
    fun getUserTermsOfUse(): String {
        return getStringValue(userTermsOfUse, "")
    }

    //设置App当前地区的隐私政策
    private fun setUserPrivacyNotice(value: String) {
        setStringValue(userPrivacyNotice, value)
    }

    //获取App当前地区的隐私政策
    fun getUserPrivacyNotice(): String {
        return getStringValue(userPrivacyNotice, "")
    }

    //更新App当前地区的服务器API地址和语言编码
    fun updateAppCountryInfo(entity: CountryInfoEntity) {
        // Writes the six country fields straight to storage without calling loadConfig; none of
        // them has an in-memory copy, so their getters see the new values at once.
        setAppBaseUrl(entity.api_url)
        setAppCountryName(entity.language_name)
        setAppCountryUnit(entity.unit)
        setAppCountryCode(entity.code)
        setUserTermsOfUse(entity.term)
        setUserPrivacyNotice(entity.privacy)
    }

    //保存本地存储当前血糖设备地址（用于蓝牙连接）
    fun setBluetoothDeviceAddress(address: String) {
        setStringValue(deviceAddress, address)
    }

    //获取本地存储当前血糖设备地址（用于蓝牙连接）
    fun getBluetoothDeviceAddress(): String {
        return getStringValue(deviceAddress, "")
    }

    //存储App当前主题模式
    fun setAppNightModeType(value: Int) {
        setIntValue(appNightModeType, value)
    }

    //获取App当前主题模式
    fun getAppNightModeType(): Int {
        return getIntValue(appNightModeType, 0)
    }

    //设置App字号大小
    fun setAppFontSizeLarge(value: Boolean) {
        setBooleanValue(appFontSizeLarge, value)
        // Updates the memory copy as well, because isAppFontSizeLarge returns that field without
        // reading storage.
        isAppFontSizeLargeValue = value
    }

    //获取App字号大小
    fun isAppFontSizeLarge(): Boolean {
        // Returns false until setAppFontSizeLarge or some call that runs loadConfig has filled the
        // field, even if storage holds true.
        return isAppFontSizeLargeValue
    }

    //获取最新缓存App字号大小
    private fun getAppFontSizeLarge(): Boolean {
        return getBooleanValue(appFontSizeLarge, false)
    }

    //设置血糖最大ID
    fun setBloodSugarMaxId(id: String) {
        // The key ends with the current user id, e.g. user 42 uses "bloodSugarMaxId42", so each
        // account keeps its own value; reading the id may trigger loadConfig.
        setStringValue(bloodSugarMaxId + getUserId(), id)
    }

    //获取血糖最大ID
    fun getBloodSugarMaxId(): String {
        // Defaults to "0" when this user has no stored id yet.
        return getStringValue(bloodSugarMaxId + getUserId(), "0")
    }

    //设置最新的血糖
    fun setBloodSugarNew(value: BloodSugarEntity?) {
        if (value != null) {
            // Readings are stored per device id, so each device keeps its own latest reading.
            setStringValue(bloodSugarNew + getDeviceInfo().id, Gson().toJson(value))
        } else {
            // A null reading stores "{}", which reads back as an empty BloodSugarEntity rather
            // than null.
            setStringValue(bloodSugarNew + getDeviceInfo().id, "{}")
        }
        // The cache is reloaded before the listener and the widget broadcast run, so both see the
        // new reading through getBloodSugarNew.
        loadConfig()
        onCheckBloodSugarWarn.invoke()
        CommonUtil.sendUpdateAppWidgetBroadcast()
    }

    //获取最新缓存血糖缓存数据
    private fun getBloodSugarNewFromCache(): BloodSugarEntity {
        val data = getStringValue(bloodSugarNew + getDeviceInfo().id, "{}")
        // Falls back to a new entity if Gson returns null.
        return Gson().fromJson(data, BloodSugarEntity::class.java) ?: BloodSugarEntity()
    }

    //获取最新缓存血糖
    fun getBloodSugarNew(): BloodSugarEntity {
        // Loads lazily on first use; after that, the field changes only when some call runs
        // loadConfig.
        if (bloodSugarNewValue == null) {
            loadConfig()
        }
        return bloodSugarNewValue ?: BloodSugarEntity()
    }

    //设置当前传感器血糖设备
    fun setDeviceInfo(value: DeviceEntity?) {
        if (value != null) {
            setStringValue(deviceInfo, Gson().toJson(value))
        }
        if (value == null) {
            // Clearing stores an empty entity's JSON rather than removing the key, then clears the
            // reading. The cache has not been reloaded at that point, so the reading key uses the
            // previously cached device id when one is cached.
            setStringValue(deviceInfo, Gson().toJson(DeviceEntity()))
            //同时清空血糖记录
            setBloodSugarNew(null)
        }
        // Reloads after both writes so that deviceInfoValue and bloodSugarNewValue match storage.
        loadConfig()
    }

    //获取当前传感器血糖设备
    fun getDeviceInfo(): DeviceEntity {
        // This does not recurse endlessly: loadConfig sets deviceInfoValue before reading the
        // latest reading, and that read calls back into this method.
        if (deviceInfoValue == null) {
            loadConfig()
        }
        return deviceInfoValue ?: DeviceEntity()
    }

    //获取最新缓存设备信息
    private fun getDeviceFromCache(): DeviceEntity {
        val data = getStringValue(deviceInfo, "{}")
        return Gson().fromJson(data, DeviceEntity::class.java) ?: DeviceEntity()
    }

    //设置当前传感器血糖设备温度失常标记
    fun setDeviceTempAbnormal(value: Long) {
        setLongValue(deviceTempAbnormal, value)
    }

    //获取当前传感器血糖设备温度失常标记
    fun getDeviceTempAbnormal(): Long {
        return getLongValue(deviceTempAbnormal, 0)
    }

    //设置当前传感器血糖设备是否标记血糖上升或下降太快
    fun setDeviceGlucoseChangeTooFast(value: Boolean) {
        // Keyed by the sensor serial number, so a newly bound sensor starts with the flag unset
        // (false).
        setBooleanValue(deviceGlucoseChangeTooFast + getDeviceInfo().sn, value)
    }

    //获取当前传感器血糖设备是否标记血糖上升或下降太快
    fun getDeviceGlucoseChangeTooFast(): Boolean {
        return getBooleanValue(deviceGlucoseChangeTooFast + getDeviceInfo().sn, false)
    }

    //设置当前传感器血糖设备是否标记即将失效
    fun setDeviceExpiringSoonWarn(value: Int) {
        // The argument becomes part of the key and the stored value is always true; no method here
        // sets it back to false.
        setBooleanValue(deviceExpiringSoonWarn + value, true)
    }

    //获取当前传感器血糖设备是否标记即将失效
    fun isDeviceExpiringSoonWarn(value: Int): Boolean {
        return getBooleanValue(deviceExpiringSoonWarn + value, false)
    }

    //设置App当前系统的唯一标识
    fun setAppUUIDSingle(value: String) {
        setStringValue(appUUIDSingle, value)
    }

    //获取App当前系统的唯一标识
    fun getAppUUIDSingle(): String {
        return getStringValue(appUUIDSingle, "")
    }

    //获取token
    fun getAppToken(): String {
        // Empty when no user is stored or the stored user has no token.
        return getUserInfoValue().token ?: ""
    }

    //设置首页当前打开对应的fragment
    fun setHomeFragmentIndex(value: Int) {
        setIntValue(homeFragmentIndex, value)
    }

    //获取首页当前打开对应的fragment
    fun getHomeFragmentIndex(): Int {
        return getIntValue(homeFragmentIndex, 0)
    }

    //设置数据图表当前打开对应的fragment
    fun setDataFragmentIndex(value: Int) {
        setIntValue(dataFragmentIndex, value)
    }

    //获取数据图表当前打开对应的fragment
    fun getDataFragmentIndex(): Int {
        return getIntValue(dataFragmentIndex, 0)
    }

    //设置血糖告警提醒开关
    fun setBloodSugarWarnSwitch(type: Int, value: Boolean) {
        setBooleanValue(bloodSugarWarnSwitch + type, value)
    }

    //获取血糖告警提醒开关
    fun getBloodSugarWarnSwitch(type: Int): Boolean {
        // Urgent-low alerts always report as on, whatever is stored; other types default to on
        // until they are set.
        return if (CommonConstant.warnType.typeUrgentLow == type) {
            true
        } else {
            getBooleanValue(bloodSugarWarnSwitch + type, true)
        }
    }

    //设置血糖告警提醒类型
    fun setBloodSugarWarnAlertType(type: Int, value: Int) {
        setIntValue(bloodSugarWarnAlertType + type, value)
    }

    //获取血糖告警提醒类型
    fun getBloodSugarWarnAlertType(type: Int): Int {
        // Per-type key: type 2, for example, is stored under the key constant followed by "2".
        // Returns 0 when unset.
        return getIntValue(bloodSugarWarnAlertType + type, 0)
    }

    //是否开启告警时间段内免打扰提醒
    fun setBloodSugarNotDisturbSwitch(value: Boolean) {
        setBooleanValue(bloodSugarNotDisturbSwitch, value)
    }

    //是否开启告警时间段内免打扰提醒
    fun getBloodSugarNotDisturbSwitch(): Boolean {
        return getBooleanValue(bloodSugarNotDisturbSwitch, false)
    }

    //存储告警时间段内免打扰提醒开始时间
    fun setBloodSugarNotDisturbTimeStart(timeStart: String) {
        setStringValue(bloodSugarNotDisturbTimeStart, timeStart)
    }

    //获取告警时间段内免打扰提醒开始时间
    fun getBloodSugarNotDisturbTimeStart(): String {
        // With the defaults of 23:00 to 06:00, the window spans midnight.
        return getStringValue(bloodSugarNotDisturbTimeStart, "23:00")
    }

    //存储告警时间段内免打扰提醒结束时间
    fun setBloodSugarNotDisturbTimeEnd(timeStart: String) {
        setStringValue(bloodSugarNotDisturbTimeEnd, timeStart)
    }

    //获取告警时间段内免打扰提醒结束时间
    fun getBloodSugarNotDisturbTimeEnd(): String {
        return getStringValue(bloodSugarNotDisturbTimeEnd, "06:00")
    }

    //存储血糖告警提醒免打扰时间戳
    fun setBloodSugarWarnUnDisturbTime(value: Long) {
        setLongValue(bloodSugarWarnUnDisturbTime, value)
        // The reload is needed because getBloodSugarWarnUnDisturbTimeValue returns only the memory
        // copy.
        loadConfig()
    }

    //获取血糖告警提醒免打扰时间戳
    fun getBloodSugarWarnUnDisturbTimeValue(): Long {
        // Returns 0 until loadConfig has run at least once.
        return bloodSugarWarnUnDisturbTimeValue
    }

    //获取最新缓存血糖告警提醒免打扰时间戳
    private fun getBloodSugarWarnUnDisturbTime(): Long {
        return getLongValue(bloodSugarWarnUnDisturbTime, 0)
    }

    //存储血糖告警提醒声音设置
    fun setBloodSugarWarnSound(type: Int, sound: Int) {
        setIntValue(bloodSugarWarnSound + type, sound)
    }

    //获取血糖告警提醒声音设置
    fun getBloodSugarWarnSound(type: Int): Int {
        return getIntValue(bloodSugarWarnSound + type, 0)
    }

    //设置当前关注设备信号丢失时间
    fun setWarnSignalLossTimeInterval(value: Int) {
        setIntValue(bloodSugarWarnSignalLossValue, value)
    }

    //获取当前关注设备信号丢失时间
    fun getWarnSignalLossTimeInterval(): Int {
        // Defaults to 15 when unset.
        return getIntValue(bloodSugarWarnSignalLossValue, 15)
    }

    //设置上一次提醒信号丢失时间
    fun setLastWarningSignalLossTime(value: Long) {
        setLongValue(lastWarningSignalLossTime, value)
    }

    //获取上一次提醒信号丢失时间
    fun getLastWarningSignalLossTime(): Long {
        return getLongValue(lastWarningSignalLossTime, 0)
    }

    //设置上一次提醒通知的时间
    fun setLastWarningNotifyTime(value: Long) {
        setLongValue(lastWarningNotifyTime, value)
    }

    //获取上一次提醒通知的时间
    fun getLastWarningNotifyTime(): Long {
        return getLongValue(lastWarningNotifyTime, 0)
    }

    //设置是否提醒用户查看隐私政策
    fun setRemindUserPrivacy(value: Boolean) {
        setBooleanValue(remindUserPrivacy, value)
    }

    //是否提醒用户查看隐私政策
    fun getRemindUserPrivacy(): Boolean {
        return getBooleanValue(remindUserPrivacy, false)
    }

    //保存用户信息
    fun setUserInfo(userEntity: UserEntity) {
        setStringValue(userInfo, Gson().toJson(userEntity))
        // setDeviceInfo replaces the stored device with the user's device_info and clears the
        // reading when that is null. It has already reloaded the cache with the new user, and the
        // loadConfig call after it repeats that reload.
        setDeviceInfo(userEntity.device_info)
        loadConfig()
    }

    //获取用户信息
    fun getUserInfoValue(): UserEntity {
        if (userInfoValue == null) {
            // Lazy first load; the cached user is replaced whenever any setter triggers
            // loadConfig.
            loadConfig()
        }
        return userInfoValue ?: UserEntity()
    }

    //获取最新缓存用户信息
    private fun getUserInfo(): UserEntity {
        val data = getStringValue(userInfo, "{}")
        return Gson().fromJson(data, UserEntity::class.java) ?: UserEntity()
    }

    //保存用户信息(好友)
    fun setUserInfoFriend(userEntity: UserEntity) {
        setStringValue(userInfoFriend, Gson().toJson(userEntity))
        // Reloads so that getUserInfoFriendValue returns the new friend.
        loadConfig()
    }

    //获取用户信息(好友)
    fun getUserInfoFriendValue(): UserEntity {
        if (userInfoFriendValue == null) {
            loadConfig()
        }
        return userInfoFriendValue ?: UserEntity()
    }

    //获取最新缓存用户信息
    private fun getUserInfoFriend(): UserEntity {
        val data = getStringValue(userInfoFriend, "{}")
        return Gson().fromJson(data, UserEntity::class.java) ?: UserEntity()
    }

    //设置用户关注标签
    fun setUserFollowTag(value: Boolean) {
        setBooleanValue(isUserFollowTag, value)
        // The reload is needed because isUserFollowTag returns only the memory copy.
        loadConfig()
    }

    //获取用户关注标签
    fun isUserFollowTag(): Boolean {
        return isUserFollowTagValue
    }

    //获取最新缓存用户关注标签
    private fun getUserFollowTag(): Boolean {
        return getBooleanValue(isUserFollowTag, false)
    }

    //获取用户创建ID
    private fun getUserId(): Int {
        // Returns the id of the cached user, or of an empty UserEntity when none is stored.
        return getUserInfoValue().id
    }

    //设置App当前关注的列表
    fun setFollowListInfo(info: FollowInfoEntity?) {
        // A null info is written as the JSON "null", which Gson reads back as null, so
        // getFollowListInfo then returns a new FollowInfoEntity.
        setStringValue(followListInfo, Gson().toJson(info))
    }

    //获取App当前关注的列表
    fun getFollowListInfo(): FollowInfoEntity {
        val data = getStringValue(followListInfo, "{}")
        return Gson().fromJson(data, FollowInfoEntity::class.java) ?: FollowInfoEntity()
    }

    //加载用户配置到内存
    private fun loadConfig() {
        // The user is loaded first because the unit flag is derived from it.
        val info = getUserInfo()
        isBloodSugarUnitNormalValue = info.checkBloodSugarUnitNormal()
        userInfoValue = info
        userInfoFriendValue = getUserInfoFriend()
        // The device must load before the reading below, because the reading's key uses the device
        // id returned by getDeviceInfo.
        deviceInfoValue = getDeviceFromCache()
        isAppFontSizeLargeValue = getAppFontSizeLarge()
        isUserFollowTagValue = getUserFollowTag()
        bloodSugarNewValue = getBloodSugarNewFromCache()
        bloodSugarWarnUnDisturbTimeValue = getBloodSugarWarnUnDisturbTime()
        // Pushes the unit flag to CommonUtil last, after every field has been set.
        CommonUtil.setBloodSugarUnitNormal(isBloodSugarUnitNormalValue)
    }
}
