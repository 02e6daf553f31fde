/*
 * Draws a horizontal bar as two rounded rectangles: a filled part sized by the fraction in value,
 * and an unfilled part after a gap, with optional percentage labels centered on each. Init reads
 * the XML attributes once, and gapWidthSet then saves the configured gap, so setPercent can drop
 * the gap to zero at 0% or 100% and restore it otherwise. Each setter changes a field and calls
 * invalidate, and onDraw recomputes every width from the current size and padding.
 */
package com.calrofen.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import kotlin.math.roundToInt
import com.calrofen.common.R
import com.calrofen.common.base.BaseView

/**
 * 自定义矩形进度条控件
 */
class RectProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : BaseView(context, attrs) {


    /**
     * 画笔
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 文字画笔
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)


    /**
     * 值
     */
    private var value = 0.3f

    /**
     * 值的颜色--完成颜色
     */
    private var valueColor = Color.parseColor("#F88725")

    /**
     * 普通颜色--未完成颜色
     */
    private var normalColor = Color.parseColor("#F0F4FC")

    /**
     * 间隙宽度（PX）
     */
    private var gapWidth = dpToPx(8f)

    /**
     * 设定的间隙宽度（PX），结束状态后由 setPercent 恢复
     */
    private var gapWidthSet = gapWidth

    /**
     * 背景圆角半径（PX）
     */
    private var cornerRadius = dpToPx(24f)

    /**
     * 是否显示百分比文字
     */
    private var isShowText = true

    /**
     * 文字颜色
     */
    private var textColor = Color.WHITE

    /**
     * 文字大小（PX）
     */
    private var textSize = spToPx(12f)


    /**
     * 构造函数
     */
    init {
        // Order matters: attributes are read first, so gapWidthSet keeps the XML gap and the text
        // paint uses the XML color and size.
        initAttributes(attrs)
        gapWidthSet = gapWidth
        setupPaint()
    }

