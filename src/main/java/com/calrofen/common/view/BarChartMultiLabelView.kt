/*
 * Draws a vertical bar chart with horizontal grid lines, value labels on the left, a name under
 * each bar and, while a bar is pressed, a rounded tooltip across the top. onMeasure stores the
 * view size and calls computeBarWidthAndInterval, which derives bar width, gap and top and bottom
 * margins from the width, the entry count and the text size of valueMax. The drawing methods then
 * map a value v to y = (mHeight - bottomHeight) * (valueMax - v) / valueMax + topHeight. setData
 * replaces the entries and decides whether an empty-data icon replaces the bars. A touch down
 * selects a bar through getEntryDataFromX and a touch up clears it.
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
import android.view.MotionEvent

import b1.ToastTextFormatter
import com.calrofen.common.R
import com.calrofen.common.base.BaseBarChartView
import com.calrofen.common.entity.BarValueEntry

import androidx.core.content.ContextCompat
/**
 * mWidth and mHeight stay 0 until the first onMeasure, so layout fields keep their initial values
 * until then.
 */
class BarChartMultiLabelView(content: Context, attrs: AttributeSet) : BaseBarChartView(content, attrs) {

    private var mWidth = 0

    private var mHeight = 0

    private var mBarWidth = 30F

    private var mBarInterval = 20F

    private val mBarIntervalMin = 4F

    private var textWidth:Float = 60F

    private var textHeight:Float = 60F

    private val textBarInterval:Float = 6F

    private var bottomHeight = 60F

    private var topHeight = 10F

    private var valueMax = 12F

    private var valueInterval = 4F

    /**
     * The view's own list; setData copies entries into it, so later changes to the caller's list
     * don't reach the chart.
     */
    private var dataValue: MutableList<BarValueEntry> = mutableListOf()

    /**
     * Index of the pressed bar, or -1 for none; drawToastText draws nothing unless it lies in
     * 0..size-1.
     */
    private var position = -1

    /**
     * Bars whose value is at or below this use bloodSugarStatesNormal, and bars above it use
     * bloodSugarStatesHigh.
     */
    private var fluctuation = 4.4F

    /**
     * Stays true unless setData finds a value above 0, so a list of only zeros or negatives still
     * shows the empty-data hint.
     */
    private var isDrawHintDataNull = true

    private var isRemoveBarTextDecimal = false

    private var textBottomSize = textSizeTime

    private var isRtl = resources.configuration.layoutDirection == LAYOUT_DIRECTION_RTL

    private var hintResId = R.string.bar_chart_single_hint

    private var mPaintBar = Paint().apply {
        isAntiAlias = true
        this.color = ContextCompat.getColor(context, R.color.bloodSugarStatesNormal)
        this.style = Paint.Style.FILL
        this.strokeWidth = 2F
    }

    private var mPaintText = Paint().apply {
        isAntiAlias = true
        this.textSize = textSizeTime
        this.color = content.getColor(R.color.lineTextColor)
        this.style = Paint.Style.FILL_AND_STROKE
    }

    private var mPaintLine = Paint().apply {
        isAntiAlias = true
        this.color = ContextCompat.getColor(context, R.color.bg_line_fgx)
        this.style = Paint.Style.STROKE
        this.strokeWidth = 2F
    }

