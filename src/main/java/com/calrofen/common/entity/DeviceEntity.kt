/*
 * Models one device record that Gson fills by way of its SerializedName keys, with an optional
 * nested code object. The latest blood-sugar value, time, trend and level are kept as private
 * strings. Public getters turn those strings into numbers and return 0 when a string is null or
 * empty. Two checks report whether start-up initialisation has finished and whether the live value
 * UI should show.
 */
package com.calrofen.common.entity

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

class DeviceEntity {
    var id = 0
    var sn: String? = null
    var report_url: String? = null

    @SerializedName("device_name")
    var deviceName: String? = null
    var end_time //连接过期时间
            : Long = 0
    var code: DeviceCodeEntity? = null

    @SerializedName("sensor_start_time")
    private var sensorStartTimeValue //开启扫卡的时间戳
            : Long = 0

    @SerializedName("last_bloodsugar_trend")
    private var bloodSugarTrendLastText: String? = null //最新血糖的趋势

    @SerializedName("last_target_level")
    private var bloodSugarLevelLastText: String? = null //最新血糖的紧急程度

    //最新血糖的时间
    @SerializedName("last_bloodsugar_time")
    private var bloodSugarTimeLastText: String? = null

    @SerializedName("last_blood_sugar")
    private var bloodSugarValueLastText: String? = null

    /**
     * 是否启动初始化完成
     *
     * @return true 初始化完成
     */
    fun checkInitCompleted(): Boolean {
        val nowSecond = System.currentTimeMillis() / 1000
        // Both values are in seconds. Because the difference is absolute, a start time more than
        // an hour ahead of now also counts as completed. For example, a start 3601 s ago gives
        // true and one 3599 s ago gives false.
        val diffSec = Math.abs(sensorStartTimeValue - nowSecond)
        return diffSec > 60 * 60
    }

    /**
     * 是否展示实时血糖UI
     *
     * @return true 展示
     */
    fun checkShowValueUIFollow(): Boolean = id > 0

    /**
     * Adds one hour to the raw scan time, so a raw 1000 becomes 4600. The sensorStartTimeNormal
     * getter returns the unchanged value.
     */
    val sensorStartTime: Long
        /**
         * 扫码开启体验的时间戳
         *
         * @return s
         */
        get() = sensorStartTimeValue + 60 * 60

    /**
     * 原始的开启体验扫码时间（此数据为扫卡时间，前端需额外增加1小时）
     *
     * @return s
     */
    val sensorStartTimeNormal: Long
        get() = sensorStartTimeValue
    /**
     * Text that is not empty but is not a number makes toFloat throw NumberFormatException.
     */
    val bloodSugarValueLast: Float
        get() = if (TextUtils.isEmpty(bloodSugarValueLastText)) {
            0f
        } else bloodSugarValueLastText!!.toFloat()
    /**
     * This reads the same last_bloodsugar_time text as bloodSugarTimeLast, so the two getters
     * always give the same value.
     */
    val timeCreateLast: Long
        get() = if (TextUtils.isEmpty(bloodSugarTimeLastText)) {
            0
        } else bloodSugarTimeLastText!!.toLong()
    val bloodSugarTimeLast: Long
        get() = if (TextUtils.isEmpty(bloodSugarTimeLastText)) {
            0
        } else bloodSugarTimeLastText!!.toLong()
    val bloodSugarTrendLast: Int
        get() = if (TextUtils.isEmpty(bloodSugarTrendLastText)) {
            0
        } else bloodSugarTrendLastText!!.toInt()
    val bloodSugarLevelLast: Int
        get() = if (TextUtils.isEmpty(bloodSugarLevelLastText)) {
            0
        } else bloodSugarLevelLastText!!.toInt()
}
