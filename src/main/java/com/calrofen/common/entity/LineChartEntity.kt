/*
 * Describes one series for a chart: its title, a colour parsed from hex when the object is built,
 * its Entry points and flags for how it is drawn.
 */
package com.calrofen.common.entity

import android.graphics.Color

import java.io.Serializable

class LineChartEntity : Serializable {
    var title = ""
    var color = Color.parseColor("#01BD8B")
    var data = ArrayList<Entry>()

    /**
     * 是否画折线
     */
    var isDrawLine = true

    /**
     * 是否画虚线
     */
    var isDrawDottedLine = false
    var isEndCircle = false
    var isGradient = false

    /**
     * 是否关闭渐变背景
     */
    var isDrawBgClose = false
    var isLifeRefer = false
}