    /**
     * Example with mWidth 320, four entries, bar width 16 and label width 20: gap = (320 - 64 - 20
     * - 6) / 5 = 46. With mWidth 100 and ten entries the gap would be negative, so it is pinned to
     * 4 and the width becomes (100 - 26 - 44) / 10 = 3.
     */
    private fun computeBarWidthAndInterval() {

        // The bounds of the valueMax label set the width of the left label column and the label
        // height used for the margins.
        val measure = removeTheDecimalPoint(valueMax.toString())
        val rect = Rect()
        mPaintText.textSize = textSizeTime
        textBottomSize = textSizeTime
        mBarWidth = 30F
        // 获取字符串的长度
        mPaintText.getTextBounds(measure, 0, measure.length, rect)
        // 限制最大条形图宽度为8dp
        val maxBarWidth = dpToPx(8F)
        if (mBarWidth > maxBarWidth) mBarWidth = maxBarWidth
        // 设置左右数字宽高
        textWidth = rect.width().toFloat()
        textHeight = rect.height().toFloat()
        // 如果数据是零个默认为1个
        val dataSize = dataValue.size.let { if (it == 0) 1 else it }
        // Before the first measure only the text sizes and label bounds are refreshed.
        if (mWidth != 0) {
            mBarInterval = (mWidth - dataSize * mBarWidth - textWidth - textBarInterval) / (dataSize + 1)
            topHeight = textHeight / 2.0f
            // This makes the bottom margin twice the label height, leaving room for the names
            // under the bars.
            bottomHeight = rect.height() + topHeight * 2
            if (mBarInterval < mBarIntervalMin) {
                mBarInterval = mBarIntervalMin
                mBarWidth = (mWidth - textWidth - textBarInterval - mBarInterval * (dataSize + 1)) / dataSize
                // Shrinks the bar-name text size one step at a time until the valueMax label fits
                // the bar width, stopping at size 1.
                do {
                    // 缩小时间数字的大小
                    textBottomSize -= 1
                    mPaintText.textSize = textBottomSize
                    mPaintText.getTextBounds(measure, 0, measure.length, rect)
                } while (rect.width() > mBarWidth && textBottomSize > 1F)
            }
        }
    }

    /**
     * In RTL, onDraw has already mirrored the canvas. Flipping again at the anchor and drawing at
     * -width keeps the image unmirrored while it fills the mirrored span of [x, x + width].
     */
    private fun drawBitmapView(canvas: Canvas, bitmap:Bitmap, x: Float, y: Float, mPaint:Paint) {
        canvas.save()
        canvas.translate(x, y)
        if (isRtl) {
            canvas.scale(-1F, 1F)
        }
        if (isRtl) {
            canvas.drawBitmap(bitmap, 0 - bitmap.width.toFloat(), 0F, mPaint)
        } else {
            canvas.drawBitmap(bitmap, 0F, 0F, mPaint)
        }
        canvas.restore()
    }

    /**
     * The icon is centred horizontally and placed vertically from mHeight / 2 shifted by the
     * margins. The message baseline sits one icon height below the icon's top.
     */
    private fun drawHintDataNull(canvas: Canvas) {

        val decodeResource = BitmapFactory.decodeResource(resources, R.mipmap.icon_data_null_chart)

        val height = decodeResource.height

        val width = decodeResource.width

        val measureTextX = mWidth / 2 - width / 2F
        val measureTextY = (mHeight / 2 - bottomHeight + topHeight) - height / 2F

        drawBitmapView(canvas, decodeResource, measureTextX, measureTextY, mPaintLine)

        val message = context.getString(R.string.common_data_null)
        if (message.isNotEmpty()) {
            val measureText = mPaintText.measureText(message)
            val measureTextX = mWidth / 2 - measureText / 2
            val measureTextY = measureTextY + (dpToPx(0F) + height)
            drawTextView(canvas, message, measureTextX, measureTextY, mPaintText)
        }

    }

    /**
     * Uses the same double flip as drawBitmapView, with the text width from measureText in place
     * of the bitmap width.
     */
    private fun drawTextView(canvas: Canvas, text:String, x: Float, y: Float, mPaint:Paint) {
        canvas.save()
        canvas.translate(x, y)
        if (isRtl) {
            canvas.scale(-1F, 1F)
        }
        if (isRtl) {
            canvas.drawText(text, 0 - getWidthText(text, mPaint), 0F, mPaint)
        } else {
            canvas.drawText(text, 0F, 0F, mPaint)
        }
        canvas.restore()
    }

