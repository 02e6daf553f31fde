/*
 * Represents one chart point with a Long x and a Float y, plus a type code from the companion
 * constants and optional attached data. Only x and y take part in the data-class equals, hashCode
 * and copy, so type and data are ignored there.
 */
package com.calrofen.common.entity

import java.io.Serializable

data class Entry(var x: Long, var y: Float) : Serializable {
    var type = 0
    var data: Any? = null

    constructor(x: Long, y: Float, type: Int) : this(x, y) {
        this.type = type
    }

    /**
     * Points built this way carry only data, and their y is fixed at 0f.
     */
    constructor(x: Long, type: Int, data: Any?) : this(x, 0f) {
        this.type = type
        this.data = data
    }

    constructor(x: Long, y: Float, type: Int, data: Any?) : this(x, y) {
        this.type = type
        this.data = data
    }

    companion object {
        const val typeInsulin = 3
        const val typeFingertip = 5
        const val typeSleep = 6
        const val typeBloodSugar = 0
        const val typeFood = 1
        const val typeMedicine = 2
        const val typeSport = 4
    }
}
