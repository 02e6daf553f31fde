/*
 * Pairs event x values with low/high event entities under the Gson keys x and y, and both lists
 * start empty.
 */
package com.calrofen.common.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BloodSugarMultiDayEventEntity: Serializable {

    @SerializedName("x")
    var dataXValue: MutableList<String> = mutableListOf()

    @SerializedName("y")
    var dataYValue: MutableList<BloodSugarLowHighEventEntity> = mutableListOf()
}