    /**
     * 像Toast一样显示选择数据
     */
    private fun drawToastText(canvas: Canvas) {
        if (position < 0 || position > dataValue.size - 1) return
        mPaintText.textSize = textSizeValue
        val textPair = dataValue[position]
        val entryTextValue = if (isRemoveBarTextDecimal) {
            removeTheDecimalPoint(textPair.value.toString())
        } else {
            textPair.value.toString()
        }
        val text = ToastTextFormatter.join(textPair.name, resources.getString(hintResId), entryTextValue)
        val rect = Rect()
        mPaintText.getTextBounds(text, 0, text.length, rect)
        val toastTextStartX = textWidth + textBarInterval
        val toastTextStartY = 6F
        val toastTextEndX = mWidth - toastTextStartX
        val toastTextEndY = rect.height() * 3 + toastTextStartY
        val rectF = RectF(toastTextStartX, toastTextStartY, toastTextEndX, toastTextEndY)
        val path = Path()
        val roundRadius = (toastTextEndY - toastTextStartY) / 2
        path.addRoundRect(rectF, roundRadius, roundRadius, Path.Direction.CCW)

        mPaintText.color = context.resources.getColor(R.color.homeColor)
        mPaintText.style = Paint.Style.STROKE
        canvas.drawPath(path, mPaintText)

        mPaintBar.color = ContextCompat.getColor(context, R.color.bg_white)
        canvas.drawPath(path, mPaintBar)

        mPaintText.style = Paint.Style.FILL_AND_STROKE
        // Text starts one radius in from the left edge, with its baseline half a text height below
        // the box's vertical centre.
        drawTextView(canvas, text, toastTextStartX + roundRadius, roundRadius + toastTextStartY + rect.height() / 2, mPaintText)
    }

    /**
     * 绘制条形图以及底部的文字
     */
    private fun drawValueBar(canvas: Canvas) {
        if (dataValue.size > 0) {
            var left = mBarInterval + textWidth
            dataValue.forEach {
                val right = left + mBarWidth
                val top = (mHeight - bottomHeight) * (valueMax - it.value) / valueMax + topHeight
                val bottom = mHeight - bottomHeight + topHeight
                // Resets the text colour that drawToastText leaves as homeColor.
                mPaintText.color = context.getColor(R.color.lineTextColor)

                val barColorInt = if (it.value <= fluctuation) R.color.bloodSugarStatesNormal else R.color.bloodSugarStatesHigh
                mPaintBar.color = context.resources.getColor(barColorInt)
                val rectF = RectF(left, top, right, bottom)
                val path = Path()
                path.addRoundRect(rectF, mBarWidth / 2, mBarWidth / 2, Path.Direction.CCW)
                // A bar with a value of 0 or less is skipped, but its slot and name are still laid
                // out.
                if (it.value > 0) {
                    canvas.drawPath(path, mPaintBar)
                }
                mPaintText.textSize = textBottomSize
                mPaintText.style = Paint.Style.FILL_AND_STROKE

                // The name is centred with the width of the valueMax label, not its own width, and
                // its baseline is the view's bottom edge.
                drawTextView(canvas, it.name, left + mBarWidth / 2 - textWidth / 2 , mHeight.toFloat(), mPaintText)

                left += mBarInterval + mBarWidth
            }
        }
    }

    /**
     * 绘制横向分隔线和左侧数字
     */
    private fun drawXLine(canvas: Canvas) {
        mPaintText.color = context.getColor(R.color.lineTextColor)
        mPaintLine.color = ContextCompat.getColor(context, R.color.lineSplitColor)
        var value = 0F
        valueInterval = (valueMax / 4).toFloat()
        while (value <= valueMax) {
            val startX = textWidth + textBarInterval
            val startY = (mHeight - bottomHeight) * (valueMax - value) / valueMax + topHeight
            val endX = mWidth.toFloat()
            val endY = startY

            canvas.drawLine(startX, startY, endX, endY, mPaintLine)
            mPaintText.textSize = textSizeTime
            val text = removeTheDecimalPoint(value.toString())
            drawTextView(canvas, text, 0F, endY + textHeight / 2, mPaintText)

            value += valueInterval
        }
    }

