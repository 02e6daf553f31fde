/*
 * Shows an optional title, a value text and an icon whose selected state marks that a value has
 * been chosen. It is set up from XML attributes and updated through the value property.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calrofen.common.R
import kotlin.jvm.JvmOverloads

class LineValueArrowSelectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var imgIcon: ImageView
    private lateinit var tvValue: TextView
    private lateinit var tvTitle: TextView

    init {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.layout_line_value_icon, this, true)
        imgIcon = view.findViewById(R.id.imgIcon)
        tvValue = view.findViewById(R.id.tvValue)
        tvTitle = view.findViewById(R.id.tvTitle)

        initAttrs(attrs, defStyleAttr)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.LineValueArrowSelectView,
            defStyleAttr, 0
        )

        // Without the attribute, the value text falls back to a fixed placeholder string and the
        // title falls back to empty.
        val value = typedArray.getString(R.styleable.LineValueArrowSelectView_lineVASValue) ?: "请输入"
        val title = typedArray.getString(R.styleable.LineValueArrowSelectView_lineVASTitle) ?: ""
        val selected =
            typedArray.getBoolean(R.styleable.LineValueArrowSelectView_lineVASSelect, false)
        tvValue.text = value
        tvTitle.text = title
        // An empty title is hidden with GONE so the row takes no space for it.
        tvTitle.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
        imgIcon.isSelected = selected
        typedArray.recycle()
    }

    /**
     * The getter trims the shown text, so if no value was ever set it returns the placeholder text
     * rather than an empty string.
     */
    var value: String
        get() = tvValue.text.toString().trim()
        set(value) {
            tvValue.text = value
            // Only a non-empty value marks the icon selected; setting an empty string leaves the
            // icon's selected state unchanged.
            if (value.isNotEmpty())
                imgIcon.isSelected = true


        }
}
