/*
 * Holds a multi-day blood sugar summary that Gson maps from a payload and that can be passed
 * around as Serializable. Scalar statistics arrive as strings that default to empty, while chart
 * series, envelope, events, rates and TIR are nested objects that stay null when the payload omits
 * them.
 */
package com.calrofen.common.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BloodSugarMultiDayDataEntity: Serializable {

    //TIR
    val tir: BloodSugarTirEntity? = null

    @SerializedName("total_bloodsugar")
    var bloodSugarTotal: String = ""

    @SerializedName("ave_bloodsugar")
    var bloodSugarAve: String = ""

    var modd: String = ""

    var cv: String = ""

    var gmi: String = ""

    @SerializedName("estimate_albumen")
    var estimateAlbumen: String = ""

    var mage: String = ""

    var sd: String = ""

    var coverage: String = ""

    val rate: BloodSugarMultiDayRateEntity? = null

    @SerializedName("timepoint")
    val timePoint: BloodSugarMultiDayXYEntity? = null

    val wave: BloodSugarMultiDayXYEntity? = null

    val average: BloodSugarMultiDayXYEntity? = null

    /**
     * Per-day lines; these stay null, not empty, when absent.
     */
    @SerializedName("day_line")
    var dataLine: MutableList<BloodSugarMultiDayLineEntity>? = null

    var envelope: BloodSugarMultiDayEnvelopeEntity? = null

    val events: BloodSugarMultiDayEventEntity? = null
}
