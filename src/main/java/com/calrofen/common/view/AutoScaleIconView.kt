/*
 * Scales the icon's layout size by the system font scale so it grows and shrinks with text. The
 * base size is captured once, in a posted runnable after the view is attached, and each rescale
 * (initial and on configuration change) multiplies that stored base rather than the current size,
 * so repeated changes do not compound.
 */
package com.calrofen.common.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class AutoScaleIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var originalWidthPx = 0
    private var originalHeightPx = 0

    init {
        // Posting defers the work until layout params are assigned and a measure has likely run;
        // before that the base size is still zero and the rescale returns early.
        post {
            getOriginalSizeFromLayoutParams()
            updateSizeByFontScale()
        }
    }

    private fun getOriginalSizeFromLayoutParams() {
        layoutParams?.let { lp ->
            originalWidthPx = if (lp.width <= 0) measuredWidth else lp.width
            originalHeightPx = if (lp.height <= 0) measuredHeight else lp.height
        }
    }

    private fun updateSizeByFontScale() {
        if (originalWidthPx == 0 || originalHeightPx == 0) return
        val fontScale = context.resources.configuration.fontScale
        // Example: 24px at fontScale 1.3 gives 31.2, truncated to 31.
        val scaledWidth = (originalWidthPx * fontScale).toInt()
        val scaledHeight = (originalHeightPx * fontScale).toInt()
        layoutParams.apply {
            width = scaledWidth
            height = scaledHeight
        }
        // Reassigning through the setter makes the view request a new layout with the changed
        // size.
        layoutParams = layoutParams
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateSizeByFontScale()
    }
}
