/*
 * Holds an analysis of one time span as read through Gson, together with the blood-sugar readings
 * for that span. The fluctuation, highest and lowest figures stay as private strings. Callers see
 * them, and the before value, only as text formatted by CommonUtil.getBloodSugarValueString.
 * Private setters mean outside code can read most fields but cannot assign them.
 */
package com.calrofen.common.entity

import com.calrofen.common.util.CommonUtil

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class LifeDataAnalyzeEntity : Serializable {
    var type = 0
        private set
    var title: String? = null
        private set
    var time: Long = 0
        private set
    private var fluctuate: String? = null
    private var highest: String? = null
    private var lowest: String? = null

    @SerializedName("before_blood_sugar")
    var beforeBloodSugar = 0f

    @SerializedName("start_time")
    var timeStart: Long = 0
        private set

    @SerializedName("end_time")
    var timeEnd: Long = 0
        private set

    @SerializedName("blood_sugar_list")
    var dataBloodSugar: List<BloodSugarEntity>? = null
        private set
    val bloodSugarBefore: String
        get() = CommonUtil.getBloodSugarValueString(beforeBloodSugar)
    val bloodSugarFluctuate: String
        get() = CommonUtil.getBloodSugarValueString(fluctuate)
    val bloodSugarMax: String
        get() = CommonUtil.getBloodSugarValueString(highest)
    val bloodSugarMin: String
        get() = CommonUtil.getBloodSugarValueString(lowest)
}
