/*
 * Material card whose outline shadows take a color read from XML or set at runtime. The color is
 * only applied on API 28 and newer, where the outline shadow color properties exist.
 */
package com.calrofen.common.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.ColorInt
import com.calrofen.common.R
import com.google.android.material.card.MaterialCardView
import kotlin.jvm.JvmOverloads

/// 使用带阴影圆角矩形
class CustomShadowCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : MaterialCardView(context, attrs, defStyleAttr) {
    private var shadowColor: Int = Color.BLACK

    init {
        context.obtainStyledAttributes(attrs, R.styleable.CustomShadowCardView).apply {
            shadowColor = getColor(R.styleable.CustomShadowCardView_CSC_shadowColor, Color.BLACK)
            recycle()
        }
        setupShadow()
    }

    private fun setupShadow() {
        // Below API 28 the stored color is kept but never applied, so the shadow keeps its
        // platform color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineAmbientShadowColor = shadowColor
            outlineSpotShadowColor = shadowColor
        }
    }

    fun setShadowColor(@ColorInt color: Int) {
        shadowColor = color
        setupShadow()
    }
}
