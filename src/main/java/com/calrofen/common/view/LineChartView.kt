/*
 * Draws a scrollable, pinch-zoomable glucose chart. It shows series of (time, value) entries as
 * curves or straight lines, high/normal/low target bands, axis labels, life-event markers and a
 * touch crosshair that feeds a toast view. Callers set the X range, which fixes how many view
 * widths the content spans, then the series, which also fixes the Y range, then the life events.
 * onDraw flips the canvas so y grows upward from the bottom-left. Helpers map values through
 * getLinePointFromEntry and flip text and bitmaps back locally. Touch code chooses between
 * scrolling, zooming and the crosshair, and shares mWidth, scrollX and touchX with the drawing
 * code.
 */
package com.calrofen.common.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.content.ContextCompat.getColor

import com.calrofen.common.R
import com.calrofen.common.base.BaseView
import com.calrofen.common.entity.Entry
import com.calrofen.common.entity.LineChartEntity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.TimeUtil

import java.math.BigDecimal

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 *  描述：血糖曲线折线图
 */
class LineChartView(content: Context, attrs: AttributeSet) : BaseView(content, attrs) {


    /**
     * Receives the series and life events on every onDraw and the X value under the finger from
     * updateTouchX; its bitmap is drawn at the top only while the crosshair shows.
     */
    private var showToastView: BaseLineChartToastView? = null

    /**
     * Six gradient colours and stop positions built by setHeartLine; changeLineColor is only
     * reached through drawBloodSugarData, which calls setHeartLine first.
     */
    private lateinit var colors: IntArray // 动态颜色数组
    // 动态位置，与数组相对应
    private lateinit var pos: FloatArray
    /**
     * Time of the first ACTION_MOVE after a press, 0 until that move arrives; its gap to
     * touchTimeStart then decides between crosshair and scrolling for the whole gesture.
     */
    private var touchTimeEnd: Long = 0
    private var touchTimeStart: Long = 0
    private var touchXMin = 0f
    private var touchXMax = 0f
    /**
     * Set only for the length of one setScale step; single-finger scrolling is skipped while it is
     * true.
     */
    private var isCanvasScale = false // 记录是否正在缩放 或者 滑动
    private var mHigh: Float = 0F//view高
    /**
     * Drawable content width in pixels, from mWidthView up to mWidthMax; everything is laid out
     * across it, and the scroll range is mWidth - mWidthView.
     */
    private var mWidth: Float = 0F//内容宽(可缩放)
    /**
     * Content width for all pages, reset by onSizeChanged and setValueXMaxAndMin; zooming clamps
     * mWidth to it, and when it equals the view width touch takes the non-scrolling path.
     */
    private var mWidthMax: Float = 0F//内容最大宽
    private var mWidthView: Float = 0F//view宽
    private var timeTextSize: Float = 10F
    private var lineValueStrokeWidth: Float = 2F
    private var lineCircleRadiusLife: Float = 2F//有生活事件的点的大小
    private var lineCircleRadiusLifeMax: Float = 2F//末端点外圈半径
    private var lineSplitStrokeWidth: Float = 2F
    private var lineCircleRadiusLifeWidth: Float = 2F
    private var lineSplitColor: Int = 0
    private var lineTextColor: Int = 0
    private var lineTargetBgColor: Int = 0
    private var lineCircleColor: Int = 0
    private var lineBgColor: Int = 0
    private var lineTargetHigh: Float = 10F
    private var lineTargetLow: Float = 4.4F
    private var lineValueMax: Float = 16F
    private var lineValueMin: Float = 0F
    private var lineValueXMax: Long = 20L
    private var lineValueXMin: Long = 0L
    /**
     * X span in milliseconds that one view width should cover; setValueXMaxAndMin divides the full
     * X range by it to get numPage.
     */
    private var lineValueXItemLength: Long = 24 * 3600L * 1000 - 200//每个X轴长度 (默认24小时)
    private lateinit var painSplitLine: Paint
    private lateinit var painText: Paint
    private lateinit var painLineChart: Paint  //血糖曲线画笔
    private lateinit var mCanvas: Canvas
    private var highText: Float = 10F//文字高
    private var widthText: Float = 10F//文字宽
    /**
     * Baseline of the X labels; above it come the label height, the life-event band and then the
     * plot area, which ends highTop below the view's top.
     */
    private var highBottom: Float = 40F//底部预留
    private val highTop = 20F//顶部预留
    /**
     * Series currently drawn; getLineChartData hands out this same list.
     */
    private var mDataBloodSugar = ArrayList<LineChartEntity>()
    private var mDataLife = ArrayList<Entry>()
    private var mDataXName = ArrayList<String>()
    private var highLife: Float = 50F//生活事件高
    private var widthLife: Float = 50F//生活事件宽
    private val highLifeNormal: Float = 50F//生活事件高
    private lateinit var paintLineTargetBg: Paint
    private lateinit var paintLineBg: Paint
    /**
     * Number of view widths the content spans, at least 1.
     */
    private var numPage: Long = 1 //可显示的页数(视窗数据)
    private lateinit var typedArray: TypedArray
    private var isDrawTargetBg: Boolean = true
    private var isDrawTargetText: Boolean = true
    private var isDrawTargetRemoveDecimal: Boolean = false//目标范围的值是否去除小数点位数(默认保留)
    private var isDrawYValueRemoveDecimal = true//y轴的值是否去除小数点位数(默认去除)
    private var isDrawLifeIcon: Boolean = false
    private var isDrawLifeIconTime: Boolean = false
    private var isDrawTouchUI: Boolean = true
    private var isDrawHintDataNull: Boolean = true
    private var isDrawYLineView: Boolean = true
    private var isDrawYTextView: Boolean = true
    private var isDrawBg: Boolean = false
    private var isLineBezierCurve: Boolean = true//是否画曲线(否则画折线)
    /**
     * Cleared and refilled each frame only from series marked isLifeRefer, keyed by pixel x, so
     * two points at the same x keep the later one.
     */
    private var mapLife = HashMap<Float, Float>() //参考曲线上的点(x -> y)，用于触摸高亮
    private var MP: Double = 0.0 //两手指当前间距
    private var oldMP: Double = 0.0
    private var mLastX: Int = 0//上次Touch的x位置
    private var mPointNum: Int = 0//当前手指点击数量
    private var ylineLength: Int = 4
    /**
     * Left pixel edges of the life markers from the last frame, used by checkShowLifeDialog for
     * hit tests.
     */
    private var lineLifeX: ArrayList<Float> = ArrayList()
    private var isShowTouch = false
    /**
     * Crosshair x in content coordinates (view x plus scrollX); the negative start keeps it left
     * of the plot.
     */
    private var touchX = -40F // 触摸指示的位置
    // 动画相关字段
    private var animProgress = 1f // 0~1，控制绘制线的长度比例
    private var isAnimating = false // 是否正在执行动画
    private val animDuration = 800L // 切换动画时长
    private var startTouchX = 0f

    private var startTouchY = 0f

    private var isAnimatorNormal = false//是否开启动画

    private var switchAnimator: ValueAnimator? = null

    private var isRTL = false // 是否为阿拉伯语等 RTL 语言

