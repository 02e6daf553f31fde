/*
 * Draws a circular progress ring: a full background circle, then a foreground arc that starts at
 * the top and sweeps clockwise in proportion to progress, with an optional centered label. Colors,
 * ring width, progress and label styling come from XML attributes during init. onDraw copies those
 * fields into the three paints on every frame, so a setter only needs to change a field and
 * invalidate.
 */
package com.calrofen.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.calrofen.common.R
import com.calrofen.common.base.BaseView
import kotlin.jvm.JvmOverloads

class CircleProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : BaseView(context, attrs) {
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var ringWidth = dpToPx(3f)
    private var backgroundColor: Int = Color.parseColor("#80F0F4FC")
    private var progressColor: Int = 0

    // 进度值 (0-100)
    var progress: Float = 30f
        set(value) {
            // Input outside the range is clamped, not rejected: 150 becomes 100 and -5 becomes 0.
            // A redraw happens only when the clamped value differs from the current one.
            val newValue = value.coerceIn(0f, 100f)
            if (field != newValue) {
                field = newValue
                invalidate()
            }
        }

    private var textColor: Int = 0
    private var textSize: Float = 0f
    private var textSuffix = "%"

    private val arcRect = RectF()
    private var isDrawText = false

    init {

        // Defaults are set first so that each getter below can fall back to them; the label color
        // follows the progress color unless its own attribute is given.
        progressColor = Color.parseColor("#F88B1E")
        textColor = progressColor
        textSize = spToPx(11f)

        // 读取自定义属性
        context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView).apply {
            ringWidth = getDimension(R.styleable.CircleProgressView_CircularProRingWidth, ringWidth)
            backgroundColor = getColor(R.styleable.CircleProgressView_CircularProBgColor, backgroundColor)
            progressColor = getColor(R.styleable.CircleProgressView_CircularProValueColor, progressColor)
            // Assigning through the property runs its setter, so an XML value outside 0..100 is
            // clamped here too.
            progress = getFloat(R.styleable.CircleProgressView_CircularProValue, progress)
            textColor = getColor(R.styleable.CircleProgressView_CircularProTextColor, textColor)
            textSize = getDimension(R.styleable.CircleProgressView_CircularProTextSize, textSize)
            textSuffix = getString(R.styleable.CircleProgressView_CircularProTextSuffix) ?: textSuffix
            isDrawText = getBoolean(R.styleable.CircleProgressView_CircularProTextShow, false)
            recycle()
        }

        initPaints()
    }

    private fun drawProgressText(canvas: Canvas) {
        // 没有开启进度显示测功能
        if (!isDrawText) return

        // The fraction is truncated, not rounded: 45.7 shows as "45%" with the default suffix.
        val textPecent = "${progress.toInt()}${textSuffix}"

        val fontMetrics = textPaint.fontMetrics
        // Ascent is negative and descent positive, so subtracting their mean centers the glyph
        // box; e.g. ascent -30 and descent 8 put the baseline 11px below the middle.
        val textY = height / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2
        canvas.drawText(textPecent, width / 2f, textY, textPaint)
    }

    private fun initPaints() {
        // 背景圆环画笔
        backgroundPaint.apply {
            color = backgroundColor
            style = Paint.Style.STROKE
            strokeWidth = ringWidth
            strokeCap = Paint.Cap.BUTT
        }

        // 进度圆环画笔
        progressPaint.apply {
            color = progressColor
            style = Paint.Style.STROKE
            strokeWidth = ringWidth
            strokeCap = Paint.Cap.ROUND
        }

        // 文字画笔
        textPaint.apply {
            color = textColor
            textSize = this@CircleProgressView.textSize
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Paints are rebuilt from the fields here because setBgColor and setProgressColor only
        // update the color fields.
        initPaints()

        // A stroke straddles its path, so insetting the oval by half the ring width keeps the
        // whole ring inside the view.
        val padding = ringWidth / 2
        arcRect.set(padding, padding, width - padding, height - padding)

        canvas.drawArc(arcRect, 0f, 360f, false, backgroundPaint)

        // Drawing starts at -90 degrees (12 o'clock): progress 30 gives a 108-degree sweep.
        val sweepAngle = (progress / 100) * 360
        canvas.drawArc(arcRect, -90f, sweepAngle, false, progressPaint)

        drawProgressText(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each spec's mode is ignored and the view is forced square on the smaller offered size,
        // e.g. 200 by 150 becomes 150 by 150.
        val size = minOf(
            MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)
        )
        setMeasuredDimension(size, size)
    }

    fun setBgColor(@ColorRes id: Int) {
        backgroundColor = ContextCompat.getColor(context, id)
        invalidate()
    }

    fun setProgressColor(@ColorRes id: Int) {
        progressColor = ContextCompat.getColor(context, id)
        invalidate()
    }
}
