/*
 * Draws a 24-hour bar chart of eight values, one bar per three-hour slot, under nine time labels
 * with vertical grid lines. setData stores the values and decides whether the empty-data picture
 * replaces the bars, and onMeasure records the size. Each onDraw recomputes label and bar widths
 * from that size, then draws labels and grid lines and either the bars or the empty hint. Bar
 * colors come from the target range, and bar heights scale against valueMax. In RTL the whole
 * canvas is mirrored, and text and the bitmap are flipped back so they stay readable.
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
import androidx.core.content.ContextCompat.getColor
import com.calrofen.common.R
import com.calrofen.common.base.BaseBarChartView

/**
 * Description: 定义了24小时里面的时间柱状图，固定了只能显示24小时
 */
class BarChartTimeAverageView(content: Context, attrs: AttributeSet) :
        BaseBarChartView(content, attrs) {
    //是否是空数据
    private var isDrawHintDataNull = false

    //是不是移除柱状图点的小数位
    private var isRemoveBarTextDecimal = false

    //时间轴文本
    private val times = arrayOf("00:00", "", "06:00", "", "12:00", "", "18:00", "", "24:00")

    //总的 y 轴高度
    private var mHeight: Int = 0

    //总的宽度
    private var mWidth: Int = 0

    //最小值
    private var valueMin: Float = 0.toFloat()

    //柱状图数据
    private val dataValues = ArrayList<Float>()

    //y 轴最大值
    private var valueMax = 12f

    //时间文本的间距
    private var widthTextTimesInterval = 10

    //时间文本的高度
    private var highTextTimes = 10

    //时间文本的宽度
    private var widthTextTimes = 10
    //柱状图宽度
    private var widthBar = 10

    //目标范围的下限和上限
    private var targetLow = 4.1f
    private var targetHigh = 5.0f

    //是不是从右到左开始的奥
    private var isRtl: Boolean = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

    //柱状图画笔
    private var mPaintBar: Paint = Paint()
    private val mPaintTextTime: Paint
    private val mPaintTextValue: Paint
    /**
     * Used for grid lines and the empty-data bitmap; drawTimerText sets its color to
     * lineSplitColor on every draw.
     */
    private val mPaintLine: Paint

    init {

        mPaintBar.setAntiAlias(true)
        mPaintBar.setColor(getColor(context, R.color.bloodSugarStatesHigh))
        mPaintBar.setStyle(Paint.Style.FILL)
        mPaintBar.setStrokeWidth(2f)


        mPaintTextTime = Paint()
        mPaintTextTime.setAntiAlias(true)
        mPaintTextTime.setTextSize(textSizeTime)
        mPaintTextTime.setColor(content.getColor(R.color.lineTextColor))
        mPaintTextTime.setStyle(Paint.Style.FILL_AND_STROKE)

        mPaintTextValue = Paint()
        mPaintTextValue.setAntiAlias(true)
        mPaintTextValue.setTextSize(textSizeValue)
        mPaintTextValue.setColor(content.getColor(R.color.lineTextColor))
        mPaintTextValue.setStyle(Paint.Style.FILL_AND_STROKE)

        mPaintLine = Paint()
        mPaintLine.setAntiAlias(true)
        mPaintLine.setColor(getColor(context, R.color.bg_line_fgx))
        mPaintLine.setStyle(Paint.Style.STROKE)
        mPaintLine.setStrokeWidth(2f)
    }

    //用于辅助计算每个 bar 的宽度
    //    和第一个 bar 和 y 轴直接的距离
    private fun computeBarWidthAndInterval() {
        if (mWidth == 0) {
            return
        }


        //用第一个时间文本的尺寸计算
        val ms = times[0]
        val rect = Rect()
        // Every label is treated as being as wide as "00:00"; the empty labels are never measured.
        mPaintTextTime.getTextBounds(ms, 0, ms.length, rect)
        widthTextTimes = rect.width()
        highTextTimes = rect.height()


        //0 ---取一个间距
        //12h -- 取一个间距
        //24h -- 取下个间距到头
        widthTextTimesInterval = (mWidth - times.size * widthTextTimes) / (times.size - 1)

        // Nine labels leave eight gaps, one per three-hour slot, so the leftover width is split
        // eight ways, and a bar takes half of one label-plus-gap step. Example: width 900 and
        // label width 36 give interval (900 − 324) / 8 = 72 and bar width (36 + 72) / 2 = 54,
        // before the cap.
        widthBar = (widthTextTimes + widthTextTimesInterval) / 2

        //柱状图最大宽度为 8 dp
        val maxBarWidth = dpToPx(8f).toInt()

        if (widthBar > maxBarWidth) {
            widthBar = maxBarWidth
        }
    }

    /**
     * 画柱状图
     */
    private fun drawBarView(canvas: Canvas) {
        //数据超过 y 轴最大值时，抬高 y 轴上限
        val dataMax = dataValues.maxOrNull()
        // valueMax is a field, so a raised limit stays in force for later draws until
        // setYValueMaxAndMin sets it again. Example: valueMax 12 and a largest value of 15 give
        // 17.
        if (dataMax != null) {
            if (dataMax > valueMax) {
                valueMax = dataMax + 2
            }
        }
        // Bar i is centred in the gap after label i, which is the label's end plus half an
        // interval. With label width 36 and interval 72, bar 0 sits at x = 36 + 36 = 72 and bar 1
        // at 72 + 108 = 180.
        for (i in dataValues.indices) {
            //横坐标的计算
            val x = (widthTextTimes * (i + 1) + widthTextTimesInterval * (i + 0.5)).toInt()

            val startX = x - widthBar / 2 // 柱状图-横向位置
            val stopX = startX + widthBar // 柱状图-横向结束位置  = 开始位置 + 宽度
            // Bars stand on the line just above the time labels, and the same y ends the grid
            // lines in drawTimerText.
            val startY = mHeight - highTextTimes - highTextTimeBarInterval // 起始高度
            //多余的高度
            val veryHeight = startY * dataValues[i] / valueMax
            // Height is proportional to value / valueMax, so a value equal to valueMax reaches the
            // top of the view. Example: startY 300, value 6 and valueMax 12 put the bar top at
            // 150.
            val startStopY = (startY - veryHeight).toInt()   // 柱状图双横坐标位置

            //根据目标范围选择颜色
            var bloodSugarStatesColor = R.color.bloodSugarStatesHigh

            //取值在其中一个区间段中
            if (dataValues[i] in targetLow..targetHigh) {
                // Both bounds count as normal, values below the range count as low, and every
                // other value keeps the high color.
                bloodSugarStatesColor = R.color.bloodSugarStatesNormal
            } else if (dataValues[i] < targetLow) {
                bloodSugarStatesColor = R.color.bloodSugarStatesLow
            }

            //最大值的情况
            if (dataValues[i] > targetHigh) {
                bloodSugarStatesColor = R.color.bloodSugarStatesHigh
            }

            //一个 5 dp 的圆角度
            val roundCorner = dpToPx(5f)

            //设置柱状图和数值的颜色
            mPaintBar.setColor(getColor(context, bloodSugarStatesColor))
            mPaintTextValue.setColor(getColor(context, bloodSugarStatesColor))

            val bartRect = RectF(startX.toFloat(), startY, stopX.toFloat(), startStopY.toFloat())
            //先构建一个圆角矩形
            val secondPath = Path()
            secondPath.addRoundRect(bartRect, roundCorner, roundCorner, Path.Direction.CCW)
            // Zero and negative values get neither a bar nor a number, and their slot stays empty.
            if (dataValues[i] <= 0f) {
                continue
            }
            // 画柱状图
            canvas.drawPath(secondPath, mPaintBar)

            //需要时移除数值的小数位
            var showText = dataValues[i].toString()
            if (isRemoveBarTextDecimal) {
                // Float.toString always includes a fractional part, such as "5.0", and
                // removeTheDecimalPoint rewrites it.
                showText = removeTheDecimalPoint(showText)
            }

            //数值文本居中
            val timerTextRect = Rect()
            mPaintTextValue.getTextBounds(showText, 0, showText.length, timerTextRect)
            val withTextHalfInterval = timerTextRect.width() / 2
            val textX = x - withTextHalfInterval

            //文本y是从下往上的数值，怕不好计算到上面的bar值，所以直接这么写
            val textY = startStopY - highBarTextValueInterval

            // The text is centred on the bar's x, and its baseline sits highBarTextValueInterval
            // above the bar top.
            drawTextView(canvas, showText, textX.toFloat(), textY.toFloat(), mPaintTextValue)
        }
    }

    //画位图，RTL 时水平翻转
    private fun drawBitmapView(canvas: Canvas, bitmap: Bitmap, x: Float, y: Float, paint: Paint) {
        // onDraw has already mirrored the canvas in RTL. Flipping it again here and drawing at
        // −width puts the bitmap back on x to x + width in layout terms, with its pixels the right
        // way round.
        canvas.save()
        canvas.translate(x, y) //移动位置

        if (isRtl) {
            canvas.scale(-1f, 1f)
        }
        if (isRtl) {//是rtl,构建水平翻转之后的位置
            canvas.drawBitmap(bitmap, -bitmap.width.toFloat(), 0.toFloat(), paint)
        } else {
            canvas.drawBitmap(bitmap, 0.toFloat(), 0.toFloat(), paint)
        }
        canvas.restore()
    }

    /**
     * 画空数据提示
     */
    private fun drawHintDataNull(canvas: Canvas) {
        val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_data_null_chart)
        val bitHeight = bitmap.height.toFloat()
        val bitWidth = bitmap.width.toFloat()
        val bitmapLeft = mWidth / 2 - bitWidth / 2
        val bitmapTop = mHeight / 2 - bitHeight / 2
        drawBitmapView(canvas, bitmap, bitmapLeft, bitmapTop, mPaintLine)


        val hintString = context.getString(R.string.common_data_null)
        if (hintString.isNotEmpty()) {
            val hintStringWidth = mPaintTextTime.measureText(hintString)
            // The hint's baseline is the bitmap's bottom edge, and its measured width centres it
            // horizontally.
            val topY : Float = ((bitHeight + dpToPx(0f)) + bitmapTop)

            drawTextView(canvas, hintString, mWidth / 2 - hintStringWidth / 2, topY, mPaintTextTime)
        }
    }

    /**
     * 画文本
     */
    private fun drawTextView(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint) {
        // This uses the same double flip as drawBitmapView, so in RTL the glyphs read normally
        // while their position follows the mirrored layout.
        canvas.save()
        canvas.translate(x, y) //移动位置

        if (isRtl) {
            canvas.scale(-1f, 1f)
        }
        if (isRtl) {
            canvas.drawText(text, -getWidthText(text, paint), 0.toFloat(), paint)
        } else {
            canvas.drawText(text, 0.toFloat(), 0.toFloat(), paint)
        }
        canvas.restore()
    }

    /**
     * 画时间文本
     */
    private fun drawTimerText(canvas: Canvas) {
        val timesLength = times.size
        // Label i starts after i label-plus-gap steps, so with widths 36 and 72 the labels start
        // at 0, 108 and 216. Empty labels draw no text but still get a grid line, which gives nine
        // lines and five visible times.
        for (i in 0 until timesLength) {
            //时间文本
            val timer = times[i]
            //文本开始的 x 坐标
            var x = if (i > 0) i * (widthTextTimes + widthTextTimesInterval) else 0
            val y = mHeight - 2
            // The last label is right-aligned to the view width minus textEndPadding, and its grid
            // line moves with it.
            if (i == times.size - 1) {
                //最后一个靠右对齐
                x = width - widthTextTimes - textEndPadding.toInt()
                drawTextView(canvas, timer, x.toFloat(), y.toFloat(), mPaintTextTime)
            } else {
                drawTextView(canvas, timer, x.toFloat(), y.toFloat(), mPaintTextTime)
            }

            var timerLineX = x + widthTextTimes / 2
            var timerLineStartY = mHeight - highTextTimes - highTextTimeBarInterval
            mPaintLine.setColor(getColor(context, R.color.lineSplitColor))
            canvas.drawLine(timerLineX.toFloat(), 0f, timerLineX.toFloat(), timerLineStartY, mPaintLine)
        }
    }

    private fun getWidthText(timer: String, paint: Paint): Float {
        return paint.measureText(timer)
    }

    /**
     * 用于测试数据
     */
    private fun testData() {
        dataValues.add(1f)
        dataValues.add(1f)
        dataValues.add(1f)
        dataValues.add(1f)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        isRtl = newConfig.layoutDirection == View.LAYOUT_DIRECTION_RTL
        invalidate()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The canvas is mirrored around the centre before anything is drawn, so every later x is
        // computed in LTR terms.
        if (isRtl) {
            canvas.scale(-1f, 1f, width / 2f, height / 2f)
        }
        if (isDrawHintDataNull) {
            computeBarWidthAndInterval()
            //将文本画出来
            drawTimerText(canvas)
            //画空数据显示的效果
            drawHintDataNull(canvas)
            return
        }

        computeBarWidthAndInterval()
        //将文本画出来
        drawTimerText(canvas)

        //画柱状图
        drawBarView(canvas)
    }

    //记录测量的宽高
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The spec sizes are taken as they are whatever the mode, so wrap_content fills all the
        // space offered.
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(mWidth, mHeight)
    }

    /**
     * 显示的数据，必须是 8 个时段的数据，全部不大于0时显示空数据提示
     */
    fun setData(values: List<Float>) {
        // The hint is assumed first. A list without exactly eight values shows the empty picture
        // and leaves the previous values stored but not drawn. Eight values show bars only if at
        // least one is above 0, so eight zeros still show the hint.
        this.isDrawHintDataNull = true
        if (values.size != 8) {
            this.invalidate()
            return
        }
        dataValues.clear()
        dataValues.addAll(values)
        //遍历判断是不不是至少有一个柱状
        val dataSize = dataValues.size
        for (i in 0 until dataSize) {
            if (dataValues[i] > 0f) {
                this.isDrawHintDataNull = false
            }
        }

        this.invalidate()
    }

    fun setRemoveBarTextDecimal(isRemoveBarTextDecimal: Boolean) {
        this.isRemoveBarTextDecimal = isRemoveBarTextDecimal
    }

    /**
     * None of these setters calls invalidate, so new values take effect on the next draw.
     */
    fun setTargetHighAndLow(targetLow: Float, targetHigh: Float) {
        this.targetLow = targetLow
        this.targetHigh = targetHigh
    }

    fun setYValueMaxAndMin(valueMin: Float, valueMax: Float) {
        this.valueMin = valueMin
        this.valueMax = valueMax
    }
}