    /**
     * 初始化属性
     */
    private fun initAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.RectProgressView)
            // Here value is a fraction from 0 to 1, while setPercent takes 0 to 100.
            value = a.getFloat(R.styleable.RectProgressView_rectProValue, value)
            valueColor =
                a.getColor(R.styleable.RectProgressView_rectProValueColor, valueColor)
            normalColor =
                a.getColor(R.styleable.RectProgressView_rectProNormalColor, normalColor)
            gapWidth = a.getDimension(
                R.styleable.RectProgressView_rectProGapWidth, gapWidth
            )
            cornerRadius = a.getDimension(
                R.styleable.RectProgressView_rectProRadius, cornerRadius
            )
            // When attrs is given and this attribute is absent, the text is hidden; without attrs,
            // the field default of true shows it.
            isShowText = a.getBoolean(R.styleable.RectProgressView_rectProShowText, false)
            textColor =
                a.getColor(R.styleable.RectProgressView_rectProTextColor, textColor)
            textSize = a.getDimension(R.styleable.RectProgressView_rectProTextSize, textSize)
            a.recycle()
        }
    }

    /**
     * 设置画笔
     */
    private fun setupPaint() {
        textPaint.apply {
            color = textColor
            textSize = this@RectProgressView.textSize
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
    }

    /**
     * 重写绘制方法
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val contentWidth = width - paddingStart - paddingEnd
        val contentHeight = height - paddingTop - paddingBottom

        // 确保有效的绘制尺寸
        if (contentWidth <= 0 || contentHeight <= 0) return

        // 计算百分比
        val valuePercent = value / 1f
        val normalPercent = 1 - valuePercent

        // 计算各部分宽度（考虑间隙）
        val totalWidth = contentWidth.toFloat() - gapWidth
        // Example: content width 300 px, gap 16 px and value 0.25 give 284 px to share, with 71 px
        // filled and 213 px unfilled.
        val valueWidth = totalWidth * valuePercent
        val normalWidth = totalWidth * normalPercent

        // 绘制value部分（左侧）
        val valueRect = RectF(
            paddingStart.toFloat(),
            paddingTop.toFloat(),
            paddingStart + valueWidth,
            paddingTop + contentHeight.toFloat()
        )

        paint.color = valueColor
        // Both parts use the same radius, so each is rounded on all four corners.
        canvas.drawRoundRect(valueRect, cornerRadius, cornerRadius, paint)

        // 绘制normal部分（右侧）
        val normalRect = RectF(
            paddingStart + valueWidth + gapWidth,
            paddingTop.toFloat(),
            paddingStart + valueWidth + gapWidth + normalWidth,
            paddingTop + contentHeight.toFloat()
        )

        // One paint serves both parts, so its color is set before each draw.
        paint.color = normalColor
        canvas.drawRoundRect(normalRect, cornerRadius, cornerRadius, paint)

        // 绘制百分比文字
        if (isShowText) {
            drawText(canvas, valueRect, normalRect, valuePercent, normalPercent)
        }
    }

    /**
     * 绘制百分比文字
     */
    private fun drawText(
        canvas: Canvas, valueRect: RectF, normalRect: RectF, valuePercent: Float, normalPercent: Float
    ) {
        // The value part is rounded and the normal part takes the rest, so both add up to 100.
        val valuePercentInt = (valuePercent * 100).roundToInt()
        // For example, 0.456 gives "46%" and "54%".
        val valuePercentStr = "$valuePercentInt%"
        val normalPercentStr = "${100 - valuePercentInt}%"

        // 计算文字位置（垂直居中）
        val textY = valueRect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2

        // Both labels share one baseline; the two rectangles have the same top and bottom, so it
        // centers in each.
        canvas.drawText(valuePercentStr, valueRect.centerX(), textY, textPaint)
        canvas.drawText(normalPercentStr, normalRect.centerX(), textY, textPaint)
    }

    /**
     * 重写测量方法，确保控件有正确的尺寸
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only an UNSPECIFIED width changes, becoming EXACTLY at the size the spec carries;
        // EXACTLY and AT_MOST are rebuilt unchanged, and the height spec is passed as given.
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        //处理宽度测量模式
        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> {
                // 确定宽度
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
            }

            MeasureSpec.AT_MOST -> {
                // 最大宽度模式
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST)
            }

            else -> {
                // 无限宽度模式，按给定宽度精确测量
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
            }
        }

        super.onMeasure(width, heightMeasureSpec)
    }

    /**
     * 设置value
     */
    fun setPercent(value: Float) {
        // value is a percentage: 0.8 becomes 0.008, 50 becomes 0.5.
        this.value = (value / 100)
        // Only inputs 0 and 100 match these exact checks; 99.9 keeps the gap.
        if (this.value == 0.0f || this.value == 1.0f) {
            //结束状态时不显示间隔
            gapWidth = 0.0f
        } else {
            gapWidth = gapWidthSet
        }
        invalidate()
    }

    /**
     * 设置颜色
     */
    fun setColors(valueColor: Int) {
        // Only the filled color can be changed here; normalColor has no setter and keeps its XML
        // or default value.
        this.valueColor = valueColor
        invalidate()
    }

    /**
     * 设置圆角半径
     */
    fun setCornerRadius(radiusDp: Float) {
        // This takes dp, while the XML attribute is read as a dimension in px.
        this.cornerRadius = dpToPx(radiusDp)
        invalidate()
    }

    /**
     * 设置间隙宽度
     */
    fun setGapWidth(widthDp: Float) {
        this.gapWidth = dpToPx(widthDp)
        // gapWidthSet is updated too, so later setPercent calls restore this gap; at 0 or 100 the
        // new gap shows until the next setPercent.
        gapWidthSet = gapWidth
        invalidate()
    }

    /**
     * 设置是否显示文字
     */
    fun setShowText(show: Boolean) {
        this.isShowText = show
        invalidate()
    }


}
