/*
 * Shows one content row: a title, a label, a value text and a rectangular progress bar. The XML
 * attributes set the title and the bar color once, at construction. The three setters then update
 * the label, the progress and the value independently, each passing its argument straight to the
 * child view.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.view.CustomTextView
import com.calrofen.common.view.RectProgressView

class ItemTIRContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var rectProgress: RectProgressView
    private lateinit var tvTitle: TextView
    private lateinit var tvLabel: TextView
    private lateinit var tvValue: CustomTextView

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.LineItemTIRContentView,
                defStyleAttr,
                0
            )
        val titleValue = typedArray.getString(R.styleable.LineItemTIRContentView_ItemTIRTitle) ?: ""

        // A color of 0 (missing or transparent) leaves the bar's own colors. An empty or missing
        // title keeps the layout's title text.
        val colorValue = typedArray.getColor(R.styleable.LineItemTIRContentView_ItemTIRColor, 0)
        if (colorValue != 0) this.rectProgress.setColors(colorValue)
        if (titleValue.isNotEmpty()) this.tvTitle.setText(titleValue)
        typedArray.recycle()
    }

    fun setLabel(label: String?) {
        tvLabel.setText(label)
    }

    /**
     * The value goes to the bar unchanged; no range is checked or clamped here.
     */
    fun setProgress(progress: Float) {
        rectProgress.setPercent(progress)
    }

    fun setValue(value: String?) {
        tvValue.setText(value)
    }

    /**
     * The children are looked up before initAttrs, which sets the progress color and the title.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_item_tir_content, this, true)
        rectProgress = findViewById(R.id.rectProgress)
        tvTitle = findViewById(R.id.tvTitle)
        tvLabel = findViewById(R.id.tvLabel)
        tvValue = findViewById(R.id.tvValue)
        initAttrs(attrs, defStyleAttr)
    }
}
