/*
 * Draws one line of text from the left padding, centered vertically on its tight glyph bounds, and
 * sizes itself to that text plus padding. initAttrs reads the text, size, color, bold, italic and
 * a font from either a font resource or an asset path, and resolves the typeface. updatePaint then
 * pushes size, color and typeface into the single Paint used for both measuring and drawing. A
 * custom font takes priority over bold and italic, which only shape the system default typeface.
 * Loaded fonts go into two weak-reference caches shared by every instance.
 */
package com.calrofen.common.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import com.calrofen.common.R
import com.calrofen.common.base.BaseView
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import kotlin.jvm.JvmOverloads
import kotlin.math.max

/**
 * 自定义文字控件，支持粗体、斜体以及自定义字体
 * 
 * 使用示例:
 * ```xml
 * <com.calrofen.common.view.CustomTextView
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"
 *     app:customText="Hello World"
 *     app:customTextColor="@color/colorPrimary"
 *     app:customTextSize="16sp"
 *     app:customTextBold="true"
 *     app:customTextItalic="false"
 *     app:customFontRes="@font/rounded_bold" />
 * ```
 * 
 * 线程安全: 所有公共方法都应在主线程中调用
 */
class CustomTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : BaseView(context, attrs) {

    /**
     * The caches live in the companion, so every instance shares them, keyed by resource id or
     * asset path. Weak values let an unused Typeface be collected, after which get() returns null
     * and the font is loaded again.
     */
    companion object {
        private const val TAG = "CustomTextView"

        // 字体缓存，避免重复加载 (使用弱引用避免内存泄漏)
        private val fontResCache = LinkedHashMap<Int, WeakReference<Typeface>>()
        private val assetFontCache = LinkedHashMap<String, WeakReference<Typeface>>()
        /**
         * Sample text whose glyph height serves as the minimum text height in onMeasure.
         */
        private const val MIN_TEXT = "00"
    }

    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    // 当前使用的字体（缓存避免重复创建）
    private var currentTypeface: Typeface? = null

    // 属性
    private var text: String = "value"
    /**
     * When XML attributes are present, initAttrs replaces this with its own default of 96sp.
     */
    private var textSize: Float = spToPx(6f)
    private var textColor: Int = 0
    private var isBold: Boolean = false
    private var isItalic: Boolean = false
    private var fontResId: Int = 0
    private var fontAssetPath: String? = null
    private var isAutoFontSize: Boolean = false

    init {
        // With attrs, initAttrs has already loaded the typeface. Without them currentTypeface is
        // still null, so updatePaint loads it, which yields the system default.
        attrs?.let { initAttrs(it) }
        updatePaint()
    }

    /**
     * 创建默认字体（根据粗体和斜体状态）
     */
    private fun createDefaultTypeface(): Typeface {
        // Both flags together need BOLD_ITALIC, so that case must be tested before the single-flag
        // cases.
        return when {
            isBold && isItalic -> Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
            isBold -> Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            isItalic -> Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
            else -> Typeface.DEFAULT
        }
    }

