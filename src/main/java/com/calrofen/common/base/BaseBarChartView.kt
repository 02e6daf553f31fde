/*
 * Base for bar-chart views, holding dp-to-px spacings between time labels, bars and value text.
 */
package com.calrofen.common.base

import android.content.Context
import android.util.AttributeSet

abstract class BaseBarChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseView(context, attrs) {
    val highTextTimeBarInterval = dpToPx(6f)//时间和柱子间距
    val highBarTextValueInterval = dpToPx(2f)//柱子边缘和文字底部间距
    val textEndPadding = dpToPx(1f)//文字末尾边距
}
