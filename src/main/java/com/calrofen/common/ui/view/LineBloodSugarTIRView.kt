/*
 * Shows five time-in-range rows, from very low to very high, each with a label, a percentage and a
 * progress bar. updateLabelUI builds the band labels from four cutoffs and falls back to fixed
 * defaults for any null field. It runs once at construction, so labels appear before any data.
 * updateDataTIR refreshes the labels first, then writes each band's percentage and bar.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarTirEntity
import com.calrofen.common.util.CommonUtil
import kotlin.jvm.JvmOverloads

class LineBloodSugarTIRView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var lineHighVery: ItemTIRContentView
    private lateinit var lineHigh: ItemTIRContentView
    private lateinit var lineNormal: ItemTIRContentView
    private lateinit var lineLow: ItemTIRContentView
    private lateinit var lineLowVery: ItemTIRContentView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_blood_sugar_tir_view, this, true)
        lineHighVery = findViewById(R.id.lineHighVery)
        lineHigh = findViewById(R.id.lineHigh)
        lineNormal = findViewById(R.id.lineNormal)
        lineLow = findViewById(R.id.lineLow)
        lineLowVery = findViewById(R.id.lineLowVery)

        updateLabelUI(null)
    }


    private fun updateLabelUI(tirData: BloodSugarTirEntity?) {
        val lowVeryCutoff = tirData?.lowVeryCutoff ?: "3.0"
        val lowCutoff = tirData?.lowCutoff ?: "3.9"
        val highCutoff = tirData?.highCutoff ?: "10.0"
        val highVeryCutoff = tirData?.highVeryCutoff ?: "13.9"

        lineLowVery.setLabel("<${CommonUtil.getBloodSugarValueString(lowVeryCutoff)}")
        // Neighbouring bands share their boundary cutoff, so the labels read as one continuous
        // scale. With the defaults, before formatting, they run <3.0, 3.0-3.9, 3.9-10.0, 10.0-13.9
        // and >13.9.
        lineLow.setLabel("${CommonUtil.getBloodSugarValueString(lowVeryCutoff)}-${CommonUtil.getBloodSugarValueString(lowCutoff)}")
        lineNormal.setLabel("${CommonUtil.getBloodSugarValueString(lowCutoff)}-${CommonUtil.getBloodSugarValueString(highCutoff)}")
        lineHigh.setLabel(
            "${CommonUtil.getBloodSugarValueString(highCutoff)}-${
                CommonUtil.getBloodSugarValueString(
                    highVeryCutoff
                )
            }"
        )
        lineHighVery.setLabel(">${CommonUtil.getBloodSugarValueString(highVeryCutoff)}")
    }

    fun updateDataTIR(bloodSugarTirEntity: BloodSugarTirEntity?) {
        updateLabelUI(bloodSugarTirEntity)
        // A null entity resets the labels to the defaults but leaves each row's previous value and
        // progress untouched.
        bloodSugarTirEntity?.let {
            lineLow.setValue("${it.low}%")
            lineLowVery.setValue("${it.lowVery}%")
            lineNormal.setValue("${it.normal}%")
            lineHigh.setValue("${it.high}%")
            lineHighVery.setValue("${it.highVery}%")

            // The all-zero test compares strings exactly, so "0.0" or "00" falls through to the
            // parsing branch below.
            if (it.highVery == "0" && it.high == "0" && it.normal == "0" && it.low == "0" && it.lowVery == "0") {
                lineLow.setProgress(0f)
                lineLowVery.setProgress(0f)
                lineNormal.setProgress(0f)
                lineHigh.setProgress(0f)
                lineHighVery.setProgress(0f)
                return
            }

            // Each percentage string is parsed with CommonUtil.getValueFloatFromString and passed
            // straight to its row's bar without further scaling.
            lineLow.setProgress(CommonUtil.getValueFloatFromString(it.low))
            lineLowVery.setProgress(CommonUtil.getValueFloatFromString(it.lowVery))
            lineNormal.setProgress(CommonUtil.getValueFloatFromString(it.normal))
            lineHigh.setProgress(CommonUtil.getValueFloatFromString(it.high))
            lineHighVery.setProgress(CommonUtil.getValueFloatFromString(it.highVery))
        }
    }

}