    /**
     * Attributes are read and the array is recycled before initPaint, because the paints take
     * their colours and widths from the values initConfig read.
     */
    init {
        typedArray = content.obtainStyledAttributes(
            attrs,
            R.styleable.BloodSugarLineChartView
        )
        isRTL = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        initConfig()
        typedArray.recycle()
        initPaint()
        initXNameData()
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    /*初始化配置*/
    private fun initConfig() {
        lineSplitColor = typedArray.getColor(
            R.styleable.BloodSugarLineChartView_lineSplitColor,
            getColor(context, R.color.lineSplitColor)
        )
        lineSplitStrokeWidth = typedArray.getDimension(
            R.styleable.BloodSugarLineChartView_lineSplitStrokeWidth,
            dpToPx(1f)
        )
        lineTextColor = typedArray.getColor(
            R.styleable.BloodSugarLineChartView_lineTextColor,
            getColor(context, R.color.lineTextColor)
        )
        lineTargetBgColor = typedArray.getColor(
            R.styleable.BloodSugarLineChartView_lineTargetBgColor,
            getColor(context, R.color.lineTargetBgColor)
        )
        lineCircleColor = typedArray.getColor(
            R.styleable.BloodSugarLineChartView_lineCircleColor,
            getColor(context, R.color.lineCircleColor)
        )
        lineBgColor = typedArray.getColor(
            R.styleable.BloodSugarLineChartView_lineBgColor,
            getColor(context, R.color.lineBgColor)
        )
        timeTextSize = typedArray.getDimension(
            R.styleable.BloodSugarLineChartView_timeTextSize,
            spToPx(12f)
        )
        lineValueStrokeWidth = typedArray.getDimension(
            R.styleable.BloodSugarLineChartView_lineValueStrokeWidth,
            dpToPx(2f)
        )
        lineCircleRadiusLife = typedArray.getDimension(
            R.styleable.BloodSugarLineChartView_lineCircleRadiusLife,
            dpToPx(3f)
        )
        lineCircleRadiusLifeMax = typedArray.getDimension(
            R.styleable.BloodSugarLineChartView_lineCircleRadiusLifeMax,
            dpToPx(7f)
        )
        lineCircleRadiusLifeWidth = typedArray.getDimension(
            R.styleable.BloodSugarLineChartView_lineCircleRadiusLifeWidth,
            dpToPx(0.4f)
        )
    }

    /**
     * Also called at the start of every onDraw, so colour, alpha, shader and path-effect changes
     * made while drawing one frame do not carry into the next.
     */
    private fun initPaint() {
        painSplitLine = Paint()
        painSplitLine.color = lineSplitColor
        painSplitLine.isAntiAlias = true
        painSplitLine.style = Paint.Style.STROKE
        painSplitLine.strokeWidth = lineSplitStrokeWidth

        painText = Paint()
        painText.isAntiAlias = true
        painText.color = lineTextColor
        painText.textSize = timeTextSize
        painText.style = Paint.Style.FILL_AND_STROKE

        paintLineTargetBg = Paint()
        paintLineTargetBg.isAntiAlias = true
        paintLineTargetBg.style = Paint.Style.FILL
        paintLineTargetBg.strokeWidth = 2f
        paintLineTargetBg.color = lineTargetBgColor

        paintLineBg = Paint()
        paintLineBg.isAntiAlias = true
        paintLineBg.style = Paint.Style.FILL
        paintLineBg.strokeWidth = 2f
        paintLineBg.color = lineBgColor

        painLineChart = Paint()
        painLineChart.color = lineSplitColor
        painLineChart.isAntiAlias = true
        painLineChart.style = Paint.Style.STROKE
        painLineChart.strokeWidth = lineValueStrokeWidth
    }

    /**
     * Horizontal distance only, between the first two pointers; 0 unless exactly two are down.
     */
    private fun spacing(event: MotionEvent): Double {
        return if (event.pointerCount == 2) {
            val x = event.getX(0) - event.getX(1)
            abs(x).toDouble()
        } else 0.toDouble()
    }

    /**
     * 绘制背景
     */
    private fun drawBgView() {
        // Top and bottom look swapped because the canvas is flipped: mHigh is the top of the view
        // in the upward axis that onDraw sets up.
        if (!isDrawBg) return
        val rect = Rect()
        rect.left = 0
        rect.right = mWidth.toInt()
        rect.top = mHigh.toInt()
        rect.bottom = 0
        paintLineBg.color = lineBgColor
        mCanvas.drawRect(rect, paintLineBg)
    }

    /**
     * Line height of the label paint: bottom minus top of the font metrics plus leading, used as
     * the X label band and as a layout offset.
     */
    private fun getTextHeight(): Float {
        painText.textSize = timeTextSize
        val fontMetrics = painText.fontMetrics
        return fontMetrics.bottom - fontMetrics.top + fontMetrics.leading
    }

    private fun getWidthText(`val`: String): Float {
        return painText.measureText(`val`)
    }

    /*绘制文字*/
    private fun drawTextView(
        text: String,
        x: Float,
        y: Float
    ) {
        // Text must be flipped back or it would show upside down on the flipped canvas;
        // translating first makes the flip happen around the anchor point.
        mCanvas.save()
        mCanvas.translate(x, y)
        if (isRTL) {
            mCanvas.scale(-1f, 1f) // 水平镜像翻转，适配阿拉伯语 RTL 布局
        }
        mCanvas.scale(1f, -1f) // 垂直镜像翻转
        // In RTL the horizontal flip is undone too, and the text is moved left by its width so it
        // ends at the anchor, mirroring the LTR layout while the glyphs stay readable.
        val drawX = if (isRTL) 0f - getWidthText(text) else 0f
        mCanvas.drawText(text, drawX, 0f, painText)
        mCanvas.restore()
    }

    /*绘制图片*/
    private fun drawBitmap(bitmap: Bitmap, x: Float, y: Float) {
        // Same local flip as drawTextView; here y is the bitmap's top edge in the upward axis and
        // it extends down from there, and in RTL x is its right edge.
        mCanvas.save()
        mCanvas.translate(x, y)
        if (isRTL) {
            mCanvas.scale(-1f, 1f) // 水平镜像翻转，适配 RTL 布局
        }
        mCanvas.scale(1.0f, -1.0f)
        if (isRTL) {
            mCanvas.drawBitmap(bitmap, 0f - bitmap.width, 0f, Paint())
        } else {
            mCanvas.drawBitmap(bitmap, 0f, 0f, Paint())
        }
        mCanvas.restore()
    }

    /*绘制Y轴线*/
    private fun drawYLineView() {
        if (isDrawYLineView) {
            painText.color = getColor(context, R.color.lineTextColor)
            // Height of one grid step. Example: mHigh 400, highBottom 40, highLife 50, highTop 20
            // and highText 20 leave 270, so with 4 steps the lines sit 67.5 px apart starting at
            // 110.
            val highY = (mHigh - highBottom - highLife - highTop - highText) / ylineLength
            for (i in 0..ylineLength) {
                val y = highBottom + highText + highLife + highY * i
                mCanvas.drawLine(widthText, y, mWidth, y, painSplitLine)
            }
        }
    }

    /*绘制Y文字*/
    private fun drawYTextView() {
        if (isDrawYTextView) {
            painText.color = getColor(context, R.color.lineTextColor)
            // Value per grid step; a range of 0..16 with 4 steps gives labels 0, 4, 8, 12 and 16.
            val sy = lineValueMax - lineValueMin
            val dva = sy / ylineLength
            val highY = (mHigh - highBottom - highLife - highTop - highText) / ylineLength
            // Labels follow scrollX, so they stay pinned at the left edge of the visible window
            // while the content scrolls; the optional background strip hides the grid lines behind
            // them.
            val painW = scrollX.toFloat()
            val rect = Rect()
            rect.left = painW.toInt()
            rect.right = (painW + widthText).toInt()
            rect.top = mHigh.toInt()
            rect.bottom = 0
            if (isDrawBg) {
                mCanvas.drawRect(rect, paintLineBg)
            }
            for (i in 0..ylineLength) {
                val y = highBottom + highText + highLife + highY * i
                var yVal = (dva * i + lineValueMin).toString()
                if (isDrawYValueRemoveDecimal) yVal = removeTheDecimalPoint(yVal)
                // The baseline goes a third of a text height below the grid line so the label sits
                // roughly on the line's height.
                drawTextView(yVal, painW, y - highText / 3)
            }
        }
    }

    /*绘制X轴文字*/
    private fun drawXTextView() {
        painText.color = getColor(context, R.color.lineTextColor)
        if (mDataXName.isNotEmpty()) {
            // All gaps are sized from the first label's width. Example: mWidth 1000, widthText 40
            // and five labels 40 px wide give gaps of (1000 - 40 - 200) / 4 = 190, so labels start
            // at 40, 270, 500 and 730.
            val width = getWidthText(mDataXName[0])
            val maTx = ((mWidth - widthText - mDataXName.size * width)
                    / (mDataXName.size - 1))
            for (i in 0 until mDataXName.size - 1) {
                val x = widthText + i * (width + maTx)
                drawTextView(mDataXName[i], x, highBottom)
            }
            // The last label is right-aligned to the content's right end instead of using the
            // spacing formula, e.g. at 1000 - 40 = 960.
            if (mDataXName.size > 0) {
                drawTextView(
                    mDataXName[mDataXName.size - 1],
                    mWidth - getWidthText(mDataXName[mDataXName.size - 1]),
                    highBottom
                )
            }
        }
    }

    /**
     * 血糖折线图
     */
    private fun drawBloodSugarData() {
        if (mDataBloodSugar.isNotEmpty()) {
            // Builds the gradient stops first, since any series may use them, and clears the touch
            // lookup so that only this frame's points are in it.
            setHeartLine()
            mapLife.clear()
            for (item in mDataBloodSugar) {
                drawLineView(item)
            }
        }
    }

    /**
     * 单个折线图
     * @param item
     */
    private fun drawLineView(item: LineChartEntity) {
        if (item.data.isNotEmpty()) {
            // Setting the colour also resets alpha, so the fill alpha of a previous series does
            // not carry into this one.
            painLineChart.color = item.color
            changeLineColor(item.isGradient, painLineChart)
            val mLineData = item.data
            val path = if (isLineBezierCurve) {
                getPathLineBezierCurveFromData(mLineData, item.isLifeRefer)
            } else {
                getPathLineFromData(mLineData, item.isLifeRefer)
            }
            // 只有动画结束时才绘制端点
            if (item.isEndCircle && mLineData.isNotEmpty() && animProgress == 1f) {
                val finalD = mLineData[(mLineData.size - 1)]
                val finalPoint = getLinePointFromEntry(finalD)
                drawLineCircle(
                    item, finalPoint.first, finalPoint.second,
                    mLineData[(mLineData.size - 1)].y
                )
            }
            // Solid, dashed and filled forms are independent flags, so one series can draw several
            // of them over the same path.
            if (item.isDrawLine) {
                paintLineTargetBg.alpha = 100
                painLineChart.style = Paint.Style.STROKE
                painLineChart.pathEffect = null//实线
                mCanvas.drawPath(path, painLineChart)
            }
            if (item.isDrawDottedLine) {
                paintLineTargetBg.alpha = 100
                painLineChart.style = Paint.Style.STROKE
                painLineChart.pathEffect = DashPathEffect(
                    floatArrayOf(10f, 10f), 0f
                )//虚线
                mCanvas.drawPath(path, painLineChart)
            }
            // Filling an open path closes it from the last point back to the first, shading the
            // area it encloses at alpha 10.
            if (item.isDrawBgClose) {
                painLineChart.style = Paint.Style.FILL
                painLineChart.alpha = 10
                mCanvas.drawPath(path, painLineChart)
            }
        }
    }

    /**
     * 血糖折线拐点
     */
    private fun drawLineCircle(item: LineChartEntity, x: Float, y: Float, yS: Float) {
        // 只有在绘制结束时，才绘制端点
        if (item.isEndCircle) {
            paintLineBg.color = item.color
            val color: Int
            // Below the low target uses the low colour, the inclusive range low..high the normal
            // colour, anything above it the high colour; with 4.4..10 a last value of 10 is
            // normal.
            if (yS < lineTargetLow) {
                color = getColor(context, R.color.lineTargetLow)
            } else if (yS in lineTargetLow..lineTargetHigh) {//正常
                color = getColor(context, R.color.lineTargetNormal)
            } else {
                color = getColor(context, R.color.lineTargetHigh)
            }
            if (item.isEndCircle) {//圆点
                val painLifeC = Paint()
                painLifeC.isAntiAlias = true
                painLifeC.style = Paint.Style.FILL
                painLifeC.color = color
                painLifeC.alpha = 30
                // Three concentric marks: a faint halo at the outer radius, a dotted ring just
                // outside the dot, then the solid dot.
                mCanvas.drawCircle(
                    x,
                    y,
                    lineCircleRadiusLifeMax,
                    painLifeC
                )
            }
            if (item.isEndCircle) {//小虚线圆
                val pains = Paint()
                pains.color = color
                pains.isAntiAlias = true
                pains.style = Paint.Style.STROKE
                pains.strokeWidth = lineCircleRadiusLifeWidth
                // 细动线
                pains.pathEffect = DashPathEffect(
                    floatArrayOf(1f, 1f), 0f
                )
                // The ring radius is the dot radius plus twice the ring's stroke width, so the
                // ring clears the dot.
                mCanvas.drawCircle(
                    x,
                    y,
                    lineCircleRadiusLife + lineCircleRadiusLifeWidth * 2,
                    pains
                )
            }
            if (item.isEndCircle) {//小圆点
                val painLife = Paint()
                painLife.isAntiAlias = true
                painLife.style = Paint.Style.FILL
                painLife.color = color
                mCanvas.drawCircle(
                    x,
                    y,
                    lineCircleRadiusLife,
                    painLife
                )
            }
        }
    }

    /**
     * Maps an entry to canvas pixels in the upward axis. Example: mWidth 1000, widthText 40, X
     * range 0..86400000 and x 43200000 give 960 * 0.5 + 40 = 520. Bands of 40, 20 and 50 with top
     * 20 in a 400 px view leave 270 px, so y 8 on 0..16 gives 135 + 110 = 245.
     */
    private fun getLinePointFromEntry(e: Entry): Pair<Float, Float> {
        //底部预留 + 文字高度 + 生活事件高度
        val mHighImpl = highBottom + highText + highLife
        //View的高度 - 底部区域 - 顶部预留
        val mSpace = mHigh - mHighImpl - highTop
        //x 轴 = (View的宽度 - 文字的预留宽度) * X数值的距离/X数值的范围 + 文字的预留宽度
        val x = ((mWidth - widthText) * (e.x - lineValueXMin) / (lineValueXMax - lineValueXMin)
                + widthText)
        //y 轴 = 可绘制高度 * Y数值的距离/Y数值的范围 + 底部区域
        val y = ((mSpace * (e.y - lineValueMin) / (lineValueMax - lineValueMin))
                + mHighImpl)
        return Pair(x, y)
    }

    /**
     * Each segment is a cubic whose control points sit at the horizontal midpoint, one at the
     * previous y and one at the current y, so the curve leaves and enters each point flat and
     * stays between the two y values.
     */
    private fun getPathLineBezierCurveFromData(
        mLineData: ArrayList<Entry>,
        lifeRefer: Boolean,
        path: Path = Path()
    ): Path {
        // 根据动画进度取部分数据
        val animatedSize = (mLineData.size * animProgress).toInt()
        // Only the first size * animProgress entries are used, rounded down: 10 entries at
        // progress 0.35 draw 3.
        for (i in 0 until animatedSize) {
            val e = mLineData[i]
            val point = getLinePointFromEntry(e)
            val x = point.first
            val y = point.second
            // Only a reference series fills the touch lookup and the touchXMin..touchXMax span in
            // which the crosshair dot and toast appear; if several series are marked, the last one
            // drawn sets the span.
            if (lifeRefer) {
                mapLife[x] = y
                if (i == 0) touchXMin = x
                if (i == animatedSize - 1) touchXMax = x
            }
            if (i == 0) {
                path.moveTo(x, y)
            } else {
                val preEntry = mLineData[i - 1]
                val prePoint = getLinePointFromEntry(preEntry)
                val xPre = prePoint.first
                val yPre = prePoint.second
                // Example: a previous point (100, 200) and a current point (140, 260) give
                // controls (120, 200) and (120, 260).
                path.cubicTo((xPre + x) / 2, yPre, (xPre + x) / 2, y, x, y)
            }
        }
        return path
    }

    /**
     * Straight-line form of the path above, with the same animation cut and touch bookkeeping.
     */
    private fun getPathLineFromData(
        mLineData: ArrayList<Entry>,
        lifeRefer: Boolean,
        path: Path = Path()
    ): Path {
        // 根据动画进度取部分数据（从左向右逐条推进）
        val animatedSize = (mLineData.size * animProgress).toInt()
        for (i in 0 until animatedSize) {
            val e = mLineData[i]
            val point = getLinePointFromEntry(e)
            val x = point.first
            val y = point.second
            if (lifeRefer) {
                mapLife[x] = y
                if (i == 0) touchXMin = x
                if (i == animatedSize - 1) touchXMax = x
            }
            if (i == 0) {
                path.moveTo(x, y)
            } else {
                path.lineTo(x, y)
            }
        }
        return path
    }

    /**
     * 将折线颜色修改为渐变色
     */
    private fun changeLineColor(isGradient: Boolean, painLineChart: Paint) {
        // The gradient is vertical and fixed to the plot area, so the colour a line takes depends
        // only on its height, using the same target fractions as the bands drawn by drawBgTarget.
        if (isGradient) {
            val cur = highBottom + highText + highLife
            // The gradient runs from the top of the plot area (position 0, the high colour) down to the
            // bottom of the plot area, matching the order of the stops.
            val linearGradient =
                LinearGradient(
                    0f,
                    mHigh - highTop,
                    0f,
                    cur,
                    colors,
                    pos,
                    Shader.TileMode.CLAMP
                )
            painLineChart.shader = linearGradient
        } else {
            painLineChart.shader = null
        }
    }

    /*生活事件数据*/
    private fun drawLifeView() {
        // Markers wait for the switch animation to finish.
        if (animProgress < 1f) return
        if (isDrawLifeIcon) {
            drawLifeIconView()
        } else {
            drawLifeDotView()
        }
    }

    /**
     * Each dot sits at its event's own (x, y) on the value scale, in a colour chosen by type.
     */
    private fun drawLifeDotView() {
        lineLifeX.clear()
        mDataLife.let {
            for (d in mDataLife) {
                val pain = Paint()
                pain.isAntiAlias = true
                pain.style = Paint.Style.FILL

                // Types outside 1..6 keep the new Paint's default colour, black.
                if (d.type == 1) {
                    pain.color = getColor(context, R.color.life_food)
                } else if (d.type == 2) {
                    pain.color = getColor(context, R.color.life_medicine)
                } else if (d.type == 3) {
                    pain.color = getColor(context, R.color.life_insulin)
                } else if (d.type == 4) {
                    pain.color = getColor(context, R.color.life_sport)
                } else if (d.type == 6) {
                    pain.color = getColor(context, R.color.life_sleep)
                } else if (d.type == 5) {
                    pain.color = getColor(context, R.color.life_fingertip)
                }

                val point = getLinePointFromEntry(d)
                val x = point.first
                val y = point.second
                // Points over the Y label column are not drawn, but their x is still recorded for
                // hit tests.
                if (x > widthText) {
                    mCanvas.drawCircle(x, y, lineCircleRadiusLife, pain)
                }
                lineLifeX.add(x)
            }
        }
    }

    /**
     * Each event gets an icon decoded by type. The icon sits on the life band just above the X
     * labels, except for type 5, which is centred on its own point.
     */
    private fun drawLifeIconView() {
        lineLifeX.clear()
        var iconHigh: Float
        var iconWidth: Float
        mDataLife.let {
            for (d in mDataLife) {
                iconWidth = widthLife
                //food：默认
                var bitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_line_chart_food)
                if (d.type == 1) {
                    bitmap =
                        BitmapFactory.decodeResource(resources, R.mipmap.icon_line_chart_food)
                }
                if (d.type == 2) {
                    bitmap = BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.icon_line_chart_medicine
                    )
                }
                if (d.type == 3) {
                    bitmap = BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.icon_line_chart_insulin
                    )
                }
                if (d.type == 4) {
                    bitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_line_chart_sport)
                }
                if (d.type == 6) {
                    bitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_line_chart_sleep)
                }
                if (d.type == 5) {
                    bitmap =
                        BitmapFactory.decodeResource(resources, R.mipmap.icon_line_chart_fingertip)//指尖血图标
                }
                val point = getLinePointFromEntry(d)
                var x = point.first
                val y = point.second
                // This is the top edge in the upward axis, so the icon's bottom rests at
                // highBottom + highText, on the life band.
                iconHigh = highBottom + highText + bitmap.height
                if (d.type == 5) {
                    iconWidth = dpToPx(14f)
                    val w = iconWidth.toInt()
                    bitmap = Bitmap.createScaledBitmap(bitmap, w, w, true)
                    // Type 5 is scaled to a 14 dp square and its top is half its height above the
                    // point, which centres it on y.
                    iconHigh = (y + bitmap.height / 2)//指尖血图标y坐标为点的y坐标
                }
                // x becomes the icon's left edge, so the icon is centred on the event time; that
                // edge is what checkShowLifeDialog tests.
                x -= bitmap.width / 2
                lineLifeX.add(x)
                // Icons are skipped, though still recorded, unless widthText + x exceeds the icon
                // width.
                if (widthText + x > iconWidth) {
                    drawBitmap(bitmap, x, iconHigh)
                }
                // The time label sits right of the icon, with its baseline a quarter text height
                // below the icon's middle; the paint colour is set back afterwards for later text.
                if (isDrawLifeIconTime) {
                    val xText = TimeUtil.formatHM(d.x)
                    val xTextX = x + iconWidth
                    val xTextY = iconHigh - bitmap.height / 2 - highText / 4
                    painText.color = getColor(context, R.color.lineTextColor)
                    drawTextView(xText, xTextX, xTextY)
                    painText.color = lineTextColor
                }
            }
        }
    }

    /**
     * 切换数据时自动触发动画
     */
    private fun startSwitchAnimation() {
        // Runs animProgress from 0 to 1 over 800 ms with ease-in-out, redrawing each frame;
        // isAnimating makes onTouchEvent decline touches until it ends.
        isAnimating = true
        animProgress = 0f
        switchAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animDuration
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                animProgress = it.animatedValue as Float
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(a: Animator) {}
                override fun onAnimationEnd(a: Animator) {
                    isAnimating = false
                    animProgress = 1f
                    invalidate()
                }

                // cancel() is followed by onAnimationEnd as well, so both paths leave animProgress
                // at 1.
                override fun onAnimationCancel(a: Animator) {
                    // 立即重置状态，不留半截画面
                    finishCurrentAnimation()
                }

                override fun onAnimationRepeat(a: Animator) {}
            })
            start()
        }
    }

    /**
     * 立即结束当前动画并显示完整数据
     */
    private fun finishCurrentAnimation() {
        // Shows every entry at once and re-enables touch.
        isAnimating = false
        animProgress = 1f
        invalidate()
    }

    /*视窗覆盖区域颜色(红、黄、绿)*/
    private fun drawBgTarget() {
        // High band from the plot top down to the high target, normal band between the targets,
        // low band from the low target down to the plot bottom.
        if (!isDrawTargetBg) return
        paintLineTargetBg.shader = null
        paintLineTargetBg.color = lineTargetBgColor

        val highSy = (mHigh - highBottom - highText - highLife - highTop) //血糖区域高度
        // The target bounds are in pixels above the bottom area. Example: mHigh 400, highBottom
        // 40, highText 20, highLife 50 and highTop 20 give highSy 270, and with Y range 0..16 a
        // low target of 4.4 maps to 74.25.
        val targetLow = (lineTargetLow - lineValueMin) * highSy / (lineValueMax - lineValueMin)
        val targetHigh = (lineTargetHigh - lineValueMin) * highSy / (lineValueMax - lineValueMin)
        val rectStart = widthText.toInt()
        val rectEnd = mWidth.toInt()
        val rectBottom = (highText + highBottom + highLife + targetHigh).toInt()
        val rectLowTop = (highText + highBottom + highLife + targetLow).toInt()

        // With the numbers in the comment above, the high target maps to 168.75. The normal band
        // then runs from 184 up to 278, the low band from 184 down to 109 and the high band from
        // 278 up to 380.
        val rectHigh = Rect(rectStart, (mHigh - highTop).toInt(), rectEnd, rectBottom)
        val rectNormal = Rect(rectStart, rectBottom, rectEnd, rectLowTop)
        val rectTargetLow = Rect(rectStart, rectLowTop, rectEnd, (rectLowTop - targetLow).toInt())

        // Band alpha out of 255: 14 when CommonCacheManager.isAppFontSizeLarge() is true,
        // otherwise 6.
        val optAlph = if (CommonCacheManager.isAppFontSizeLarge()) 14 else 6

        if (isDrawTargetBg) {
            paintLineTargetBg.color = getColor(context, R.color.lineTargetHigh)
            paintLineTargetBg.alpha = optAlph
            mCanvas.drawRect(rectHigh, paintLineTargetBg)

            paintLineTargetBg.color = getColor(context, R.color.lineTargetNormal)
            paintLineTargetBg.alpha = optAlph
            mCanvas.drawRect(rectNormal, paintLineTargetBg)

            paintLineTargetBg.color = getColor(context, R.color.lineTargetLow)
            paintLineTargetBg.alpha = optAlph
            mCanvas.drawRect(rectTargetLow, paintLineTargetBg)
        }

        var valueLow = if (isDrawTargetRemoveDecimal) removeTheDecimalPoint(
            lineTargetLow.toString()
        ) else lineTargetLow.toString()
        var valueHigh = if (isDrawTargetRemoveDecimal) removeTheDecimalPoint(
            lineTargetHigh.toString()
        ) else lineTargetHigh.toString()

        painText.color = getColor(context, R.color.lineTargetLow)
        if (isDrawTargetText) {
            // Target values are right-aligned to the visible window's right edge through scrollX;
            // the low value sits just below the low line and the high value just above the high
            // line.
            drawTextView(
                valueLow,
                mWidthView + scrollX - getWidthText(valueLow),
                (rectNormal.bottom - highText / 2 - 4).toFloat()
            )
        }
        painText.color = getColor(context, R.color.lineTargetHigh)
        if (isDrawTargetText) {
            drawTextView(
                valueHigh,
                mWidthView + scrollX - getWidthText(valueHigh),
                rectNormal.top.toFloat() + 4
            )
        }
    }

    /**
     * The life band only gets height, the food icon's height plus 10, when icons are on and events
     * exist; otherwise it is 0 and the plot grows into that space.
     */
    private fun computeLifeImgHigh() {
        if (mDataLife.isNotEmpty() && isDrawLifeIcon) {
            val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_line_chart_food)
            highLife = bitmap.height.toFloat() + 10
            widthLife = bitmap.width.toFloat()
        } else {
            highLife = 0f
        }
    }

    /*没有数据*/
    private fun drawHintDataNull() {
        val hintText: String = context.getString(R.string.common_data_null)
        val bitmap =
            BitmapFactory.decodeResource(resources, R.mipmap.icon_data_null_chart)
        // The icon is centred horizontally in the view. Its top edge is half the view height plus
        // half the icon height plus the bottom bands, less highTop. The hint text's baseline goes
        // at the icon's bottom edge.
        val iconHigh = mHigh / 2 + bitmap.height / 2 + highBottom + highText + highLife - highTop
        val x = mWidthView / 2 -  bitmap.width / 2

        drawBitmap(bitmap, x, iconHigh)
        if (hintText.isNotEmpty()) {
            val xText = getWidthText(hintText)
            val xTextX = mWidthView / 2 - xText / 2
            val xTextY = iconHigh - (bitmap.height - dpToPx(0f))
            drawTextView(hintText, xTextX, xTextY)
        }
    }

    /**
     * 缩放
     */
    private fun setScale(event: MotionEvent) {
        // The change in finger spacing widens or narrows mWidth, then the view scrolls so the
        // point between the fingers stays near the window centre.
        if (event.pointerCount == 2) {
            val durTouchX = lineValueXMax - lineValueXMin
            //两指中点在内容中的位置
            val minX = min(event.getX(0), event.getX(1)) + scrollX
            // Midpoint of the two fingers in content pixels, turned into an X offset so that it
            // can be placed again at the new width.
            val midX: Float = (max(event.getX(0), event.getX(1)) + scrollX + minX) / 2

            //中点对应的X数值距离
            val midXRit = (midX / mWidth * durTouchX).toLong()
            MP = spacing(event)//不断变化
            if (oldMP == 0.0) {
                oldMP = spacing(event)
            }
            val move = MP - oldMP//两手指处的差值
            // Spacing changes under 30 px are ignored; oldMP is kept, so movement accumulates
            // until it passes the threshold.
            if (abs(move) < 30) return
            // Each step is amplified five times: fingers 40 px further apart add 200 px of width.
            val move2 = move * 5
            if (!isCanvasScale) {
                // Zeroing oldMP makes the next move take its own spacing as the new baseline, so
                // the following step counts from there.
                oldMP = 0.0//重置
                //设置是否在缩放
                isCanvasScale = true
                // Clamped to one view width at the smallest and to mWidthMax at the largest.
                mWidth = (mWidth + move2).toFloat()
                val minWidth = mWidthView
                if (mWidth < minWidth) {
                    mWidth = minWidth//min
                }
                val maxWidth = mWidthMax
                if (mWidth > maxWidth) {
                    mWidth = maxWidth//max
                }
                invalidate()//刷新
                val maxScroll = (mWidth - mWidthView).toInt()//滚动区域的大小
                //缩放后中点所在的位置，滚动到该位置所在页并让中点居中
                val scaledMid = (mWidth * midXRit / durTouchX).toInt().toFloat()
                // Equals scaledMid - mWidthView / 2 apart from rounding: with mWidthView 1000 and
                // scaledMid 2300 it gives 2000 - (500 - 300) = 1800, then clamps to 0..maxScroll.
                val scrolls = ((scaledMid / mWidthView).toInt() * mWidthView
                        - ((mWidthView / 2).toInt() - (scaledMid % mWidthView).toInt())).toInt()
                val scroll = if (scrolls < 0) 0 else scrolls
                val scroll1 = if (scroll <= maxScroll) scroll else maxScroll
                // 改变滚动条的位置
                scrollTo(scroll1, 0)
                isCanvasScale = false
            }
        }
    }

    /**
     * Hides the crosshair and parks it left of the plot.
     */
    private fun resetTouchStates() {
        isShowTouch = false
        touchX = -40f
        invalidate()
    }

    /**
     * 按下100ms后的移动用于显示触摸点，否则用于滑动或缩放
     */
    private fun onTouchEventScroll(event: MotionEvent) {
        // Used when the content is wider than the view: a first move within 100 ms of the press
        // scrolls or zooms, and a later first move shows the crosshair instead.
        val maxScroll = (mWidth - mWidthView).toInt()//滚动区域的大小
        val action = event.action
        val intX = event.x.toInt()//当前位置（view左上角为原点）
        when (action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> { // 按下

                touchTimeStart = System.currentTimeMillis()
                touchTimeEnd = 0
                mPointNum = 1
                mLastX = intX//手指当前位置
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { // 放下
                resetTouchStates()
            }
            MotionEvent.ACTION_MOVE -> {
                // touchTimeEnd is set only on the first move, so the choice made then holds for
                // every later move of the gesture.
                if (touchTimeEnd == 0L) touchTimeEnd = System.currentTimeMillis()
                if (abs(touchTimeEnd - touchTimeStart) >= 100) {
                    updateTouchX(intX.toFloat())
                    return
                }
                isShowTouch = false
                if (mPointNum == 1 && !isCanvasScale) {//单指头
                    if (mLastX > 0) {
                        // A finger moving left scrolls right: moving from x 300 to 270 adds 30 to
                        // scrollX, clamped to 0..maxScroll.
                        val dX = mLastX - intX//每次迭代的变化区域
                        var scrollX = this.scrollX //可滚动区域
                        //计算上一次距离(scrollX)
                        var scroll = scrollX + dX
                        if (scroll < 0) {
                            scroll = 0
                        }
                        scroll = if (scroll <= maxScroll) scroll else maxScroll
                        if (scrollX != scroll) {
                            scrollX = scroll
                            //滚动到指定位置
                            scrollTo(scrollX, 0)
                        }
                        mLastX = intX
                    }
                }

                /*缩放*/
                if (mPointNum == 2) {
                    setScale(event)

                }
            }
            // A second finger switches to zoom: its spacing becomes the zoom baseline, and zeroing
            // mLastX keeps single-finger scrolling off until the next ACTION_DOWN sets it again.
            MotionEvent.ACTION_POINTER_DOWN -> { // 屏幕上有两个手指触控
                mPointNum++
                oldMP = spacing(event)
                isCanvasScale = false
                isShowTouch = false
                mLastX = 0
            }


            MotionEvent.ACTION_POINTER_UP ->  //手指离开屏幕时
            {
                isCanvasScale = false
                mPointNum--
            }
        }
    }

    /**
     * Used when the content is exactly one view wide: there is no scrolling, the crosshair follows
     * one finger after 100 ms, and a second finger hides it.
     */
    private fun onTouchEventWidth(event: MotionEvent) {
        // 水平镜像：将触摸 X 坐标转换到内容坐标系
        val touchX = if (isRTL) mWidth - event.x else event.x
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                touchTimeStart = System.currentTimeMillis()
                updateTouchX(touchX)
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount == 1) {
                    updateTouchX(touchX)
                } else {
                    resetTouchStates()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                resetTouchStates()
            }
        }
    }

    /**
     * Returning false while the switch animation runs declines the gesture. Otherwise it first
     * handles parent interception and the life-marker hit test, then hands the event to the width
     * or scroll handler.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 动画播放中禁用触摸
        if (isAnimating) return false
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> { // 按下

                startTouchX = event.x
                startTouchY = event.y

                // The hit test uses content x (plus scrollX, mirrored in RTL) and raw view y,
                // which matches the life band in screen coordinates.
                if (isRTL) {
                    checkShowLifeDialog(mWidth - startTouchX + scrollX, startTouchY)
                } else {
                    checkShowLifeDialog(startTouchX + scrollX, startTouchY)
                }
            }
            MotionEvent.ACTION_UP -> { // 放下
                parent.requestDisallowInterceptTouchEvent(false)//允许父控件拦截事件
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX = event.x
                val moveY = event.y

                touchX = event.x

                // A drag of more than 10 px sideways while staying within 100 px vertically stops
                // the parent from intercepting, so horizontal gestures reach the chart inside a
                // vertical scroller; UP and CANCEL release it.
                if (Math.abs(moveX - startTouchX) > 10 && Math.abs(moveY - startTouchY) < 100) parent.requestDisallowInterceptTouchEvent(
                    true
                ) // 禁止父控件拦截事件

            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)//允许父控件拦截事件
            }
        }
        // mWidthMax equals mWidthView only when the content spans one page.
        if (mWidthMax == mWidthView) {
            onTouchEventWidth(event)
        } else {
            onTouchEventScroll(event)
        }
        return true
    }

    /**
     * Touches over the Y label column hide the crosshair.
     */
    private fun updateTouchX(touchX: Float) {
        if (touchX < widthText) {
            isShowTouch = false
            invalidate()
            return
        }
        // Showing starts only 100 ms after the press; once shown, the crosshair keeps following
        // until it is reset.
        if (isShowTouch || System.currentTimeMillis() - touchTimeStart >= 100) {
            isShowTouch = true
            this.touchX = scrollX + touchX
            invalidate()
            // Inverse of getLinePointFromEntry for x: with the example there, touchX 520 maps back
            // to 43200000.
            val time = (this.touchX - widthText) * (lineValueXMax - lineValueXMin) / (mWidth - widthText) + lineValueXMin
            showToastView?.updateTouch(time)
        }
    }

    /**
     * Resets zoom: the content width goes back to the view width times numPage.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)//变化由framework触发
        mWidthView = w.toFloat()//宽
        mWidth = mWidthView * numPage//宽
        mWidthMax = mWidth//宽
        mHigh = h.toFloat()//高
    }

    /*画布*/
    override fun onDraw(canvas: Canvas) {
        // Every frame recomputes text metrics and band heights, then draws in a fixed order so
        // later layers cover earlier ones: background, grid and bands, series, Y labels, life
        // markers, crosshair.
        super.onDraw(canvas)
        initPaint()//重置
        mCanvas = canvas
        // 垂直翻转使原点位于左下角；RTL 时再水平镜像
        val viewW = width.toFloat()
        val viewH = height.toFloat()
        canvas.save()
        // Flips about the view centre so y grows upward from the bottom-left, which the
        // coordinates of every helper assume.
        canvas.scale(1f, -1f, viewW / 2f, viewH / 2f)
        if (isRTL) {
            canvas.scale(-1f, 1f, viewW / 2f, viewH / 2f)
        }
        highText = getTextHeight()
        // The Y label column is as wide as the text of lineValueMax, or 0 when Y labels are
        // hidden.
        widthText = if (isDrawYTextView) getWidthText(lineValueMax.toString()) else 0f
        highLife = if (mDataLife.size != 0) highLifeNormal else 0f

        // The toast reads the same lists the chart draws.
        showToastView?.dataBloodSugar = mDataBloodSugar
        showToastView?.dataLife = mDataLife

        drawBgView()
        // With no data only the hint, axes, bands and Y labels are drawn; series, markers and
        // crosshair are skipped.
        if (isDrawHintDataNull) {
            computeLifeImgHigh()
            drawHintDataNull()
            drawXTextView()
            drawYLineView()
            drawBgTarget()
            drawYTextView()
        }else{
            computeLifeImgHigh()
            drawXTextView()
            drawYLineView()
            drawBgTarget()
            drawBloodSugarData()
            drawYTextView()
            drawLifeView()
            drawTouchView()
        }
        canvas.restore()
    }

    /**
     * Draws a vertical line at touchX across the plot, then a dot at the reference series' plotted
     * point nearest in x, then the toast.
     */
    private fun drawTouchView() {
        if (!isDrawTouchUI || !isShowTouch) return

        //y线
        mCanvas.drawLine(touchX, highText + highBottom + highLife,
            touchX, mHigh - highTop, painSplitLine)
        //x切点
        var touchY = -100f
        // A negative cha means no candidate has been found yet.
        var cha = -1f
        for ((x, y) in mapLife) {
            val ch = abs(touchX - x)
            if (ch < cha || cha < 0f) {
                touchY = y
                cha = ch
            }
        }
        // Outside the reference series' drawn x span only the vertical line is shown, with no dot
        // or toast.
        if (!(touchXMin <= touchX && touchX <= touchXMax)) return
        paintLineBg.color = lineCircleColor

        mCanvas.drawCircle(
            touchX,
            touchY,
            lineCircleRadiusLife,//半径
            paintLineBg
        )

        drawToastView()
    }

    /**
     * The toast is centred in the visible window and hangs down from the top of the view.
     */
    private fun drawToastView() {
        val viewToast = showToastView
        viewToast?.let {
            val x = mWidthView / 2 - viewToast.width / 2 + scrollX
            drawBitmap(viewToast.getShowBitmap(), x, mHigh)
        }
    }

    /**
     * Six stops give hard colour changes at the target lines. Example: range 0..16 with targets 10
     * and 4.4 gives outPos 0.375, 0.725 and 1. pos then becomes 0, 0.375, 0.375, 0.725, 0.725, 1
     * with colours high, high, normal, normal, low, low.
     */
    private fun setHeartLine() {
        val hightLine = lineTargetHigh
        val lowLine = lineTargetLow
        val outColor = intArrayOf(
            getColor(context, R.color.lineTargetHigh),
            getColor(context, R.color.lineTargetNormal),
            getColor(context, R.color.lineTargetLow)
        )

        val outPos = FloatArray(3)
        val sy = lineValueMax - lineValueMin
        outPos[0] = (lineValueMax - hightLine) / sy
        outPos[1] = outPos[0] + ((hightLine - lowLine)) / sy
        outPos[2] = 1f

        // 临时动态数组
        pos = FloatArray(6)
        colors = IntArray(6)
        var curI = 0
        for (i in 0..2) {
            val c = outColor[i]
            colors[curI] = c
            colors[curI + 1] = c
            pos[curI] = if (i == 0) 0f else outPos[i - 1]
            pos[curI + 1] = outPos[i]
            curI += 2
        }
    }

    /*设置数据：血糖*/
    fun setBloodSugarData(mlineData: ArrayList<LineChartEntity>,
                          lineValueMin: Float, lineValueMax: Float, isForceDraw: Boolean = false) {
        // 如果有正在进行的动画，先立即结束并显示完整数据，避免半截画面卡住
        if (isAnimating) {
            // Ends any running animation at full progress first, so the new data does not start
            // from a half-drawn frame.
            switchAnimator?.cancel()
            finishCurrentAnimation()
        }
        // 更新数据
        mDataBloodSugar.clear()
        mDataBloodSugar.addAll(mlineData)
        // The no-data hint stays on unless some series has entries or isForceDraw is set.
        isDrawHintDataNull = true
        var mLineValueMin = lineValueMin
        var mLineValueMax = lineValueMax
        // The given range is widened to include every value: min 0 and max 10 with data reaching
        // 13 pass 0 and 13 on to setValueYMaxMin.
        if (mlineData.isNotEmpty()) {
            mlineData.forEach { e ->
                if (e.data.isNotEmpty()) {
                    isDrawHintDataNull = false
                    e.data.forEach {
                        if (it.y < mLineValueMin) mLineValueMin = it.y
                        if (it.y > mLineValueMax) mLineValueMax = it.y
                    }
                }
            }
        }

        setValueYMaxMin(mLineValueMin, mLineValueMax)
        if (isForceDraw) {
            isDrawHintDataNull = false
        }
        // 触发切换动画
        if (mlineData.isNotEmpty() && isAnimatorNormal) {
            startSwitchAnimation()
        } else {
            animProgress = 1f
            invalidate()
        }
    }

    /**
     * After 200 ms on the calling thread's looper, scrolls to the right end of the content, the
     * last page.
     */
    fun scrollToFinish() {
        Handler().postDelayed({ scrollTo((mWidth - mWidthView).toInt(), 0) }, 200)
    }

    /**
     * Raises the top to the high target if needed, then rounds it up so the range splits into
     * ylineLength whole steps. Example: 0..13 with target 10 gives split 0.8125 and ms 3; since 12
     * ≠ 13, step is max(4, 3) = 4 and the top becomes 16. For 0..30, ms is 7, 28 ≠ 30, step max(8,
     * 8) = 8, top 32.
     */
    private fun setValueYMaxMin(sYMin: Float, sYMax: Float) {
        //区间不能整除时，每格额外增加的量
        val split = (sYMax - sYMin) / 16
        //------------最大值
        this.lineValueMax = sYMax
        this.lineValueMin = sYMin
        if (lineTargetHigh > sYMax) {
            this.lineValueMax = lineTargetHigh
        }
        //--------------

        val max = this.lineValueMax

        val ylineLengthInt = ylineLength

        //-----------每格的值
        val ms = ((max - sYMin) / ylineLengthInt).toInt()

        // When the range already divides evenly the step stays ms, e.g. 0..16 gives 4.
        val step = if (ms * ylineLengthInt + sYMin != max) maxOf(ms + 1, (ms + split).toInt()) else ms
        lineValueMax = sYMin + step * ylineLengthInt
    }

    /**
     * Stores events without redrawing; call updateUI or setBloodSugarData to show them.
     */
    fun setLifeData(mlineData: ArrayList<Entry>) {
        mDataLife.clear()
        mDataLife.addAll(mlineData)
    }

    /*设置x轴的描述*/
    private fun initXNameData() {
        // Default labels for a one-day axis; drawXTextView spreads any list evenly.
        mDataXName.clear()
        mDataXName.add("00:00")
        mDataXName.add("06:00")
        mDataXName.add("12:00")
        mDataXName.add("18:00")
        mDataXName.add("23:59")
    }

    /**
     * Replaces the X labels; they show at the next draw.
     */
    fun setXNameData(mXName: ArrayList<String>) {
        mDataXName.clear()
        mDataXName.addAll(mXName)
    }

    /**
     * Pages with the default item length: 40 hours is 1 item plus 57600200 ms, more than half, so
     * numPage is 2. A range shorter than half an item rounds to 0 and is raised to 1.
     */
    fun setValueXMaxAndMin(mLineValueXMin: Long, mLineValueXMax: Long) {
        this.lineValueXMax = mLineValueXMax
        this.lineValueXMin = mLineValueXMin
        //计算可滑动的页面
        val total = mLineValueXMax - mLineValueXMin
        //页面数量
        numPage = total / lineValueXItemLength
        val rem = total % lineValueXItemLength
        //余数取整
        if (rem > 0 && (rem) > lineValueXItemLength / 2) {
            numPage += 1
        }
        if (numPage == 0L) {
            numPage = 1L
        }
        //原宽 * 页数
        mWidth = (mWidthView * numPage)//设置总宽度为 可视宽度 * 页数
        mWidthMax = (mWidth)//最大宽度(不变)
    }

    /**
     * Passing null turns the toast off, since every use goes through a null check.
     */
    fun setLineChartToastView(showToastView: BaseLineChartToastView?) {
        this.showToastView = showToastView
    }

    /*设置目标值*/
    fun setTargetMaxMin(lineTargetHigh: Float, lineTargetLow: Float) {
        // Used by the bands, the gradient, the end-circle colours and, for the high value, by
        // setValueYMaxMin, so set it before setBloodSugarData for the Y range to include it.
        this.lineTargetHigh = lineTargetHigh
        this.lineTargetLow = lineTargetLow
    }

    /**
     * Takes effect at the next setValueXMaxAndMin.
     */
    fun setValueXItemLength(lineValueXItemLength: Long) {
        this.lineValueXItemLength = lineValueXItemLength
    }

    fun setDrawTargetBg(drawTargetBg: Boolean) {
        this.isDrawTargetBg = drawTargetBg
    }

    fun setDrawLifeIcon(drawLifeIcon: Boolean) {
        this.isDrawLifeIcon = drawLifeIcon
    }

    fun setDrawLineBg(drawLineBg: Boolean) {
        this.isDrawBg = drawLineBg
    }

    fun setDrawTargetText(drawTargetText: Boolean) {
        this.isDrawTargetText = drawTargetText
    }

    fun setDrawTouchUI(drawTouchUI: Boolean) {
        this.isDrawTouchUI = drawTouchUI
    }

    fun setDrawYLineView(drawYLineView: Boolean) {
        this.isDrawYLineView = drawYLineView
    }

    fun setDrawYTextView(drawYTextView: Boolean) {
        this.isDrawYTextView = drawYTextView
    }

    fun setDrawLifeIconTime(drawLifeIconTime: Boolean) {
        this.isDrawLifeIconTime = drawLifeIconTime
    }

    fun setDrawTargetRemoveDecimal(drawTargetRemoveDecimal: Boolean) {
        this.isDrawTargetRemoveDecimal = drawTargetRemoveDecimal
    }

    fun setDrawYValueRemoveDecimal(drawYValueRemoveDecimal: Boolean) {
        this.isDrawYValueRemoveDecimal = drawYValueRemoveDecimal
    }

    /**
     * The setters above only store values; this redraws with them.
     */
    fun updateUI() {
        this.invalidate()
    }

    fun setLineBezierCurve(lineBezierCurve: Boolean) {
        this.isLineBezierCurve = lineBezierCurve
    }

    /**
     * Returns the view's own list, so changes to it change what the next frame draws.
     */
    fun getLineChartData(): MutableList<LineChartEntity> {
        return mDataBloodSugar
    }

    /**
     * Refreshes the mirroring flag used by the canvas flip, text, bitmaps and touch mapping.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        isRTL = newConfig.layoutDirection == View.LAYOUT_DIRECTION_RTL
        invalidate()
    }

    /**
     * Rounds half up to place decimals through BigDecimal, e.g. 2.36f becomes 2.4; 0 is returned
     * as is, and on an exception the input comes back unchanged.
     */
    private fun getValueOneDecimalPlace(name: Float, place: Int = 1): Float {
        if (name == 0f) {
            return name
        }
        return try {
            var bd: BigDecimal? = null
            bd = BigDecimal(name.toDouble())
            bd = bd.setScale(place, BigDecimal.ROUND_HALF_UP)
            bd.toFloat()
        } catch (e: Exception) {
            e.printStackTrace()
            name
        }
    }

    /**
     * Compares a press with the life markers drawn in the last frame; a hit inside a marker's
     * width and the life band's height hides the crosshair.
     */
    private fun checkShowLifeDialog(x: Float, y: Float) {
        if (mDataLife.isNullOrEmpty()) {
            return
        }
        for (i in 0 until lineLifeX.size) {
            val minX = lineLifeX[i]
            val maxX = lineLifeX[i] + widthLife
            // Band limits in screen y, measured top-down, since touch events are not flipped.
            val minY = mHigh - highBottom - highText - highLife
            val maxY = mHigh - highBottom - highText
            val isShow = minX <= x && x <= maxX && minY <= y && y <= maxY
            if (isShow) {
                resetTouchStates()
                return
            }
        }
    }
}
