/*
 * Draws a 24-hour chart with one bar rising above a middle axis and one falling below it per slot,
 * plus a grey placeholder image and message when there is nothing positive to show. setData stores
 * both series, picks the shared Y maximum and decides between bars and placeholder; onDraw then
 * recomputes the horizontal layout from the measured width and draws time labels, vertical grid
 * lines and either the bars or the placeholder. In RTL the whole canvas is mirrored once in
 * onDraw, and text and bitmap helpers mirror again locally so glyphs and images are not reversed.
 */
package com.calrofen.common.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.calrofen.common.R
import com.calrofen.common.base.BaseBarChartView
import kotlin.math.max

/**
 * Dual-series bar chart: one value above the axis and one below (opposite direction) for the
 * same time slot. Y scale uses max(top, bottom, 1); upper half maps top bars, lower half maps bottom bars.
 */
class BarChartBidirectionalView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : BaseBarChartView(context, attrs) {

    private lateinit var mPaintTopBar: Paint
    private lateinit var mPaintBottomBar: Paint
    private lateinit var mPaintTopTextValue: Paint
    private lateinit var mPaintBottomTextValue: Paint
    private lateinit var mPaintTextTime: Paint
    private lateinit var mPaintLine: Paint
    /**
     * Nine labels fix the number of slots; empty strings still get a grid line and a bar position,
     * just no label.
     */
    private val times = arrayOf(
        "00:00", "", "06:00", "", "12:00", "", "18:00", "", "24:00",
    )
    private val topValues: MutableList<Float> = mutableListOf()
    private val bottomValues: MutableList<Float> = mutableListOf()
    private var mHeight = 0
    private var mWidth = 0
    /**
     * Shared scale for both halves; setData keeps it at least 1.
     */
    private var yAxisMaxValue = 12f
    private var widthTextTimesInterval = 10
    private var highTextTimes = 10
    private var widthTextTimes = 10
    private var widthBar = 10
    private var isRemoveBarTextDecimal = true
    private var isDrawHintDataNull = true
    private var dataNullBitmap: Bitmap? = null
    /**
     * Tracks the layout direction; refreshed in onConfigurationChanged.
     */
    private var isRtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    /**
     * Vertical room reserved above the plot for value labels on top bars; the bottom margin does
     * the same below bottom bars.
     */
    private var topMarginForText: Float = 0f
    private var bottomMarginForText: Float = 0f

    init {
        // Uses a throwaway Paint because the real paints are only created in initPaints, which
        // runs after this.
        topMarginForText = getTextHeightBySize(textSizeValue) + highBarTextValueInterval + dpToPx(4f)
        bottomMarginForText = getTextHeightBySize(textSizeValue) + highBarTextValueInterval + dpToPx(4f)
        initPaints()
        loadDataNullBitmap()
    }

    private fun computeDimensions() {
        // Width is zero until onMeasure runs, so layout is skipped then.
        if (mWidth == 0 || times.isEmpty()) return
        val firstTimeText = times[0]
        val bounds = Rect()
        // The first label's size stands in for all labels.
        mPaintTextTime.getTextBounds(firstTimeText, 0, firstTimeText.length, bounds)
        widthTextTimes = bounds.width()
        highTextTimes = bounds.height()

        val groupCount = times.size
        val intervalCount = groupCount - 1
        widthTextTimesInterval =
            if (groupCount > 1) (mWidth - widthTextTimes * groupCount) / intervalCount else 0
        val calculatedBarWidth = (widthTextTimesInterval / 2).coerceAtMost(dpToPx(8f).toInt())
        widthBar = calculatedBarWidth
        // Combined with the cap above, the bar width always ends up as 8dp truncated to whole
        // pixels.
        if (widthBar < dpToPx(8f)) {
            widthBar = dpToPx(8f).toInt()
        }
    }

