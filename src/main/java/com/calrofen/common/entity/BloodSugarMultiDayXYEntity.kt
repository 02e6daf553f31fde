/*
 * Holds one chart series as x and y string lists mapped from the Gson keys x and y.
 */
package com.calrofen.common.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BloodSugarMultiDayXYEntity: Serializable {

    @SerializedName("x")
    var dataXValue: MutableList<String> = mutableListOf()

    @SerializedName("y")
    var dataYValue: MutableList<String> = mutableListOf()
}
