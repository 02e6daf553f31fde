/*
 * Builds a horizontal row holding a text view followed by an icon, created in code rather than
 * inflated. The init block adds both children and then, when attributes are supplied, parseAttrs
 * reads text, color, size, icon and spacing. It pushes them through the public setters. Sizes
 * passed to the setters are in pixels, and the dp and sp helpers convert the attribute defaults.
 */
package com.calrofen.common.view

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrofen.common.R

/**
 * 带图标的文本视图组件
 * 使用纯代码创建
 */
class TextWithIconView @JvmOverloads constructor(
    context: Context,
    attrs: android.util.AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // dp转px
    private fun dp2px(dp: Int): Int {
        // Rounds to the nearest pixel; for example, 8dp at density 2.75 gives 22.0 + 0.5, which
        // truncates to 22.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    // px转sp
    private fun px2sp(px: Float): Float {
        // Divides by scaledDensity, which includes the user's font scale, so a pixel size maps
        // back to the sp value the TextView size setter expects.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return px / fontScale
    }

    // 文本视图
    private val textView by lazy {
        // Although lazy, both children are created in init by addView, so the child order is
        // always text then icon.
        TextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER_VERTICAL
        }
    }

    // 图标视图
    private val iconView by lazy {
        ImageView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    // 文本和图标之间的间距
    private var textIconSpacing = dp2px(8)

    /**
     * Runs after the property initializers above, so textIconSpacing already holds its 8dp default
     * here.
     */
    init {
        // 设置水平布局
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // 添加子视图
        addView(textView)
        addView(iconView)

        // 解析属性
        attrs?.let { parseAttrs(it, defStyleAttr) }
    }

    /**
     * 设置图标资源
     */
    fun setIconRes(iconRes: Int) {
        iconView.setImageResource(iconRes)
    }

    /**
     * 设置图标尺寸
     */
    fun setIconSize(width: Int, height: Int) {
        (iconView.layoutParams as LayoutParams).apply {
            this.width = width
            this.height = height
            // Reassigning layoutParams makes the icon request a new layout with the new size.
            iconView.layoutParams = this
        }
    }

    /**
     * 设置文本
     */
    fun setText(text: String?) {
        textView.text = text
    }

    /**
     * 设置文本颜色
     */
    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    /**
     * 设置文本尺寸
     */
    fun setTextSize(size: Float) {
        // Expects pixels; for example, 42px at scaledDensity 3 becomes 14sp, which TextView scales
        // back to 42px.
        textView.textSize = px2sp(size)
    }

    /**
     * 设置文本与图标间距
     */
    fun setTextIconSpacing(spacing: Int) {
        // Spacing is in pixels and is applied as the text view's end margin.
        this.textIconSpacing = spacing
        updateSpacing()
    }

    /**
     * 更新文本和图标之间的间距
     */
    private fun updateSpacing() {
        (textView.layoutParams as LayoutParams).marginEnd = textIconSpacing
        // Changing the margin field alone does not trigger a relayout; requestLayout makes the new
        // margin take effect.
        textView.requestLayout()
    }

    /**
     * 解析XML属性
     */
    private fun parseAttrs(attrs: android.util.AttributeSet, defStyleAttr: Int) {
        context.obtainStyledAttributes(attrs, R.styleable.TextWithIconView, defStyleAttr, 0).apply {
            try {
                // 文本属性
                val textStr = getString(R.styleable.TextWithIconView_textContent)
                val textColor = getColor(
                    R.styleable.TextWithIconView_textColor,
                    ContextCompat.getColor(context, android.R.color.black)
                )
                val textSize = getDimensionPixelSize(
                    R.styleable.TextWithIconView_textSize,
                    sp2px(14f)
                )

                // 图标属性
                val iconResId = getResourceId(R.styleable.TextWithIconView_iconRes, -1)
                val iconWidth = getDimensionPixelSize(
                    R.styleable.TextWithIconView_iconWidth,
                    dp2px(24)
                )
                val iconHeight = getDimensionPixelSize(
                    R.styleable.TextWithIconView_iconHeight,
                    dp2px(24)
                )

                // 间距
                textIconSpacing = getDimensionPixelSize(
                    R.styleable.TextWithIconView_textIconSpacing,
                    dp2px(8)
                )

                // 应用属性
                setText(textStr)
                setTextColor(textColor)
                setTextSize(textSize.toFloat())

                // -1 marks a missing icon attribute, so no image is set and the icon view stays
                // empty but still sized.
                if (iconResId != -1) {
                    setIconRes(iconResId)
                }

                setIconSize(iconWidth, iconHeight)
                // Needed because textIconSpacing is assigned directly above rather than through
                // setTextIconSpacing.
                updateSpacing()
            } finally {
                recycle()
            }
        }
    }

    // sp转px
    private fun sp2px(sp: Float): Int {
        // Rounds to the nearest pixel; for example, 14sp at scaledDensity 3 gives 42.0 + 0.5,
        // which truncates to 42.
        val scale = context.resources.displayMetrics.scaledDensity
        return (sp * scale + 0.5f).toInt()
    }
}
