/*
 * Shows a title, a numeric value and a unit. They are set from XML attributes at creation and
 * later through setValue and setUnit. The value is held in a CustomTextView and is always written
 * through that view's setText method.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.view.CustomTextView
import kotlin.jvm.JvmOverloads

class LineTitleSubtitleDataUnitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var tvTitle: TextView
    private lateinit var tvValue: CustomTextView
    private lateinit var tvUnit: TextView

    init {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_title_subtitle_data_unit, this, true)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvValue = view.findViewById(R.id.tvValue)
        tvUnit = view.findViewById(R.id.tvUnit)
        initAttrs(attrs, defStyleAttr)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.LineTitleSubtitleDataUnitView,
            defStyleAttr, 0
        )
        // Missing attributes fall back to "title", "0" and "unit", so each field shows text even
        // when the XML sets nothing.
        val title = typedArray.getString(R.styleable.LineTitleSubtitleDataUnitView_TSduTitle) ?: "title"
        val value = typedArray.getString(R.styleable.LineTitleSubtitleDataUnitView_TSduValue) ?: "0"
        val unit = typedArray.getString(R.styleable.LineTitleSubtitleDataUnitView_TSduUnit) ?: "unit"
        typedArray.getBoolean(R.styleable.LineTitleSubtitleDataUnitView_TSduHideSubtitle,true)

        tvTitle.text = title
        tvValue.setText(value)
        tvUnit.text = unit

        typedArray.recycle()
    }

    /**
     * Accepts null and passes it straight to CustomTextView.setText, whereas setUnit takes only a
     * non-null String.
     */
    fun setValue(value: String?) {
        tvValue.setText(value)
    }

    fun setUnit(value: String) {
        tvUnit.text = value
    }
}
