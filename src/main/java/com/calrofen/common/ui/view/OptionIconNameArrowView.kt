/*
 * Builds a fixed list row from one layout inflated into this FrameLayout: an icon, a text label
 * and a view whose visibility is set by the optionInaHideFgx attribute. The constructor looks up
 * these three views, then initAttrs reads the XML attributes once and applies them. The class has
 * no setters, so the row cannot be changed after construction.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.calrofen.common.R

/**
 * 列表选项
 * 文字，文字颜色，文字大小 属性 文字颜色有默认
 * 图标 属性
 */
class OptionIconNameArrowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var imgIcon: com.calrofen.common.view.AutoScaleIconView
    private lateinit var tvMessage: TextView
    private lateinit var viewFgx: View

    init {
        // Passing attachToRoot = true makes the layout's views children of this FrameLayout, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_option_icon_name_arrow, this, true)
        imgIcon = findViewById(R.id.imgIcon)
        tvMessage = findViewById(R.id.tvMessage)
        viewFgx = findViewById(R.id.viewFgx)
        // This must run after the lookups above because initAttrs writes to those views.
        initAttrs(attrs, defStyleAttr)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.OptionIconNameArrowView, defStyleAttr, 0)

        val textStr = ta.getString(R.styleable.OptionIconNameArrowView_optionInaNameText) ?: ""
        // A default of 0 means "not set", so the layout's color is kept. A color explicitly set to
        // 0 (fully transparent) is ignored in the same way.
        val textColor = ta.getColor(R.styleable.OptionIconNameArrowView_optionInaNameColor, 0)
        val textSize = ta.getDimension(R.styleable.OptionIconNameArrowView_optionInaNameSize, 0f)
        val imageResId = ta.getResourceId(R.styleable.OptionIconNameArrowView_optionInaIcon, 0)
        val hideFgx = ta.getBoolean(R.styleable.OptionIconNameArrowView_optionInaHideFgx, false)

        if (textStr.isNotEmpty()) {
            tvMessage.setText(textStr)
        }
        if (textColor != 0) {
            tvMessage.setTextColor(textColor)
        }
        if (textSize != 0f) {
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (imageResId != 0) {
            imgIcon.setImageResource(imageResId)
        }
        viewFgx.visibility = if (hideFgx) View.GONE else View.VISIBLE

        // Release the TypedArray only after every value has been read, because it must not be used
        // after recycle.
        ta.recycle()
    }

}
