/*
 * An abstract LinearLayout that serves as the base for a chart popup. It holds public data lists
 * and a decimal flag for subclasses to fill, gives them an overridable touch hook, and can render
 * the laid-out view into a bitmap.
 */
package com.calrofen.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.LinearLayout
import com.calrofen.common.entity.Entry
import com.calrofen.common.entity.LineChartEntity

abstract class BaseLineChartToastView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    //需要替换的数据
    var dataLife: ArrayList<Entry> = ArrayList()
    //血糖值
    var dataBloodSugar: ArrayList<LineChartEntity> = ArrayList()
    var isRemoveValueDecimal: Boolean = false

    /**
     * 屏幕点击之后更新位置的事件
     */
    open fun updateTouch(x: Float) {
    }

    /**
     * 获取宽度
     */
    fun getBitmapWidth(): Int {
        return width
    }

    /**
     * 获取构建好的 bitmap
     */
    fun getShowBitmap(): Bitmap {
        // Uses the current laid-out size; Bitmap.createBitmap throws when the width or height is
        // 0, so call this only after layout.
        val mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)//创建透明位图
        val canvas = Canvas(mBitmap)
        this.draw(canvas)//将视图绘制到位图上
        return mBitmap
    }
}
