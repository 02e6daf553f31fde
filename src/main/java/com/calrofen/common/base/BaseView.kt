/*
 * Gives custom views sp-to-pixel and dp-to-pixel conversion from the display metrics, default text
 * sizes of 12 sp and 10 sp converted to pixels, and a helper that cuts a numeric string at its
 * first dot.
 */
package com.calrofen.common.base

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import kotlin.jvm.JvmOverloads

abstract class BaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)  :
        View(context, attrs) {

    var textSizeTime = spToPx(12f)

    var textSizeValue = spToPx(10f)

    fun spToPx(value: Float): Float {
        val scale: Float = context.resources.displayMetrics.scaledDensity
        return value * scale
    }


    /**
     * Returns the part before the first dot, so "12.5" gives "12"; null text, text without a dot,
     * or text starting with one gives "".
     */
    fun removeTheDecimalPoint(text: String?): String {
        val intIndex = text?.indexOf(".")
        var newText = ""
        if (text != null) {
            if (intIndex != null) {
                if (intIndex > 0) {
                    newText = text.substring(0, intIndex)
                }
            }
        }
        return if (TextUtils.isEmpty(newText)) {
            ""
        } else {
            newText
        }
    }

    fun dpToPx(value: Float): Float {
        val scale = context.resources.displayMetrics.density
        return value * scale
    }


}
