/*
 * Serializable record of one life-log entry, with a fingertip blood-sugar reading kept as text and
 * long timestamps for the reading, meal, medicine and sport.
 */
package com.calrofen.app.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LifeInfoEntity : Serializable {
    var id: Int = 0
    var type: Int = 1
    var title: String? = null

    /**
     * 血糖值
     */
    @SerializedName("fb_val")
    var valueFingertip: String? = null
    /**
     * Returns 0f for null or empty text, so "5.6" gives 5.6f; any other text goes to
     * Float.parseFloat, which throws NumberFormatException if it is not numeric.
     */
    fun  getFingertipValue(): Float {
        var fv: Float = 0f
        if (valueFingertip != null && valueFingertip!!.length > 0) {
            fv = java.lang.Float.parseFloat(valueFingertip!!)
        }
        return fv
    }

    /**
     * 稍后fb检测
     */
    @SerializedName("create_time")
    var timeFingertip: Long = 0

    /**
     * 用餐时间
     */
    @SerializedName("food_time")
    var timeFood: Long = 0

    /**
     * 用药时间
     */
    @SerializedName("medicine_time")
    var timeMedicine: Long = 0

    /**
     * 运动时间
     */
    @SerializedName("sports_time")
    var timeSport: Long = 0


    var pics: String? = null


}
