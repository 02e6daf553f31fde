/*
 * Builds the tooltip text for a touched x position on a blood sugar line chart. updateTouch lets
 * the base class update first, then reads the dataBloodSugar, dataLife and isRemoveValueDecimal
 * values the base class exposes. For every curve that spans the touched x, it writes the nearest
 * reading's time and value into one text line. For every life event near that x, it shows one row
 * per event type. All life rows are hidden again on each call, so the tooltip only ever describes
 * the current touch.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.calrofen.common.R
import com.calrofen.common.entity.LifeItemEntity
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.view.BaseLineChartToastView

import kotlin.math.abs

class LineCharToastNormalView
constructor(context: Context?, attrs: AttributeSet?) : BaseLineChartToastView(context, attrs) {
    private var tvBloodSugar: TextView
    private var tvFood: TextView
    private var tvSport: TextView
    private var tvMedicine: TextView
    private var tvInsulin: TextView
    private var tvFingertip: TextView
    private var tvSleep: TextView
    private var lineToastLayout: View

    init {
        LayoutInflater.from(context).inflate(R.layout.view_line_chart_toast_normal, this)
        tvBloodSugar = findViewById(R.id.tvBloodSugar)
        tvFood = findViewById(R.id.tvFood)
        tvSport = findViewById(R.id.tvSport)
        tvMedicine = findViewById(R.id.tvMedicine)
        tvInsulin = findViewById(R.id.tvInsulin)
        tvFingertip = findViewById(R.id.tvFingertip)
        tvSleep = findViewById(R.id.tvSleep)
        lineToastLayout = findViewById(R.id.lineToastLayout)
    }

    override fun updateTouch(xX: Float) {
        super.updateTouch(xX)
        tvFood.visibility = GONE
        tvSport.visibility = GONE
        tvMedicine.visibility = GONE
        tvInsulin.visibility = GONE
        tvFingertip.visibility = GONE
        tvSleep.visibility = GONE
        val bloodSugarUnit = CommonUtil.getBloodSugarUnit()
        // With no curve data, the blood sugar text and its container keep whatever the previous
        // touch left.
        if (dataBloodSugar != null) {
            var sbBloodSugar = StringBuffer()
            var isShow = false
            for (item in dataBloodSugar) {
                if (item.data.isEmpty()) {
                    continue
                }
                // Only the first and last entries are checked, so each series is taken to be
                // ordered by x. A series whose points run from 480 to 720 adds nothing for a touch
                // at 800.
                if (item.data[0].x > xX || xX > item.data[item
                                .data.size - 1].x) {
                    continue
                }
                var title = ""
                var dt = -1L
                var time = 0L
                // 取与触摸位置最接近的点
                for (entry in item.data) {
                    // A negative dt means no point has been picked yet, so the first entry of a
                    // series is always taken before distances are compared.
                    if (abs(entry.x.toFloat() - xX) < dt || dt < 0L) {
                        // dt keeps a Long gap after truncating xX, while the test above uses the
                        // float gap. With entries at 100 and 130 and xX = 110.6, the first sets dt
                        // = 10; 130 then gives 19.4, which is not below 10, so 100 stays chosen.
                        dt = abs(entry.x - xX.toLong())
                        time = entry.x
                        title = item.title
                        var value = entry.y
                        if (isRemoveValueDecimal) {
                            // The plotted mg/dL value goes back to mmol/L unrounded, as the text
                            // below converts it again: 100 then reads 100, not 101.
                            value /= 18
                        }
                        title = title + "  " + CommonUtil.getBloodSugarValueString(value, true) + " " + bloodSugarUnit
                    }
                }
                // The time and text of each covered series are appended back to back into the one
                // buffer, so several series share tvBloodSugar.
                sbBloodSugar.append(TimeUtil.formatHM(time))
                sbBloodSugar.append(title)
                isShow = true
            }
            // INVISIBLE rather than GONE keeps the container's space in the layout when no series
            // covers the touch.
            lineToastLayout.visibility = if (isShow) VISIBLE else INVISIBLE
            tvBloodSugar.text = sbBloodSugar
        }
        val lifeData = dataLife
        if (lifeData != null && !lifeData.isEmpty()) {
            for (item in lifeData) {
                // The window is 1000 * 60 * 3 = 180000 on either side of the touch. That is three
                // minutes when x is in milliseconds, as the formatHM calls treat it. An event at
                // 10:00 matches touches strictly between 09:57 and 10:03.
                if (abs(item.x.toFloat() - xX) < 1000 * 60 * 3) {
                    if (item.data is LifeItemEntity) {
                        val data = item.data as LifeItemEntity
                        val sbLife = StringBuffer()
                        sbLife.append(TimeUtil.formatHM(data.time * 1000))
                        sbLife.append("\t")
                        // For type 5 the title holds a blood sugar reading. It is reformatted as a
                        // value and followed by the unit with no space.
                        if (data.lifeType == 5) {
                            sbLife.append(CommonUtil.getBloodSugarValueString((data.title)))
                            sbLife.append(bloodSugarUnit)
                        } else {
                            sbLife.append(data.title)
                        }
                        // Types 1 to 6 fill the food, medicine, insulin, sport, fingertip and
                        // sleep rows. Any other type builds text that is never shown. When two
                        // matched events share a type, the later one in lifeData overwrites the
                        // earlier.
                        when (data.lifeType) {
                            1 -> {
                                tvFood.text = sbLife.toString()
                                tvFood.visibility = VISIBLE
                            }
                            2 -> {
                                tvMedicine.text = sbLife.toString()
                                tvMedicine.visibility = VISIBLE
                            }
                            3 -> {
                                tvInsulin.text = sbLife.toString()
                                tvInsulin.visibility = VISIBLE
                            }
                            4 -> {
                                tvSport.text = sbLife.toString()
                                tvSport.visibility = VISIBLE
                            }
                            5 -> {
                                tvFingertip.text = sbLife.toString()
                                tvFingertip.visibility = VISIBLE
                            }
                            6 -> {
                                tvSleep.text = sbLife.toString()
                                tvSleep.visibility = VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }
}
