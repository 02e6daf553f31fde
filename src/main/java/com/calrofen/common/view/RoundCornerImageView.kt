/*
 * An AppCompatImageView that clips its drawing to a rounded rectangle with a separate radius per
 * corner, and that can size its height from an exact width and an aspect ratio. Radii and ratio
 * come from XML in init or from the setters. originalCornerRadii keeps the radii as set, and each
 * onDraw copies or mirrors them into cornerRadii based on layout direction and
 * autoMirrorCornerInRtl. onMeasure turns an exact width into an exact height only while the stored
 * ratio is positive.
 */
package com.calrofen.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.calrofen.common.R

class RoundCornerImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val paint: Paint

    /**
     * Eight values, an x and a y radius per corner, in the order top-left, top-right,
     * bottom-right, bottom-left that Path.addRoundRect reads.
     */
    private var cornerRadii =
        floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f)

    private var originalCornerRadii =
        floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f)

    private val path = Path()
    /**
     * These 1200 by 627 defaults are replaced in init by XML values that default to 0, so the
     * ratio ends at 0 unless both attributes are set.
     */
    private var mAspectRatio = 627f / 1200f
    private var mAspectRatioWidth = 1200
    private var mAspectRatioHeight = 627
    private var autoMirrorCornerInRtl = false

    private fun dp2px(value: Float): Float {
        val scale = context.resources.displayMetrics.density
        // The result stays a Float. For example, density 2 and 8 dp give 16 px.
        return (value * scale)
    }

    private fun handleRtlCornerMirror() {
        if (!autoMirrorCornerInRtl || !isRtlLayout()) {
            // copyOf keeps cornerRadii a separate array from originalCornerRadii.
            cornerRadii = originalCornerRadii.copyOf()
            return
        }

        // RTL模式下镜像映射
        val r = originalCornerRadii
        // Example: top-left 8 and top-right 0 in RTL become top-left 0 and top-right 8.
        cornerRadii = floatArrayOf(
            r[2], r[3], // 左上位置 → 显示右上
            r[0], r[1], // 右上位置 → 显示左上
            r[6], r[7], // 左下位置 → 显示右下
            r[4], r[5]  // 右下位置 → 显示左下
        )
    }

    private fun isRtlLayout(): Boolean {
        return layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.isDither = true
        paint.isFilterBitmap = true

        // Default aspect ratio
        mAspectRatioWidth = 1200
        mAspectRatioHeight = 627
        mAspectRatio = mAspectRatioHeight.toFloat() / mAspectRatioWidth

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView)
        val defaultRadius = typedArray.getDimension(R.styleable.RoundCornerImageView_cornerRadius, 0f)
        val tlRadius = typedArray.getDimension(R.styleable.RoundCornerImageView_topLeftRadius, defaultRadius)
        val trRadius = typedArray.getDimension(R.styleable.RoundCornerImageView_topRightRadius, defaultRadius)
        val blRadius = typedArray.getDimension(R.styleable.RoundCornerImageView_bottomLeftRadius, defaultRadius)
        val brRadius = typedArray.getDimension(R.styleable.RoundCornerImageView_bottomRightRadius, defaultRadius)
        autoMirrorCornerInRtl = typedArray.getBoolean(R.styleable.RoundCornerImageView_autoMirrorCornerInRtl, false)

        // Read custom aspect ratio from XML
        mAspectRatioWidth = typedArray.getInteger(R.styleable.RoundCornerImageView_aspectRatioWidth, 0)
        mAspectRatioHeight = typedArray.getInteger(R.styleable.RoundCornerImageView_aspectRatioHeight, 0)

        // Calculate aspect ratio only if the width is non-zero
        mAspectRatio = if (mAspectRatioWidth != 0) {
            mAspectRatioHeight.toFloat() / mAspectRatioWidth
        } else {
            0f // No aspect ratio when the width is 0
        }

        typedArray.recycle()

        // The argument order follows setCornerRadii, with bottom-right before bottom-left.
        setCornerRadii(tlRadius, trRadius, brRadius, blRadius)
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // Mirroring is redone on each draw, so a change of layout direction shows without calling
        // a setter.
        handleRtlCornerMirror()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadii, Path.Direction.CW)
        // Clipping before super.onDraw keeps the image inside the path, which spans the whole view
        // bounds and ignores padding.
        canvas.clipPath(path)
        super.onDraw(canvas)
    }

    // Derive the height from the exact width when an aspect ratio is set
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        if (widthMode == MeasureSpec.EXACTLY && mAspectRatio > 0) {
            // Example: ratio 627/1200 is 0.5225, so an exact width of 1000 px gives 522 px after
            // truncation.
            val height = (widthSize * mAspectRatio).toInt()
            val newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
        } else {
            // AT_MOST and UNSPECIFIED widths keep the incoming height spec.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Sets the aspect ratio for this view. The ratio is stored as
     * height / width; values that are not positive are ignored.
     *
     * @param widthRatio The width aspect.
     * @param heightRatio The height aspect.
     */
    fun setAspectRatio(widthRatio: Int, heightRatio: Int) {
        // Rejected values leave the previous ratio in place.
        if (widthRatio <= 0 || heightRatio <= 0) {
            return
        }

        this.mAspectRatioWidth = widthRatio
        this.mAspectRatioHeight = heightRatio
        mAspectRatio = heightRatio.toFloat() / widthRatio
        // The height depends on the ratio, so a new layout pass is needed.
        requestLayout()
        invalidate()
    }

    fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        this.originalCornerRadii = floatArrayOf(
            topLeft, topLeft,
            topRight, topRight,
            bottomRight, bottomRight,
            bottomLeft, bottomLeft
        )
        // cornerRadii itself is only rebuilt in the next onDraw.
        invalidate()
    }

    fun setCornerRadiusDp(radiusDp: Float) {
        val radiusPx = dp2px(radiusDp)
        // setCornerRadius takes px, so the dp value is converted first.
        setCornerRadius(radiusPx)
    }

    fun setCornerRadiiDp(tlRadiusDp: Float, trRadiusDp: Float, brRadiusDp: Float, blRadiusDp: Float) {
        val tlPx = dp2px(tlRadiusDp)
        val trPx = dp2px(trRadiusDp)
        val brPx = dp2px(brRadiusDp)
        val blPx = dp2px(blRadiusDp)
        setCornerRadii(tlPx, trPx, brPx, blPx)
    }

    fun px2dp(pxValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        // The result stays a Float. For example, 16 px at density 2 gives 8.
        return (pxValue / scale)
    }

    fun setCornerRadius(radius: Float) {
        setCornerRadii(radius, radius, radius, radius)
    }

    fun setAutoMirrorCornerInRtl(autoMirror: Boolean) {
        // The same value returns early without a redraw.
        if (this.autoMirrorCornerInRtl == autoMirror) return
        this.autoMirrorCornerInRtl = autoMirror
        invalidate()
    }
}
