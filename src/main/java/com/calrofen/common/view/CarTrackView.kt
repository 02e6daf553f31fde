/*
 * Animates a short opaque dash running around a closed loop that is drawn as a faint track. The
 * loop is built once in a 37×37 coordinate space, and onSizeChanged derives scaleRatio from the
 * smaller side, scales the dash lengths and maps the path into view coordinates. A repeating
 * linear animator moves the dash phase through one pattern length, replacing the car paint's
 * DashPathEffect and invalidating on every frame. Attaching the view and each size change restart
 * the animator, and detaching cancels it.
 */
package com.calrofen.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.min

/**
 * 小车轨道视图 - 虚线在闭合原始路径上循环移动
 * 根据视图小边尺寸自动缩放，适配任意尺寸
 */
class CarTrackView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 基准配置（与SVG基准尺寸一致）
    private val svgViewportSize = 37f // 37x37的viewport
    private val svgCenterX = svgViewportSize / 2f  // 18.5
    private val svgCenterY = svgViewportSize / 2f  // 18.5

    private val logicPathLength = 100f  // 逻辑路径长度
    private val dashLineLength = 15f    // 小车实线段长度
    private val dashGapLength = 85f    // 小车空白段长度
    /**
     * The animator sweeps exactly this period, so the phase at the end matches the start and the
     * loop repeats without a jump.
     */
    private val dashTotalLength = dashLineLength + dashGapLength  // 小车整段长度（100）
    /**
     * The stroke width is not multiplied by scaleRatio, so lines stay 5 px wide at any size.
     */
    private val baseStrokeWidth = 5f    // 基准画笔宽度
    private val animationDuration = 900L
    private val trackAlpha = 0.1f     // 轨道透明度（10%）
    private val mainColor = -0x1000000   // 固定黑色

    // 轨道绘制（带透明度的固定黑色）
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 小车绘制（不透明的固定黑色）
    private val carPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 核心使用SVG原始形状的 Path
    private val originalPath = Path()

    // 缩放后的绘制 Path
    private val drawPath = Path()

    // 变换矩阵（用于缩放和平移）
    private val transformMatrix = Matrix()

    // 缩放比例
    private var scaleRatio = 1f

    private var animator: ValueAnimator? = null

    // 虚线路径效果（使用缩放后的比例）
    private val logicDashArray = floatArrayOf(dashLineLength, dashGapLength)
    private var actualDashArray = floatArrayOf(dashLineLength, dashGapLength)

    /**
     * At construction the size is 0 and scaleRatio is 1, so drawPath holds only a placeholder
     * until onSizeChanged recomputes it.
     */
    init {
        initOriginalPath()
        initPaint()
        calculateTransformMatrix()
    }

    /**
     * 计算实际虚线数组（根据缩放后的路径长度）
     */
    private fun calculateActualDashArray() {
        // 虚线长度按比例缩放
        val scaledDashLine = dashLineLength * scaleRatio
        val scaledDashGap = dashGapLength * scaleRatio

        // 重新设置虚线数组
        actualDashArray = floatArrayOf(scaledDashLine, scaledDashGap)
        // The pattern is rebuilt at phase 0, and the running animator replaces it with its current
        // phase on the next frame.
        carPaint.pathEffect = DashPathEffect(actualDashArray, 0f)
    }

    /**
     * 计算变换矩阵：将SVG基准路径缩放到View中心
     */
    private fun calculateTransformMatrix() {
        // 1. 将SVG中心移到原点（-svgCenterX, -svgCenterY）
        transformMatrix.reset()
        // Each post call applies after the previous one, so points are centred, then scaled, then
        // moved into the view. Example: scaleRatio 2 in a 74×100 view maps the start point (36.63,
        // 31.746) to (73.26, 76.492).
        transformMatrix.postTranslate(-svgCenterX, -svgCenterY)
        // 2. 按比例缩放
        transformMatrix.postScale(scaleRatio, scaleRatio)
        // 3. 平移到View中心
        transformMatrix.postTranslate(width / 2f, height / 2f)

        // 应用变换到路径
        originalPath.transform(transformMatrix, drawPath)
    }

    /**
     * 初始化SVG原始路径
     */
    private fun initOriginalPath() {
        originalPath.reset()
        // 起点 (36.63, 31.746)
        originalPath.moveTo(36.63f, 31.746f)
        // 右侧到顶部
        originalPath.cubicTo(36.63f, 18.352f, 29.304f, 6.586f, 18.5f, 0.37f)
        // 顶部到左侧
        originalPath.cubicTo(7.696f, 6.66f, 0.37f, 18.352f, 0.37f, 31.746f)
        // 左侧到底部
        originalPath.cubicTo(0.37f, 31.746f, 5.698f, 34.854f, 11.914f, 36.63f)
        // 底部回到起点
        originalPath.cubicTo(18.5f, 36.63f, 31.302f, 34.854f, 36.63f, 31.746f)
        // 终点与起点重合，无需再次设置到起点
    }

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        // 轨道画笔：黑色+10%透明度
        trackPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = baseStrokeWidth
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            color = mainColor
            // Alpha is set after color because assigning a color also replaces the alpha; 255 ×
            // 0.1 truncates to 25.
            alpha = (255 * trackAlpha).toInt()
            isAntiAlias = true
        }

        // 小车画笔：黑色+100%透明度
        carPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = baseStrokeWidth
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            color = mainColor
            isAntiAlias = true
            pathEffect = DashPathEffect(actualDashArray, 0f)
        }
    }

    private fun restartAnimation() {
        // Stopping first keeps a single animator running even when attaching and resizing both
        // restart it.
        stopAnimation()
        startAnimation()
    }

    /**
     * 启动动画 - 虚线沿路径循环移动
     */
    private fun startAnimation() {
        // 使用逻辑总长度计算，确保节奏一致
        animator = ValueAnimator.ofFloat(0f, dashTotalLength).apply {
            duration = animationDuration
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART

            // Example: with scaleRatio 2 the phase runs from 0 to 200 px, exactly one 30 + 170 px
            // pattern, every 900 ms.
            addUpdateListener { animation ->
                val value = (animation.animatedValue as Float)
                // 按缩放比例换算虚线偏移
                val offset = value * scaleRatio
                carPaint.pathEffect = DashPathEffect(actualDashArray, offset)
                invalidate()
            }
        }
        animator?.start()
    }

    /**
     * 停止动画
     */
    private fun stopAnimation() {
        animator?.cancel()
        animator = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 延迟一帧启动动画
        post {
            restartAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    /**
     * The faint track is drawn before the dash, so the opaque dash covers it wherever they
     * overlap.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制轨道（固定闭合路径）
        canvas.drawPath(drawPath, trackPaint)

        // 绘制小车虚线（沿同一路径移动）
        canvas.drawPath(drawPath, carPaint)
    }

    /**
     * Example: a 200×120 view gives scaleRatio 120 / 37 ≈ 3.24, so the loop is 120 px across and
     * centred in the 200 px width. The restart at the end starts the animation from phase 0 at the
     * new scale.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 计算新的缩放比例（取宽高最小值，确保路径完整显示）
        scaleRatio = min(w, h) / svgViewportSize
        // 重新计算虚线参数和变换矩阵
        calculateActualDashArray()
        calculateTransformMatrix()
        restartAnimation()
    }
}