    private fun drawBidirectionalBars(canvas: Canvas) {
        // Plot height is the view height minus the time row and both text margins, split evenly
        // between the upper and lower halves; clamped at zero for very short views.
        val halfHeight = max(
            0f,
            mHeight - highTextTimes - highTextTimeBarInterval - topMarginForText - bottomMarginForText,
        ) / 2
        val yAxis = topMarginForText + halfHeight

        mPaintLine.color = ContextCompat.getColor(context, R.color.bg_line_fgx)
        canvas.drawLine(
            (widthTextTimes / 2f),
            yAxis,
            (widthTextTimes / 2f) + ((widthTextTimesInterval + widthTextTimes) * (times.size - 1)),
            yAxis,
            mPaintLine,
        )

        times.indices.forEach { i ->
            val intervalWith = widthTextTimesInterval / 2
            // Same spacing as the labels, shifted right by half a label and half a gap; with the
            // numbers above, slot 0 centres at 40 + 40 + 17 = 97.
            val barXCenter = (widthTextTimes / 2f) +
                (i * (widthTextTimesInterval + widthTextTimes) + (widthTextTimes / 2) + intervalWith)
            val radius = dpToPx(4f)
            val halfBar = widthBar / 2f
            val barLeft = barXCenter - halfBar
            val barRight = barXCenter + halfBar

            val topValue = topValues.getOrNull(i) ?: 0f
            // Zero or negative values draw nothing, neither bar nor label.
            if (topValue > 0f) {
                // Example: value 6, maximum 12, half height 200 gives a 100px bar.
                val barHeight = (topValue / yAxisMaxValue) * halfHeight
                val barTop = yAxis - barHeight
                val rectF = RectF(barLeft, barTop, barRight, yAxis)
                val mPath = Path()
                mPath.addRoundRect(rectF, radius, radius, Path.Direction.CCW)
                canvas.drawPath(mPath, mPaintTopBar)

                val valueStr = if (isRemoveBarTextDecimal) {
                    removeTheDecimalPoint(topValue.toString())
                } else {
                    topValue.toString()
                }
                drawTextView(
                    canvas,
                    valueStr,
                    barXCenter,
                    barTop - highBarTextValueInterval,
                    mPaintTopTextValue,
                    Paint.Align.CENTER,
                )
            }

            val bottomValue = bottomValues.getOrNull(i) ?: 0f
            if (bottomValue > 0f) {
                val barHeight = (bottomValue / yAxisMaxValue) * halfHeight
                val barBottom = yAxis + barHeight
                val rectF = RectF(barLeft, yAxis, barRight, barBottom)
                val mPath = Path()
                mPath.addRoundRect(rectF, radius, radius, Path.Direction.CCW)
                canvas.drawPath(mPath, mPaintBottomBar)

                val valueStr = if (isRemoveBarTextDecimal) {
                    removeTheDecimalPoint(bottomValue.toString())
                } else {
                    bottomValue.toString()
                }
                drawTextView(
                    canvas,
                    valueStr,
                    barXCenter,
                    barBottom + highBarTextValueInterval + getTextHeight(mPaintBottomTextValue),
                    mPaintBottomTextValue,
                    Paint.Align.CENTER,
                )
            }
        }
    }

    private fun drawBitmapView(canvas: Canvas, bitmap: Bitmap, left: Float, top: Float, paint: Paint) {
        canvas.save()
        // Mirrors a second time to undo the onDraw flip, and reflects the left edge by hand so the
        // image still lands at its mirrored spot.
        if (isRtl) {
            canvas.scale(-1f, 1f, mWidth / 2f, 0f)
            canvas.drawBitmap(bitmap, mWidth - left - bitmap.width, top, paint)
        } else {
            canvas.drawBitmap(bitmap, left, top, paint)
        }
        canvas.restore()
    }

    private fun drawHintDataNull(canvas: Canvas) {
        // If decoding failed or the view was detached, only the time row is shown.
        val bitmap = dataNullBitmap ?: return

        val bitmapHeight = bitmap.height.toFloat()
        val bitmapWidth = bitmap.width.toFloat()
        // Centres the image in the whole view, not just the plot area.
        val bitmapX = (mWidth / 2f) - (bitmapWidth / 2f)
        val bitmapY = (mHeight / 2f) - (bitmapHeight / 2f)
        drawBitmapView(canvas, bitmap, bitmapX, bitmapY, mPaintLine)

        val text = context.getString(R.string.common_data_null)
        if (text.isNotEmpty()) {
            val measureText = mPaintTextTime.measureText(text)
            drawTextView(
                canvas,
                text,
                (mWidth / 2f) - (measureText / 2f),
                bitmapY + bitmapHeight + dpToPx(4f),
                mPaintTextTime,
            )
        }
    }

    private fun drawTextView(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint, textAlign: Paint.Align = Paint.Align.LEFT) {
        canvas.save()
        paint.textAlign = textAlign
        var drawX = x
        if (isRtl) {
            // This second mirror cancels the one applied in onDraw, so glyphs are not drawn
            // reversed; x and the alignment are mirrored by hand so the text lands at its
            // mirrored position.
            canvas.scale(-1f, 1f, mWidth / 2f, 0f)
            drawX = mWidth - x
            paint.textAlign = when (textAlign) {
                Paint.Align.LEFT -> Paint.Align.RIGHT
                Paint.Align.RIGHT -> Paint.Align.LEFT
                else -> textAlign
            }
        }
        canvas.drawText(text, drawX, y, paint)
        canvas.restore()
    }

