/*
 * A row showing a title, a value and a unit, all three set from LineInfoDataUnitView XML
 * attributes during inflation. Afterwards the value and unit can be changed through setValue and
 * setUnit, while the title stays fixed.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.view.CustomTextView

class LineInfoDataUnitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val tvTitle: TextView
    private val tvValue: CustomTextView
    private val tvUnit: TextView
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_info_data_unit,this,true)
        tvTitle = findViewById(R.id.tvTitle)
        tvValue = findViewById(R.id.tvValue)
        tvUnit = findViewById(R.id.tvUnit)

        // This runs after the findViewById calls because it writes to all three text views.
        initAttrs(attrs, defStyleAttr)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int){

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.LineInfoDataUnitView,
            defStyleAttr, 0)
        // Each missing attribute gets a placeholder ("title", "0" or "unit"), so the layout's own
        // texts are always overwritten.
        val title = typedArray.getString(R.styleable.LineInfoDataUnitView_InfoDuTitle)?: "title"
        val value = typedArray.getString(R.styleable.LineInfoDataUnitView_InfoDuValue)?: "0"
        val unit = typedArray.getString(R.styleable.LineInfoDataUnitView_InfoDuUnit)?: "unit"

        tvTitle.text = title
        // The value goes through CustomTextView.setText instead of the text property, the same
        // path setValue uses.
        tvValue.setText(value)
        tvUnit.text = unit

        typedArray.recycle()

    }

    fun setUnit(value: String){
        tvUnit.text = value
    }

    /**
     * Null is accepted and passed straight to CustomTextView.setText, so that class decides how
     * null is shown.
     */
    fun setValue(value: String?){
        tvValue.setText(value)
    }

}
