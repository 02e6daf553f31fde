/*
 * Holds time-in-range data as Gson-mapped fields: the cutoff values and the shares for the very
 * high, high, normal, low and very low bands are strings that default to empty, and the time in
 * each band is a Long that starts at 0.
 */
package com.calrofen.common.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BloodSugarTirEntity: Serializable {

    @SerializedName("very_high_value")
    var highVeryCutoff = ""

    @SerializedName("high_value")
    var highCutoff = ""

    @SerializedName("low_value")
    var lowCutoff = ""

    @SerializedName("very_low_value")
    var lowVeryCutoff = ""

    var high = ""

    var normal = ""

    var low = ""

    @SerializedName("very_high")
    var highVery = ""

    @SerializedName("very_low")
    var lowVery = ""

    @SerializedName("high_time")
    var timeHigh: Long = 0

    @SerializedName("very_high_time")
    var timeHighVery: Long = 0

    @SerializedName("low_time")
    var timeLow: Long = 0

    @SerializedName("very_low_time")
    var timeLowVary: Long = 0

    @SerializedName("normal_time")
    var timeNormal: Long = 0
}
