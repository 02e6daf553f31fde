/*
 * Gson reads one day's blood sugar response into this class: the reading list, summary strings, a
 * TIR entity, variability strings and several record lists, each keyed by its JSON name. The get
 * methods pass the raw highest, lowest and average strings through CommonUtil for display.
 */
package com.calrofen.common.entity

import com.calrofen.common.util.CommonUtil
import com.google.gson.annotations.SerializedName

/**
 * 接口返回的一天的血糖统计结果：血糖列表、血糖统计、TIR统计、cv/mage等参数统计
 */
class BloodSugarDayDataEntity {

    @SerializedName("blood_sugar_list")
    var bloodSugarData: List<BloodSugarEntity>? = null

    /**
     * These are raw strings as received, so show them through the getters below rather than
     * directly.
     */
    var highest: String? = null
    var lowest: String? = null
    var average: String? = null

    var tir: BloodSugarTirEntity? = null

    var sd: String? = null
    var mage: String? = null
    var lage: String? = null
    var modd: String? = null
    var cv: String? = null

    var mg: String? = null

    fun getBloodSugarHigh(): String {
        return CommonUtil.getBloodSugarValueString(highest)
    }
    fun getBloodSugarLow(): String {
        return CommonUtil.getBloodSugarValueString(lowest)
    }

    fun getBloodSugarAverage(): String {
        return CommonUtil.getBloodSugarValueString(average)
    }
    
    /**
     * Every list is nullable and stays null when its key is missing from the JSON.
     */
    @SerializedName("insulin_record_list")
    var insulinData: MutableList<LifeItemEntity>? = null

    @SerializedName("food_record_list")
    var foodData: MutableList<LifeItemEntity>? = null

    @SerializedName("medicine_record_list")
    var medicineData: MutableList<LifeItemEntity>? = null

    @SerializedName("sports_record_list")
    var sportData: MutableList<LifeItemEntity>? = null

    @SerializedName("pure_finger_blood_record_list")
    var fingertipData: MutableList<LifeItemEntity>? = null
}
