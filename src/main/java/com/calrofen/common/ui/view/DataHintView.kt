/*
 * Shows an empty-data hint by inflating a layout holding an icon and two message lines into this
 * LinearLayout. Callers then set the icon and either message, and a message line is hidden
 * whenever its text is null or empty.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.calrofen.common.R

/**
 * 空数据提示View
 */
class DataHintView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var index: Int
    private lateinit var tvMessageBlack: TextView
    private lateinit var tvMessageGray: TextView
    private lateinit var imgIcon: ImageView

    init {
        index = 1
        LayoutInflater.from(getContext()).inflate(R.layout.view_data_null, this)
        tvMessageBlack = findViewById(R.id.tvMessageBlack)
        tvMessageGray = findViewById(R.id.tvMessageGray)
        imgIcon = findViewById(R.id.imgIcon)
    }

    /**
     * Called with no argument, this restores the default empty-data icon.
     */
    fun setIconResource(resId: Int = R.mipmap.icon_data_null_event) {
        imgIcon.setImageResource(resId)
    }

    fun setMessageBlack(message: String?) {
        tvMessageBlack.text = message
        // GONE rather than INVISIBLE, so an absent message line takes up no space.
        tvMessageBlack.visibility = if (message.isNullOrEmpty()) GONE else VISIBLE
    }

    fun setMessageGray(message: String?) {
        tvMessageGray.text = message
        tvMessageGray.visibility = if (message.isNullOrEmpty()) GONE else VISIBLE
    }
}
