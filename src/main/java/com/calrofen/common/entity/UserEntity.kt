/*
 * Holds a user's profile as mutable fields that Gson fills from JSON, and derives display and
 * alert values from them. Most flags are strings compared with "0", "1" or "2", so a null or
 * missing flag just fails the comparison. The alert range getters parse their JSON array strings
 * again on every access, and the value getters pass those lists to CommonUtil.getAlertValue.
 */
package com.calrofen.common.entity

import android.text.TextUtils
import b1.ToastTextFormatter
import com.calrofen.common.R
import com.calrofen.common.util.CommonUtil
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * Has an implicit no-argument constructor, so Gson builds it through that, and any key missing
 * from the JSON keeps the initial value given here, such as 1 for is_default or "0" for
 * max_bloodsugar_id.
 */
class UserEntity {
    var id: Int = 0
    var agency_id: String? = null //机构编号
    var nickname: String? = null
    var avatar: String? = null
    var sex: Int = 0 //1 男 2女
    var first_name: String? = null
    var last_name: String? = null
    var mobile: String? = null
    var email: String? = null
    var token: String? = null
    var height: String? = null
    var weight: String? = null
    var birthday: Long = 0
    var age: Int? = null
    var status: String? = null
    var mode: String? = null
    var equipment_id: String? = null //当前设备的id
    var info_type: String? = null //0 完全录入 1补充完整
    var finger_blood: String? = null //用户是否通过指血校准过
    var target_low: Float = 0.toFloat()
    var target_high: Float = 0.toFloat()
    var suffer_time: Long = 0
    var is_self: String? = null //是否是用户自己看血糖 0 为当前绑定用户,1 为自己
    var bs_unit: String? = null //血糖单位 0 mmol/L 1 mg/dl
    var use_expired_sensor: String? = null //次日准予使用过期传感器 1
    var is_follow_service: String? = null //是否关注 服务号
    /**
     * Gson maps the JSON key "device_id" to this differently named property, so the annotation
     * value must stay as it is even if the property is renamed.
     */
    @SerializedName("device_id")
    var deviceId = 0
    var update_time: String? = null
    var medical_report: String? = null
    /**
     * Filled from the JSON key "monitor_id", not from "applyId".
     */
    @SerializedName("monitor_id")
    var applyId: String? = null
    var last_end_time: String? = null
    var finish_tip: String? = null
    var alert_switch: String? = null
    var alert_high_range: String? = null
    var alert_low_range: String? = null
    var urgent_low_alarm: String? = null
    var device_info: DeviceEntity? = null
    var country: String? = null
    var province: String? = null
    var province_cn: String? = null
    var city: String? = null
    var city_cn: String? = null
    var treatment_plan: String? = null
    var doctor_id: String? = null
    var doctor_note: String? = null
    var digest_level: String? = null
    var physical_level: String? = null
    var note: String? = null
    var device_num: Int = 0
    var google_id: String? = null
    var is_agency_user: String? = null
    var suffer_type: Int = 0 //糖尿病类型
    var expiration_time:Long=0
    var cloud_control:String?=null
    var unionid: String? = null
    var gz_openid: String? = null
    var kf_openid: String? = null
    var service_openid: String? = null
    var supplier_id: String? = null
    var form_id: String? = null
    var create_time:Long=0

    var is_default:Int = 1

    var max_bloodsugar_id:String="0"

    /**
     * 判断血糖显示是否正常
     */
    fun checkBloodSugarUnitNormal(): Boolean {
        // A null unit or "1" gives false.
        return "0" == bs_unit
    }


    val alertHighData: List<AlertRangeEntity>
        get() {

            // A new list is built on every read, so callers never share it and the string is
            // parsed each time.
            var alert: ArrayList<AlertRangeEntity> = ArrayList()
            if (!TextUtils.isEmpty(alert_high_range)) {
                val index = alert_high_range!!.indexOf("]")
                // Parsing runs only when "]" appears after the first character, so "[{...}]" is
                // parsed while "" or "abc" gives an empty list; a malformed string that contains
                // "]" reaches Gson, and nothing here catches its exception.
                if (index > 0) {
                    alert = Gson().fromJson(alert_high_range, object : TypeToken<ArrayList<AlertRangeEntity>>() {}.type)
                }
            }
            return alert
        }

    val alertHighValue: Float
        get() {

            // Reads alertHighData, so each call parses the range string again.
            return CommonUtil.getAlertValue(alertHighData)
        }

    val alertLowData: List<AlertRangeEntity>
        get() {

            var alert: ArrayList<AlertRangeEntity> = ArrayList()
            if (!TextUtils.isEmpty(alert_low_range)) {
                // Uses the same "]" rule as the high range.
                val index = alert_low_range!!.indexOf("]")
                if (index > 0) {
                    alert = Gson().fromJson(alert_low_range, object : TypeToken<ArrayList<AlertRangeEntity>>() {}.type)
                }
            }
            return alert
        }

    val alertLowValue: Float
        get() {
            return CommonUtil.getAlertValue(alertLowData)
        }

    val alertUrgentLowValue: Float
        get() {
            // A fixed value that ignores every field, including urgent_low_alarm.
            return 3.1f//严重低血糖
        }

    /**
     * 是否显示自己的血糖记录
     */
    fun checkShowFriendBloodSugar(): Boolean {
        return "1" == is_self
    }

    /**
     * 是否有严重低血糖的提示语音
     */
    fun checkBloodSugarUrgentLow(): Boolean {
        // True only for exactly "1".
        return !TextUtils.isEmpty(urgent_low_alarm) && "1" == urgent_low_alarm
    }


    /**
     * 是否关注了我们的设备
     */
    fun checkConnectDevice(): Boolean {
        // Returns true whatever the user's state.
        return true
    }

    val headNormal: Int
        get() {
            // Only sex 1 gets the man icon; 2, the default 0 and any other value get the girl
            // icon.
            return if (sex == 1) R.mipmap.icon_head_man else R.mipmap.icon_head_girl
        }

    /**
     * 用户信息是否补充完整
     */
    fun checkUserInfoRefine(): Boolean {
        // True for any non-empty value other than "0", such as "1"; null or "" gives false.
        return !TextUtils.isEmpty(info_type) && "0" != info_type
    }

    /**
     * 是否展示设备解绑dialog
     */
    fun checkShowDeviceFinishDialog(): Boolean {
        // A null finish_tip is not "0", so this returns true when the field is missing.
        return "0" != finish_tip
    }


    //是否展示设备异常弹窗
    fun checkDeviceFinishAbnormal(): Boolean {
        // For "2" this and checkShowDeviceFinishDialog are both true.
        return "2" == finish_tip
    }

    /** 手机号，中间4位*/
    val showPhone: String
        get() {
            val length:Int =11
            val mobile = this.mobile
            // Masks only an 11-character number: "13812345678" splits into "138" and "5678", which
            // are joined around "****"; any other length is returned unchanged and null becomes
            // "".
            if(mobile!=null&&mobile.length==length){
               val start= mobile.substring(0,3)
               val end= mobile.substring(7)
                return ToastTextFormatter.join(start,"****",end)
            }
            return this.mobile?:""

        }

}