    /**
     * 计算点击的是哪个条形图
     * @param x 点击的x坐标
     */
    private fun getEntryDataFromX(x: Float) {
        for (i in dataValue.indices) {
            // The hit range of bar i reaches a quarter gap past each side. Example: label column
            // 20, gap 40, width 16 gives 50 to 86 for i = 0.
            val startX = textWidth + mBarInterval * (i + 1) + mBarWidth * i - mBarInterval / 4
            val endX = textWidth + mBarInterval * (i + 1) + mBarWidth * (i + 1) + mBarInterval / 4
            if (startX <= x && x <= endX) {
                position = i
                invalidate()
                break
            }
        }
    }

    private fun getWidthText(textStr: String, mPaint: Paint): Float {
        return mPaint.measureText(textStr)
    }

    private fun testData() {
        dataValue.add(BarValueEntry(2.5f, "11"))
        dataValue.add(BarValueEntry(4.6f, "12"))
        dataValue.add(BarValueEntry(4.6f, "13"))
        dataValue.add(BarValueEntry(5.7f, "14"))
    }

    /**
     * Layout directions other than RTL and LTR leave isRtl as it was.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.layoutDirection) {
            LAYOUT_DIRECTION_RTL -> {
                isRtl = true
            }
            LAYOUT_DIRECTION_LTR -> {
                isRtl = false
            }
        }
        invalidate()
    }

    /**
     * The grid is always drawn. The tooltip is drawn last so it covers the bars.
     */
    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isRtl) {
            canvas.scale(-1F, 1F, width / 2F, height / 2F)
        }
        if (isDrawHintDataNull) {
            drawXLine(canvas)
            drawHintDataNull(canvas)
        } else {
            drawXLine(canvas)
            drawValueBar(canvas)
            drawToastText(canvas)
        }
    }

    /**
     * Takes the spec sizes as they are, whatever the measure mode.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(mWidth, mHeight)
        computeBarWidthAndInterval()
    }

    /**
     * In RTL the touch x is mirrored with mWidth - x to match the mirrored drawing. Returning true
     * on down keeps the following events coming, and the up event clears the selection before
     * falling through to super.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (isRtl) {
                    getEntryDataFromX(mWidth - event.x)
                } else {
                    getEntryDataFromX(event.x)
                }

                return true
            }
            MotionEvent.ACTION_UP -> {
                position = -1
                invalidate()
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 设置要显示的数据数据
     */
    fun setData(entryList: List<BarValueEntry>) {
        dataValue.clear()
        dataValue.addAll(entryList)
        computeBarWidthAndInterval()
        isDrawHintDataNull = true
        for (i in dataValue.indices) {
            if (dataValue[i].value > 0) {
                isDrawHintDataNull = false
            }
        }
        invalidate()
    }

    /**
     * 设置数据此时之间的波动X
     */
    fun setValueFluctuation(fluctuation: Float) {
        this.fluctuation = fluctuation
    }

    /**
     * 设置最大数
     */
    fun setValueMax(valueMax: Float) {
        this.valueMax = valueMax
    }

    /**
     * 设置波动值
     */
    fun setFluctuation(fluctuation: Float) {
        if (fluctuation <= 0) return
        this.fluctuation = fluctuation
    }

    fun setHintResId(hintResId: Int) {
        this.hintResId = hintResId
    }

    fun setRemoveBarTextDecimal(isRemoveBarTextDecimal:Boolean) {
        this.isRemoveBarTextDecimal = isRemoveBarTextDecimal
    }
}
