/*
 * Carries the envelope series for a multi-day chart as seven string lists, mapped by Gson names,
 * for the maximum, average, minimum and the 10, 25, 75 and 90 arrays. Each list starts empty, so a
 * key absent from the payload leaves an empty list rather than null.
 */
package com.calrofen.common.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BloodSugarMultiDayEnvelopeEntity: Serializable {

    @SerializedName("device_max_bloodsugar_arr")
    var dataBloodSugarMax: MutableList<String> = mutableListOf()

    @SerializedName("device_avg_bloodsugar_arr")
    var dataBloodSugarAvg: MutableList<String> = mutableListOf()

    @SerializedName("device_min_bloodsugar_arr")
    var dataBloodSugarMin: MutableList<String> = mutableListOf()

    @SerializedName("device_10_bloodsugar_arr")
    var dataBloodSugarDevice10: MutableList<String> = mutableListOf()

    @SerializedName("device_25_bloodsugar_arr")
    var dataBloodSugarDevice25: MutableList<String> = mutableListOf()

    @SerializedName("device_75_bloodsugar_arr")
    var dataBloodSugarDevice75: MutableList<String> = mutableListOf()

    @SerializedName("device_90_bloodsugar_arr")
    var dataBloodSugarDevice90: MutableList<String> = mutableListOf()
}
