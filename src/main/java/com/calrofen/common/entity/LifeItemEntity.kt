/*
 * Describes one life record read through Gson. Its lifeType code chooses the string resource used
 * as the label, and its title can be parsed as a number.
 */
package com.calrofen.common.entity

import android.text.TextUtils

import com.calrofen.common.R

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LifeItemEntity : Serializable {
    var id = 0

    /**
     * 生活记录类型： 1食物 4运动 2药物 3胰岛素注射 6睡眠 5指尖血
     */
    var lifeType = 1

    @SerializedName("before_blood_sugar")
    var bloodSugar = 0f
    var title: String? = null
    var time: Long = 0
    var pics: String? = null
    var type = 1
    /**
     * Maps lifeType to a label resource. Any code outside 1 to 6, such as 0 or 7, falls back to
     * the food label, which is the same one code 1 gets.
     */
    val lifeTypeName: Int
        get() {
            if (lifeType == 1) {
                return R.string.common_food
            } else if (lifeType == 4) {
                return R.string.common_sport
            } else if (lifeType == 2) {
                return R.string.common_medicine
            } else if (lifeType == 3) {
                return R.string.common_insulin
            } else if (lifeType == 6) {
                return R.string.common_sleep
            } else if (lifeType == 5) {
                return R.string.common_fingertip
            }
            return R.string.common_food
        }
    /**
     * Parses title as a float, so "6.5" gives 6.5f. A null or empty title gives 0f, and text that
     * is not a number makes toFloat throw NumberFormatException.
     */
    val fingertipValue: Float
        get() = if (TextUtils.isEmpty(title)) {
            0f
        } else title!!.toFloat()
}
