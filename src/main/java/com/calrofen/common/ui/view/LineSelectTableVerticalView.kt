/*
 * Shows three text tabs whose titles come from XML attributes and marks one of them as selected. A
 * click on a tab goes through tableClick, which reports the index 0, 1 or 2 to the listener and
 * then restyles the tabs with updateTableUI. Restyling first resets all three tabs to gray 14sp
 * with no bottom drawable. It then gives the chosen tab the home color, 15sp and an underline from
 * setBottomDrawable. Init selects tab 0 before any listener can be set, so that first selection is
 * styled but not reported.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrofen.common.R

/**
 * 三个标签的选择栏，点击回调所选位置
 */
class LineSelectTableVerticalView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives the clicked index before the tabs are restyled.
     */
    private var callBack: ((position: Int) -> Unit)? = null

    private lateinit var tvTable1: TextView
    private lateinit var tvTable2: TextView
    private lateinit var tvTable3: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_select_table_vertical, this, true)
        tvTable1 = findViewById(R.id.tvTable1)
        tvTable2 = findViewById(R.id.tvTable2)
        tvTable3 = findViewById(R.id.tvTable3)

        tvTable1.setOnClickListener {
            tableClick(0)
        }
        tvTable2.setOnClickListener {
            tableClick(1)
        }
        tvTable3.setOnClickListener {
            tableClick(2)
        }
        // Must run after the findViewById calls, because initAttrs writes into the three
        // TextViews.
        initAttrs(attrs, defStyleAttr)
        // callBack is still null at this point, so this only styles tab 0.
        tableClick(0)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.LineSelectTableVerticalView,
                defStyleAttr,
                0
            )
        // A missing attribute falls back to a fixed placeholder title.
        val titleStart =
            typedArray.getString(R.styleable.LineSelectTableVerticalView_lineSTVNameStart)
                ?: "标题1"
        val titleCentre =
            typedArray.getString(R.styleable.LineSelectTableVerticalView_lineSTVNameCentre)
                ?: "标题2"
        val titleEnd = typedArray.getString(R.styleable.LineSelectTableVerticalView_lineSTVNameEnd)
            ?: "标题3"
        tvTable1.text = titleStart
        tvTable2.text = titleCentre
        tvTable3.text = titleEnd

        // 记得回收 TypedArray
        typedArray.recycle()
    }

    private fun resetTextViewUI(tv: TextView) {
        tv.setTextColor(ContextCompat.getColor(context, R.color.tv_gray))
        // Passing -1 takes the clearing branch of setBottomDrawable.
        tv.setBottomDrawable(-1)
        tv.textSize = 14f
    }

    private fun updateSelectTextViewUI(tv: TextView) {
        tv.setTextColor(ContextCompat.getColor(context, R.color.tv_homeColor_always))
        tv.setBottomDrawable(R.drawable.bg_table_bottom)
        tv.textSize = 15f
    }

    /**
     * 给 TextView 设置底部 Drawable，并控制图标宽高与间距（dp）
     *
     * @param drawableResId  drawable 资源 id
     * @param heightDp       底部图标高度（dp）
     * @param paddingDp      文本与图标间距（dp）
     */
    fun TextView.setBottomDrawable(
        drawableResId: Int,
        heightDp: Int = 4,
        paddingDp: Int = 2
    ) {
        // A zero or negative id removes all four compound drawables, not only the bottom one.
        if (drawableResId <= 0) {
            // 清除所有 drawable
            setCompoundDrawables(null, null, null, null)
            return
        }

        // If the resource cannot be loaded, the drawables are cleared the same way as for an
        // invalid id.
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        if (drawable == null) {
            setCompoundDrawables(null, null, null, null)
            return
        }

        // The width is the drawable's intrinsic width when it is positive, otherwise the
        // TextView's current width, which is 0 until the view has been laid out.
        val density = resources.displayMetrics.density
        // With density 3.0, the default 4dp gives a 12px height and the 2dp padding gives 6px.
        val heightPx = (heightDp * density).toInt()

        // 宽度：优先使用 drawable 自身的 intrinsicWidth（如果 >0），否则使用 TextView 的宽度
        val widthPx = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else width

        // 给 drawable 设置 bounds（左上右下）
        drawable.setBounds(0, 0, widthPx, heightPx)


        // 应用到 bottom
        setCompoundDrawables(null, null, null, drawable)

        // 设置间距（dp -> px）
        compoundDrawablePadding = (paddingDp * density).toInt()
    }

    private fun tableClick(position: Int) {
        // The listener runs before the restyle, so it sees the new index while the previous tab
        // still looks selected.
        callBack?.invoke(position)
        updateTableUI(position)
    }

    /**
     * 点击回调
     */
    fun setOnItemClickListener(callBack: (position: Int) -> Unit) {
        // Unlike the date views, setting the listener does not report the current tab.
        callBack.let { this.callBack = it }
    }

    /**
     * 更新选中标签的样式
     */
    fun updateTableUI(position: Int) {
        // All tabs are reset first, so exactly one tab looks selected for 0, 1 or 2, and none does
        // for any other position.
        resetTextViewUI(tvTable1)
        resetTextViewUI(tvTable2)
        resetTextViewUI(tvTable3)
        when (position) {
            0 -> {
                updateSelectTextViewUI(tvTable1)
            }

            1 -> {
                updateSelectTextViewUI(tvTable2)
            }

            2 -> {
                updateSelectTextViewUI(tvTable3)
            }
        }
    }
}
