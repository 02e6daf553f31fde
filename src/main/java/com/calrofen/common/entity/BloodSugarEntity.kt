/*
 * Describes one sensor reading, which is stored through Room and read from JSON through Gson
 * names. Room keys each row by the pair of deviceId and packageNumber, so two readings that share
 * both values count as the same row. Companion constants give the threshold pair, the data type
 * codes and the target states that the isVerifyTarget properties compare against. The string
 * helpers format values through CommonUtil and times through TimeUtil.
 */
package com.calrofen.common.entity

import android.content.Context
import androidx.room.Entity
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.google.gson.annotations.SerializedName

/**
 * 血糖实体类
 */
@Entity(primaryKeys = ["deviceId", "packageNumber"])
class BloodSugarEntity {

    companion object {
        /**cgm 血糖阈值 */
        const val cgmThresholdLow = 2.2f
        const val cgmThresholdHigh = 25.0f

        const val BloodSugarLowStr = "Lo"
        const val BloodSugarHighStr = "HI"

        /**数据类型 */
        const val data_type_init = 1
        const val data_type_normal = 2
        const val data_type_fingertips = 3
        const val data_type_command = 4
        const val data_type_failure = 5

        /**达标 */
        const val target_state_normal = 0
        /**高于目标 */
        const val target_state_high = 5
        /**目标以下*/
        const val target_state_low = -5
    }

    /**
     * This is not part of the primary key, which is deviceId plus packageNumber.
     */
    var id: Int = 0

    /** 用户id*/
    var userId: Int = 0

    /**设备id */
    @SerializedName("device_id")
    var deviceId: Int = 0

    /**
     * 包号
     */
    @SerializedName("package_num")
    var packageNumber: Int = 0

    /**
     * app本地保存的时间
     */
    @SerializedName("app_time")
    var timeSave: Long = 0

    /**
     * 创建时间（秒）
     */
    @SerializedName("create_time")
    var timeCreate: Long = 0

    /** 原始数据*/
    @SerializedName("original_data")
    var originalData: String? = null

    /** 原始电流*/
    @SerializedName("original_current")
    var originalCurrent: Int = 0

    /** 电压*/
    var voltage: Float = 0f

    /**原始血糖值 */
    @SerializedName("original_blood_sugar")
    var originalBloodSugar: Float = 0f

    /**处理后的血糖值 */
    @SerializedName("processed_blood_sugar")
    var processedBloodSugar: Float = 0f

    /** 血糖值--展示出来的数据*/
    @SerializedName("blood_sugar")
    var bloodSugar: Float = 0f

    /** 血糖差值 */
    @SerializedName("diff")
    var bloodSugarDifference: Float = 0f

    /**
     * 血糖趋势
     */
    var trend: Int = 0

    /**
     * 测量状态
     */
    @SerializedName("measure_status")
    var measurementStatus: Int = 0

    /**
     * 达标状态，见 target_state_*
     */
    @SerializedName("target_level")
    var targetState: Int = 0

    /**电流 */
    var current: Float = 0f

    /** 温度*/
    var temperature: Float = 0f

    /**
     * 数据类型，见 data_type_*
     */
    var type: Int = 0

    /**
     * Starts at data_type_command (4), a value taken from the data type codes.
     */
    var command: Int = data_type_command

    /**
     * 上传状态
     */
    var uploadStatus: Int = 0

    fun getBloodSugarString(mContext: Context): String {
        return CommonUtil.getBloodSugarValueString(bloodSugar,true)
    }

    val bloodSugarValue: Float
        get() = CommonUtil.getBloodSugarValue(bloodSugar)

    /**
     * timeCreate holds seconds, so it is scaled to milliseconds first; for example, 90 seconds
     * becomes 90000.
     */
    fun getTimeCreateStrHM():String{
        return TimeUtil.formatHM(timeCreate * 1000)
    }

    /**
     * Each check is an exact match, so a targetState other than 5, -5 or 0 makes all three false.
     */
    val isVerifyTargetHigh: Boolean
        get() = targetState == target_state_high

    val isVerifyTargetLow: Boolean
        get() = targetState == target_state_low

    val isVerifyTargetNormal: Boolean
        get() = targetState == target_state_normal

    /**
     * Builds a one-line log text of the time, value, difference, ids, package number, trend and
     * target state.
     */
    fun printMessage(): String {
        return "时间：" + TimeUtil.formatNormal(timeCreate * 1000) + "  血糖：" + bloodSugar + " 差值：" + bloodSugarDifference + " 用户id：" + userId + " 周期id：" + deviceId + "  包号：" + packageNumber + "  趋势：" + trend +
                "  达标：" + targetState
    }
}
