/*
 * Shows four multi-day glucose variability figures (SD, CV, MAGE, MODD) in labelled unit rows,
 * plus a help icon that opens a guide dialog. Callers push new values through updateDataUI, and
 * the view starts out showing dashes.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.calrofen.common.R
import com.calrofen.common.dialog.FunctionalGuideGVDialog
import com.calrofen.common.util.CommonUtil

class LineManyDayDataTraceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr){
    private var lineInfoSD:LineInfoDataUnitView;
    private var lineInfoCV:LineInfoDataUnitView;
    private var lineInfoMAGE:LineInfoDataUnitView;
    private var lineInfoMODD:LineInfoDataUnitView;
    private var imgHelp:ImageView;
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_many_day_data_trace, this, true)
        lineInfoSD = findViewById(R.id.lineInfoSD);
        lineInfoCV = findViewById(R.id.lineInfoCV)
        lineInfoMAGE = findViewById(R.id.lineInfoMAGE)
        lineInfoMODD = findViewById(R.id.lineInfoMODD)
        imgHelp = findViewById(R.id.imgHelp)

        // Placeholder dashes are passed through the same path as real values, so the first frame
        // looks the same as the one shown before data arrives.
        updateDataUI("--","--","--","--")
        imgHelp.setOnClickListener {
            FunctionalGuideGVDialog(context).show()
        }
    }

    /**
     * SD, MAGE and MODD are converted and given the blood sugar unit; CV is shown as passed, with
     * no unit set here. Units are set again on every call, so they follow the current unit
     * setting.
     */
    fun updateDataUI(sd:String,cv:String,mage:String,modd:String){
        lineInfoSD.setUnit(CommonUtil.getBloodSugarUnit())
        lineInfoMAGE.setUnit(CommonUtil.getBloodSugarUnit())
        lineInfoMODD.setUnit(CommonUtil.getBloodSugarUnit())
        lineInfoSD.setValue(CommonUtil.getBloodSugarValueString(sd))
        lineInfoCV.setValue(cv)
        lineInfoMAGE.setValue(CommonUtil.getBloodSugarValueString(mage))
        lineInfoMODD.setValue(CommonUtil.getBloodSugarValueString(modd))
    }
}
