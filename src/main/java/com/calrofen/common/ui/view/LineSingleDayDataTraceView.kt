/*
 * Shows four daily blood-sugar figures (SD, CV, highest and lowest), each in a
 * LineInfoDataUnitView, filled from a BloodSugarDayDataEntity through updateDataUI.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.calrofen.common.R
import com.calrofen.common.entity.BloodSugarDayDataEntity
import com.calrofen.common.util.CommonUtil
import kotlin.jvm.JvmOverloads

class LineSingleDayDataTraceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var lineInfoSD: LineInfoDataUnitView
    private lateinit var lineInfoCV: LineInfoDataUnitView
    private lateinit var lineInfoHigh: LineInfoDataUnitView
    private lateinit var lineInfoLow: LineInfoDataUnitView

    init {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_single_day_data_trace, this, true)
        lineInfoSD = view.findViewById(R.id.lineInfoSD)
        lineInfoCV = view.findViewById(R.id.lineInfoCV)
        lineInfoHigh = view.findViewById(R.id.lineInfoHigh)
        lineInfoLow = view.findViewById(R.id.lineInfoLow)
        // Called with null so the units are set at construction while the values stay as the
        // layout defines them.
        updateDataUI(null)
    }

    /**
     * Units are read again from CommonUtil on every call, so they follow whatever unit setting is
     * current. A null entity updates only the units and leaves earlier values in place.
     */
    fun updateDataUI(entity: BloodSugarDayDataEntity?) {
        lineInfoSD.setUnit(CommonUtil.getBloodSugarUnit())
        lineInfoLow.setUnit(CommonUtil.getBloodSugarUnit())
        lineInfoHigh.setUnit(CommonUtil.getBloodSugarUnit())
        lineInfoCV.setUnit("%")
        entity?.apply {
            lineInfoSD.setValue(CommonUtil.getBloodSugarValueString(sd))
            // cv is passed through unchanged with a percent unit, while the other three values are
            // formatted by CommonUtil.getBloodSugarValueString.
            lineInfoCV.setValue(cv)
            lineInfoHigh.setValue(CommonUtil.getBloodSugarValueString(highest, true))
            lineInfoLow.setValue(CommonUtil.getBloodSugarValueString(lowest, true))
        }

    }
}
