/*
 * Holds a blood sugar summary for a time range that Gson fills: TIR, CV, the newest reading, the
 * extremes with their times, counts, and record lists for blood sugar, food, sport, medicine,
 * insulin and fingertip entries. The raw average, highest and lowest strings are formatted through
 * CommonUtil.getBloodSugarValueString on every read, and the CV string is graded on every read.
 * Nothing is cached, so changes to the raw fields show up at once.
 */
package com.calrofen.common.entity

import android.text.TextUtils
import com.calrofen.common.util.CommonUtil
import com.google.gson.annotations.SerializedName

class BloodSugarTimeEntity {

    //TIR
    var tir: BloodSugarTirEntity? = null

    //  CV
    var cv: String? = null

    // Grades the CV value from A (most stable) to D
    val cVStability: String?
        get() {
            // An empty or null cv yields null, which also guards the cv!! below.
            return if (TextUtils.isEmpty(cv)) {
                null
            } else {
                val cvFloat = CommonUtil.getValueFloatFromString(cv!!)
                var result: String? = null
                // The four checks split the range at 33.5, 36.8 and 40.6 with each lower bound
                // inclusive; for example, 36.8 gives C and 33.4 gives A.
                if (cvFloat < 33.5) {
                    result = "A"
                }

                if (cvFloat >= 33.5 && cvFloat < 36.8) {
                    result = "B"
                }
                if (cvFloat >= 36.8 && cvFloat < 40.6) {
                    result = "C"
                }
                if (cvFloat >= 40.6) {
                    result = "D"

                }
                result
            }
        }

    @SerializedName("newest_blood_sugar")
    var bloodSugarNew: BloodSugarEntity? = null

    var average: String? = null
    /**
     * Formatted on each access from average, leaving the raw field unchanged.
     */
    val bloodSugarAverage: String
        get() = CommonUtil.getBloodSugarValueString(average)

    var highest: String? = null
    val bloodSugarHigh: String
        get() = CommonUtil.getBloodSugarValueString(highest)

    @SerializedName("highest_time")
    var highestTime: String? = null

    var lowest: String? = null
    val bloodSugarLow: String
        get() = CommonUtil.getBloodSugarValueString(lowest)

    @SerializedName("lowest_time")
    var lowestTime: String? = null

    @SerializedName("msg_count")
    var msgCount: Int = 0

    @SerializedName("unusual_count")
    var unusualCount: String? = null

    @SerializedName("total_bloodsugar")
    var bloodSugarTotal: Int = 0

    //  Blood Sugar
    @SerializedName("blood_sugar_list")
    var bloodSugarData: MutableList<BloodSugarEntity>? = null

    @SerializedName("food_record_list")
    var foodData: MutableList<LifeItemEntity>? = null

    @SerializedName("sports_record_list")
    var sportData: MutableList<LifeItemEntity>? = null

    @SerializedName("medicine_record_list")
    var medicineData: MutableList<LifeItemEntity>? = null

    @SerializedName("insulin_record_list")
    var insulinData: MutableList<LifeItemEntity>? = null

    @SerializedName("pure_finger_blood_record_list")
    var fingertipData: MutableList<LifeItemEntity>? = null
}