    /**
     * 获取文字高度
     */
    private fun getTextHeight(text: String): Float {
        // These are the tight ink bounds of the given characters, so the height varies with
        // content: letters with descenders measure taller than digits.
        val bounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, bounds)
        return bounds.height().toFloat()
    }

    // 初始化属性
    private fun initAttrs(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView)

        try {
            text = typedArray.getString(R.styleable.CustomTextView_customText) ?: "value"
            textSize = typedArray.getDimensionPixelSize(
                R.styleable.CustomTextView_customTextSize, spToPx(96f).toInt()
            ).toFloat()

            textColor = typedArray.getColor(R.styleable.CustomTextView_customTextColor, Color.BLACK)
            isBold = typedArray.getBoolean(R.styleable.CustomTextView_customTextBold, false)
            isItalic = typedArray.getBoolean(R.styleable.CustomTextView_customTextItalic, false)

            // 优先使用 resId，如果没有则使用 asset 路径
            fontResId = typedArray.getResourceId(R.styleable.CustomTextView_customFontRes, ResourcesCompat.ID_NULL)
            fontAssetPath = typedArray.getString(R.styleable.CustomTextView_customFontAsset)

            // 初始加载字体
            loadTypeface()
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * 加载字体 - 根据属性状态加载或创建字体
     * 优先级: fontResId > fontAssetPath > 系统默认 (带粗体/斜体)
     */
    private fun loadTypeface() {
        // A resource id beats an asset path, which beats the bold/italic default. A loader that
        // gets null from the platform returns null, and a Paint given a null typeface uses the
        // default one.
        currentTypeface = when {
            // 优先级1: 使用 Resources 中的字体资源
            fontResId != ResourcesCompat.ID_NULL -> {
                loadTypefaceFromResources(fontResId)
            }
            // 优先级2: 使用 Assets 中的字体文件
            !fontAssetPath.isNullOrEmpty() -> {
                loadTypefaceFromAssets(fontAssetPath!!)
            }
            // 优先级3: 使用系统默认字体
            else -> {
                createDefaultTypeface()
            }
        }
        textPaint.typeface = currentTypeface
    }

    /**
     * 从 Assets 加载字体
     */
    private fun loadTypefaceFromAssets(path: String): Typeface? {
        // A cache hit returns before any loading. An exception falls back to the bold/italic
        // default, which is returned but not cached, so the same path is tried again next time.
        return try {
            // 检查缓存 (使用弱引用)
            var cachedTypeface = assetFontCache[path]?.get()
            if (cachedTypeface != null) {
                Log.d(TAG, "使用缓存的asset字体: $path")
                return cachedTypeface
            }

            // 从 Assets 加载字体
            val typeface = Typeface.createFromAsset(context.assets, path)
            if (typeface != null) {
                assetFontCache[path] = WeakReference(typeface)
                Log.d(TAG, "成功加载asset字体: $path")
                typeface
            } else {
                Log.e(TAG, "加载asset字体失败，返回null: $path")
                typeface
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载asset字体异常: $path, error: ${e.message}")
            createDefaultTypeface()
        }
    }

    /**
     * 从 Resources 加载字体
     */
    private fun loadTypefaceFromResources(resId: Int): Typeface? {
        // Same flow as the asset loader, keyed by resource id; exceptions from
        // ResourcesCompat.getFont also end in the uncached default.
        return try {
            // 检查缓存 (使用弱引用)
            var cachedTypeface = fontResCache[resId]?.get()
            if (cachedTypeface != null) {
                Log.d(TAG, "使用缓存的res字体: $resId")
                return cachedTypeface
            }

            // 从 Resources 加载字体
            val typeface = ResourcesCompat.getFont(context, resId)
            if (typeface != null) {
                fontResCache[resId] = WeakReference(typeface)
                Log.d(TAG, "成功加载res字体: $resId")
                typeface
            } else {
                Log.e(TAG, "加载res字体失败，返回null: $resId")
                typeface
            }
        } catch (e: Exception) {
            Log.e(TAG, "加载res字体异常: $resId, error: ${e.message}")
            createDefaultTypeface()
        }
    }


    // 更新Paint样式
    private fun updatePaint() {
        // Size and color are always re-applied; the typeface is reloaded only when none is held
        // yet.
        textPaint.textSize = textSize
        textPaint.color = textColor
        // 使用已缓存的 currentTypeface 或根据自定义字体重新加载
        if (currentTypeface == null) {
            loadTypeface()
        } else {
            textPaint.typeface = currentTypeface
        }
    }

    /**
     * 更新字体样式 - 仅在属性改变时调用
     */
    private fun updateTypeface() {
        // Only the default typeface is rebuilt here, so bold and italic changes have no effect
        // while a custom font is set.
        if (fontResId == ResourcesCompat.ID_NULL && fontAssetPath == null) {
            // 没有自定义字体时，使用默认字体并应用粗斜体样式
            currentTypeface = createDefaultTypeface()
            textPaint.typeface = currentTypeface
        }
        // 如果有自定义字体，粗斜体样式已废弃，保持使用自定义字体
    }

    // 测量尺寸
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 计算宽度
        val textWidth = if (text.isEmpty()) 0f else textPaint.measureText(text) + dpToPx(1f)
        // Width is the advance width plus 1dp of slack plus horizontal padding, truncated to an
        // int; e.g. 40.6px of text with 8px padding on each side gives 57 at density 1.
        val dw = (textWidth + paddingStart + paddingEnd).toInt()

        // 计算高度
        val textHeight = if (text.isNotEmpty()) getTextHeight(text) else 0f
        val minTextHeight = getTextHeight(MIN_TEXT)
        // The "00" height acts as a floor, so empty text or short glyphs such as a dot still get
        // the height of digits.
        val maxHeight = max(textHeight, minTextHeight)
        val dh = (maxHeight + paddingTop + paddingBottom).toInt()

        // resolveSize keeps the desired size under UNSPECIFIED, caps it under AT_MOST and uses the
        // given size under EXACTLY.
        setMeasuredDimension(
            View.resolveSize(dw, widthMeasureSpec), View.resolveSize(dh, heightMeasureSpec)
        )
    }

    // 绘制文字
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (text.isEmpty()) return

        // 精确计算文字位置
        val x = paddingStart.toFloat()

        // 通过测量获取字体的基线位置
        val fontMetrics = Rect()
        // The bounds are relative to the baseline: top is negative, and bottom is how far ink
        // drops below the baseline.
        textPaint.getTextBounds(text, 0, text.length, fontMetrics)

        // 垂直居中计算
        val contentHeight = height - paddingTop - paddingBottom
        val contentCenterY = paddingTop + contentHeight / 2f

        // 计算基线位置（考虑字体的上下扩展）
        val baseline = contentCenterY + fontMetrics.height() / 2f - fontMetrics.bottom

        // The baseline places the ink box's bottom half its height below the content center; e.g.
        // top -20, bottom 5 and center 50 give baseline 57.5, with ink from 37.5 to 62.5.
        canvas.drawText(text, x, baseline, textPaint)
    }

    // 配置变化通知
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Size, color and the held typeface are re-applied to the paint; the typeface is reloaded
        // only if none is held.
        updatePaint()
        invalidate()
    }

    // ========== 公开API ==========

    /**
     * 设置文字内容（支持 null，会转换为空字符串）
     */
    fun setText(text: String?) {
        // Layout is requested because both the measured width and the measured height depend on
        // the text.
        this.text = text ?: ""
        requestLayout()
        invalidate()
    }

    /**
     * 获取当前文字内容
     */
    fun getText(): String = text

    /**
     * 设置文字大小
     * @param size 字体大小（sp 单位）
     */
    fun setTextSize(size: Float) {
        // The argument is in sp and converted to px here; the paint is updated directly because
        // updatePaint is not called.
        textSize = spToPx(size)
        textPaint.textSize = textSize
        requestLayout()
        invalidate()
    }

    /**
     * 设置文字颜色
     * @param color 颜色值（Color.RED 等）
     */
    fun setTextColor(color: Int) {
        // Color does not affect measurement, so a redraw is enough.
        textColor = color
        textPaint.color = color
        invalidate()
    }

    /**
     * 设置是否粗体（注意：系统默认字体支持，自定义字体不支持）
     * @param bold 是否粗体
     */
    fun setBold(bold: Boolean) {
        // The flag is stored even while a custom font is set, and it takes effect when
        // clearCustomFont later rebuilds the default typeface.
        isBold = bold
        if (fontResId == ResourcesCompat.ID_NULL && fontAssetPath == null) {
            updateTypeface()
            invalidate()
        }
    }

    /**
     * 设置是否斜体（注意：系统默认字体支持，自定义字体不支持）
     * @param italic 是否斜体
     */
    fun setItalic(italic: Boolean) {
        isItalic = italic
        if (fontResId == ResourcesCompat.ID_NULL && fontAssetPath == null) {
            updateTypeface()
            invalidate()
        }
    }

    /**
     * 设置自定义字体资源
     * @param fontResId 字体资源 ID (R.font.xxx)
     */
    fun setFontResource(fontResId: Int) {
        // Clearing the asset path leaves only one font source set. A new font changes the text
        // metrics, so layout is requested.
        this.fontResId = fontResId
        fontAssetPath = null  // 清空 assets，确保优先级
        // 字体变化时重新加载
        loadTypeface()
        requestLayout()
        invalidate()
    }

    /**
     * 设置 Assets 中的自定义字体
     * @param fontPath assets 中字体文件的路径（例如 "fonts/custom.ttf"）
     */
    fun setFontAsset(fontPath: String) {
        this.fontAssetPath = fontPath
        fontResId = ResourcesCompat.ID_NULL  // 清空 resources，确保优先级
        loadTypeface()
        requestLayout()
        invalidate()
    }

    /**
     * 设置文字颜色（通过颜色资源 ID）
     * @param colorRes 颜色资源 ID (R.color.xxx)
     */
    fun setTextColorRes(@ColorRes colorRes: Int) {
        textColor = ResourcesCompat.getColor(resources, colorRes, context.theme)
        textPaint.color = textColor
        invalidate()
    }

    /**
     * 设置是否自动调整字体大小
     * @param autoFontSize 是否启用自动字体大小
     */
    fun setAutoFontSize(autoFontSize: Boolean) {
        isAutoFontSize = autoFontSize
        invalidate()
    }

    /**
     * 获取当前字体资源 ID
     * @return 字体资源 ID，如果使用系统默认字体则返回 0
     */
    fun getFontResource(): Int = fontResId

    /**
     * 获取当前字体 Assets 路径
     * @return 字体 assets 路径，如果未使用则返回 null
     */
    fun getFontAsset(): String? = fontAssetPath

    /**
     * 是否已设置自定义字体
     * 注意：粗体和斜体仅对系统默认字体有效
     */
    fun hasCustomFont(): Boolean = fontResId != ResourcesCompat.ID_NULL || fontAssetPath != null

    /**
     * 清除自定义字体，恢复为系统默认字体
     * 优先级规则：fontRes > fontAsset > 系统默认
     */
    fun clearCustomFont() {
        // currentTypeface is nulled, then updateTypeface rebuilds it from the stored bold and
        // italic flags, because both font sources are now empty.
        fontResId = ResourcesCompat.ID_NULL
        fontAssetPath = null
        currentTypeface = null  // 清空缓存的字体
        updateTypeface()
        requestLayout()
        invalidate()
    }

    /**
     * 清空字体缓存 (在低内存情况下调用)
     */
    fun clearFontCache() {
        // This affects every instance through the shared caches. Views keep the typeface they
        // already hold; only later loads miss.
        fontResCache.clear()
        assetFontCache.clear()
    }

}
