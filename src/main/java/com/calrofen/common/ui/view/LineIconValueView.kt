/*
 * Shows an icon and a text value, both read once from LineIconNameView XML attributes during
 * inflation. There is no method to change either afterwards.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.view.AutoScaleIconView

/**
 * 主要用来显示icon和名称
 */
class LineIconValueView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val imgIcon: AutoScaleIconView
    private val tvValue: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_icon_name, this,true)
        imgIcon = findViewById(R.id.imgIcon)
        tvValue = findViewById(R.id.tvValue)
        // This must run after the findViewById calls, because it writes to imgIcon and tvValue.
        initAttrs(attrs, defStyleAttr)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.LineIconNameView, defStyleAttr, 0
        )
        // If LineINValue is missing, the text falls back to "title", so the layout's text stays
        // only when the attribute is given as an empty string.
        val text = typedArray.getString(R.styleable.LineIconNameView_LineINValue) ?: "title"
        // getResourceId returns 0 when LineINIcon is absent, and the check below then keeps the
        // layout's own icon.
        val iconRes = typedArray.getResourceId(R.styleable.LineIconNameView_LineINIcon, 0)

        // 设置图标
        if (iconRes > 0) {
            imgIcon.setImageResource(iconRes)
        }

        if (text.isNotEmpty()) {
            tvValue.text = text
        }

        // The TypedArray is recycled only after every attribute has been read from it.
        typedArray.recycle()
    }

}
