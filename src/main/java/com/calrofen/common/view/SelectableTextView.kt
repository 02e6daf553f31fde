/*
 * Swaps a text view's text color and background between two configured sets whenever its selected
 * state changes. XML attributes fill the four fields once during construction. After that,
 * setSelected and each setter go through updateStyleBySelectedState, so the shown style follows
 * the current isSelected value.
 */
package com.calrofen.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.calrofen.common.R

class SelectableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Both colors start as the view's current text color, so a missing attribute leaves the text
     * color unchanged in either state.
     */
    private var unselectedTextColor = currentTextColor
    private var selectedTextColor = currentTextColor
    /**
     * Backgrounds are drawable resource ids; 0 means none was given, and the background is then
     * left as it is.
     */
    private var unselectedBackground = 0
    private var selectedBackground = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.SelectableTextView, defStyleAttr, 0)
            .apply {
                try {
                    // 背景色默认特殊处理，采用ResId
                    unselectedTextColor = getColor(
                        R.styleable.SelectableTextView_STUnselectedTextColor,
                        currentTextColor
                    )
                    selectedTextColor = getColor(
                        R.styleable.SelectableTextView_STSelectedTextColor,
                        currentTextColor
                    )
                    unselectedBackground = getResourceId(
                        R.styleable.SelectableTextView_STUnselectedBackground,
                        0
                    )
                    selectedBackground = getResourceId(
                        R.styleable.SelectableTextView_STSelectedBackground,
                        0
                    )
                } finally {
                    recycle()
                }
            }
        // Applies the parsed style right away, since setSelected may never be called for a view
        // that starts unselected.
        updateStyleBySelectedState(isSelected)
    }

    /**
     * Text color is always applied. A background is set only when the id for the current state is
     * non-zero; for example, selected with selectedBackground 0 keeps whatever background was last
     * set.
     */
    private fun updateStyleBySelectedState(selected: Boolean) {
        setTextColor(if (selected) selectedTextColor else unselectedTextColor)
        if (selected) {
            if (selectedBackground != 0) {
                setBackgroundResource(selectedBackground)
                return
            }
        }
        if (!selected) {
            if (unselectedBackground != 0) {
                setBackgroundResource(unselectedBackground)
                return
            }
        }
    }

    override fun setSelected(selected: Boolean) {
        // The super call runs first, so isSelected and the drawable state are updated before the
        // style is applied.
        super.setSelected(selected)
        updateStyleBySelectedState(selected)
    }

    /**
     * Takes a drawable resource id, not a color; each setter reapplies the style for the current
     * state at once.
     */
    fun setSelectedBackground(selectedBackground: Int) {
        this.selectedBackground = selectedBackground
        updateStyleBySelectedState(isSelected)
    }

    fun setSelectedTextColor(selectedTextColor: Int) {
        this.selectedTextColor = selectedTextColor
        updateStyleBySelectedState(isSelected)
    }

    fun setUnselectedBackground(unselectedBackground: Int) {
        this.unselectedBackground = unselectedBackground
        updateStyleBySelectedState(isSelected)
    }

    fun setUnselectedTextColor(unselectedTextColor: Int) {
        this.unselectedTextColor = unselectedTextColor
        updateStyleBySelectedState(isSelected)
    }
}
