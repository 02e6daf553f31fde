/*
 * Pairs a time with a colour. On each read, colorNormal returns a night colour instead whenever
 * CommonUtil reports that dark mode is on.
 */
package com.calrofen.common.entity

import com.calrofen.common.util.CommonUtil

data class SelectDateEntity(val time: Long, val color: String) {
    val colorNormal: String = "#F8F8F8"
        get() = if (CommonUtil.isDarkModeEnabled) colorNormalNight else field
    private val colorNormalNight = "#393A41"
    var hide = false
}
