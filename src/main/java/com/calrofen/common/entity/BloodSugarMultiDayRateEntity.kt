/*
 * Holds normal, low and high rates as strings, each defaulting to empty.
 */
package com.calrofen.common.entity

import java.io.Serializable

class BloodSugarMultiDayRateEntity: Serializable {

    var normal = ""

    var low = ""

    var high = ""
}
