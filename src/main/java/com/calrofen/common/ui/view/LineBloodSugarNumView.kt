/*
 * Shows a percentage value beside a see-data action whose click and long-click callbacks run only
 * while the device is bound. setTirValue stores the unbind flag that the listeners read at click
 * time, so the latest call decides whether taps go through. Until setOnSeeClick or setOnSeeLong is
 * called, the callbacks do nothing.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrofen.common.R
import kotlin.jvm.JvmOverloads

class LineBloodSugarNumView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var tvSeeData: TextView
    private lateinit var tvValue: TextView
    private lateinit var tvTitle: TextView

    /**
     * This stays false until setTirValue runs, so taps go through before any value is set.
     */
    private var isUnBindDevice: Boolean = false

    private var onSeeClick: () -> Unit = {}
    private var onSeeLong: () -> Unit = {}

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_blood_sugar_home_tir_view, this, true)
        tvSeeData = findViewById(R.id.tvSeeData)
        tvValue = findViewById(R.id.tvValue)
        tvTitle = findViewById(R.id.tvTitle)
        initListener()
    }

    private fun initListener() {
        tvSeeData.setOnClickListener {
            if (!isUnBindDevice) {
                onSeeClick()
            }
        }

        tvSeeData.setOnLongClickListener {
            if (!isUnBindDevice) {
                onSeeLong()
            }
            // Returning true consumes the long press even when unbound, so Android does not follow
            // it with a click.
            true
        }
    }

    fun setOnSeeClick(function: () -> Unit) {
        onSeeClick = function
    }

    fun setOnSeeLong(function: () -> Unit) {
        onSeeLong = function
    }

    fun setTirValue(value: String?, unBindFlag: Boolean) {
        isUnBindDevice = unBindFlag
        if (isUnBindDevice) {
            tvValue.text = "--"
            tvSeeData.setTextColor(ContextCompat.getColor(context, R.color.tv_unselect_color))
        } else {
            // A null value shows "--", while "85" shows "85%".
            tvValue.text = value?.let { "$it%" } ?: "--"
            tvSeeData.setTextColor(ContextCompat.getColor(context, R.color.tv_homeColor))
        }
    }

}