    /**
     * Labels are left-aligned at each slot start and share one baseline 2px above the bottom edge.
     */
    private fun drawTimerText(canvas: Canvas) {
        times.forEachIndexed { index, textTime ->
            val xStart = (index * (widthTextTimes + widthTextTimesInterval)).toFloat()
            val yStart = mHeight - 2f
            if (index == times.size - 1) {
                // The last label is anchored from the right edge minus textEndPadding instead of
                // its computed slot, keeping it inside the view.
                val lastX = width - widthTextTimes - textEndPadding.toInt()
                drawTextView(canvas, textTime, lastX.toFloat(), yStart, mPaintTextTime)
            } else {
                drawTextView(canvas, textTime, xStart, yStart, mPaintTextTime)
            }

            // Grid lines run through each label's centre from the top text margin down to just
            // above the time row and bottom margin.
            val lineX = xStart + (widthTextTimes / 2f)
            mPaintLine.color = ContextCompat.getColor(context, R.color.lineSplitColor)
            canvas.drawLine(
                lineX,
                topMarginForText,
                lineX,
                mHeight - highTextTimes - highTextTimeBarInterval - bottomMarginForText,
                mPaintLine,
            )
        }
    }

    private fun getTextHeight(paint: Paint): Float {
        val fontMetrics = paint.fontMetrics
        // Ascent is negative, so this is the full line height.
        return fontMetrics.descent - fontMetrics.ascent
    }

    private fun getTextHeightBySize(textSize: Float): Float {
        val paint = Paint()
        paint.textSize = textSize
        val fontMetrics = paint.fontMetrics
        return fontMetrics.descent - fontMetrics.ascent
    }

    private fun initPaints() {
        mPaintTopBar = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.bloodSugarStatesHigh)
        }

        mPaintBottomBar = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.bloodSugarStatesLow)
        }

        mPaintTopTextValue = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            textSize = textSizeValue
            color = ContextCompat.getColor(context, R.color.bloodSugarStatesHigh)
        }

        mPaintBottomTextValue = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            textSize = textSizeValue
            color = ContextCompat.getColor(context, R.color.bloodSugarStatesLow)
        }

        mPaintTextTime = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            textSize = textSizeTime
            color = context.getColor(R.color.lineTextColor)
        }

        mPaintLine = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 2f
            color = ContextCompat.getColor(context, R.color.bg_line_fgx)
        }
    }

    private fun loadDataNullBitmap() {
        try {
            dataNullBitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_data_null_chart)
        } catch (e: Exception) {
            // A failed decode leaves the bitmap null, which drawHintDataNull treats as nothing to
            // draw.
            e.printStackTrace()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The next onDraw applies the new direction.
        isRtl = newConfig.layoutDirection == View.LAYOUT_DIRECTION_RTL
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (dataNullBitmap == null) loadDataNullBitmap()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // onAttachedToWindow loads the bitmap again after a reattach.
        dataNullBitmap?.recycle()
        dataNullBitmap = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isRtl) {
            // Flips horizontally only; the vertical pivot has no effect with a y scale of 1.
            canvas.scale(-1f, 1f, width / 2f, height / 2f)
        }
        if (isDrawHintDataNull) {
            // Recomputed on every draw because label and bar positions depend on the current
            // width.
            computeDimensions()
            drawTimerText(canvas)
            drawHintDataNull(canvas)
        } else {
            computeDimensions()
            drawTimerText(canvas)
            drawBidirectionalBars(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the spec sizes directly regardless of measure mode.
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(mWidth, mHeight)
    }

    /**
     * [topList] and [bottomList] must have the same size; each pair is one slot on the X axis.
     */
    fun setData(topList: List<Float>, bottomList: List<Float>) {
        // Defaults to the placeholder; only the success path can clear it.
        isDrawHintDataNull = true
        // Empty or mismatched lists clear both series and leave the placeholder showing.
        if (topList.isEmpty() || bottomList.isEmpty() || topList.size != bottomList.size) {
            topValues.clear()
            bottomValues.clear()
            invalidate()
            return
        }
        topValues.clear()
        topValues.addAll(topList)
        bottomValues.clear()
        bottomValues.addAll(bottomList)
        // Data that is all zero or negative still counts as empty.
        val hasAny = topValues.any { it > 0f } || bottomValues.any { it > 0f }
        isDrawHintDataNull = !hasAny
        // Example: top maximum 3.5 and bottom maximum 7 give 7; if every value is 0.4 the floor of
        // 1 keeps bars at 40% of their half rather than full height, and prevents division by
        // zero.
        yAxisMaxValue = max(max(topValues.maxOrNull() ?: 0f, bottomValues.maxOrNull() ?: 0f), 1f)
        invalidate()
    }

    fun setRemoveBarTextDecimal(isRemoveBarTextDecimal: Boolean) {
        // Controls whether bar labels pass through removeTheDecimalPoint before drawing.
        this.isRemoveBarTextDecimal = isRemoveBarTextDecimal
        invalidate()
    }
}
