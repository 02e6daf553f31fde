/*
 * Builds the shared API service and the parameter map sent with requests. effectiveBaseUrl picks
 * the cached base URL when it is non-empty and the default otherwise. apiService, under a lock on
 * the class, points RetrofitManager at that URL and recreates the service when the URL differs or
 * no service is cached yet. updateBaseUrl does the same without the lock, and only on a URL
 * change. getCommonParams gathers app, device, token and language fields, a device UUID made once
 * and stored, and an MD5 sign over a fixed prefix, a seconds timestamp, the token and the UUID.
 */
package com.calrofen.common.https

import android.os.Build
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager
import java.util.HashMap

@Suppress("DEPRECATION")
object ApiManagerCommon {
    // 缓存Service实例
    private var cachedApiService: ApiServiceCommon? = null

    // 环境变量
    private var baseUrlNormal = "https://test.test.cn"
    val effectiveBaseUrl: String
        get() {
            // 动态环境域名切换
            val baseUrlCache = CommonCacheManager.getAppBaseUrl()
            // An empty cached value falls back to the default, so clearing the cached URL switches
            // back to it.
            return baseUrlCache.takeIf { it.isNotEmpty() } ?: baseUrlNormal
        }
    val apiService: ApiServiceCommon
        get() = synchronized(ApiManagerCommon::class) {
            val targetBaseUrl = effectiveBaseUrl

            // 更新地址（如果需要）
            if (RetrofitManager.getBaseUrl() != targetBaseUrl ||
                cachedApiService == null
            ) {
                RetrofitManager.updateBaseUrl(targetBaseUrl)
                cachedApiService = RetrofitManager.createService(ApiServiceCommon::class.java)
            }
            // The branch above has run whenever the cache was still null, so this !! reads a value
            // assigned at least once.
            cachedApiService!!
        }
    /**
     * 更新Retrofit的baseUrl（手动触发）
     */
    fun updateBaseUrl() {
        val targetBaseUrl = effectiveBaseUrl
        // This rebuilds only on a URL change. If no service exists yet but the URL already
        // matches, the next apiService read creates it.
        if (RetrofitManager.getBaseUrl() != targetBaseUrl) {
            RetrofitManager.updateBaseUrl(targetBaseUrl)
            cachedApiService = RetrofitManager.createService(ApiServiceCommon::class.java)
        }

    }

    /**
     * 获取设备UUID
     */
    private fun getPhoneDeviceID(): String {
        // The UUID is generated only when none is stored, then saved, so later calls reuse the
        // same value.
        var uuid = CommonCacheManager.getAppUUIDSingle()
        if (uuid.isEmpty()) {
            uuid = CommonUtil.createNewAppUUID()// 设备唯一标识
            CommonCacheManager.setAppUUIDSingle(uuid)
        }
        return uuid
    }
    /**
     * 公共请求参数（每次请求都会有）
     */
    fun getCommonParams(): HashMap<String, String> {
        val map = hashMapOf<String, String>()
        val apptoken = CommonCacheManager.getAppToken()
        // Seconds, not milliseconds: 1700000000123 ms gives 1700000000.
        val time = System.currentTimeMillis().div(1000)
        val uuid = getPhoneDeviceID()
        // The time, token and uuid hashed here are the same values sent below as timestamp, token
        // and uuid, so the sign matches the sent fields.
        val sign = "SIGN_SALT_PLACEHOLDER$time$apptoken$uuid"
        // 请求参数
        val name = CommonUtil.getMD5(sign)
        map["app_version"] = CommonUtil.getVersionName()
        map["timezone"] = TimeUtil.getTimeZoneId()
        map["os_version"] = android.os.Build.VERSION.RELEASE.toString()
        map["sign"] = name
        map["package_name"] = CommonUtil.getPackageName()
        map["token"] = apptoken
        map["device_type"] = android.os.Build.MODEL
        val mLanguage = CommonCacheManager.getAppLanguageType()
        map["language"] = mLanguage
        map["region"] = "2"
        map["uuid"] = uuid
        map["platform"] = "android"
        map["timestamp"] = time.toString()

        // When the flag is off, is_follow is left out of the map, not sent as "0".
        if(CommonCacheManager.isUserFollowTag()) {
            map["is_follow"] = "1"
        }
        return map
    }
}
