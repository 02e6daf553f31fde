/*
 * Presents four hour-range tabs (4, 8, 12 and 24 hours). A tap resets all tabs, bolds the chosen
 * one with an hour suffix, logs an analytics event with the range, and reports the tab index 0 to
 * 3 to the registered callback. Tab 0 is selected during init, before any callback can be set.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.util.CommonAnalytics
import androidx.core.content.ContextCompat
class LineSelectHourView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr){
    private var tvHour1:TextView
    private var tvHour2:TextView
    private var tvHour3:TextView
    private var tvHour4:TextView
    private var callBack : ((Int)->Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_select_hour,this,true)
        tvHour1 = findViewById(R.id.tvHour1)
        tvHour2 = findViewById(R.id.tvHour2)
        tvHour3 = findViewById(R.id.tvHour3)
        tvHour4 = findViewById(R.id.tvHour4)
        tvHour1.setOnClickListener {
            updateUI(0)
        }
        tvHour2.setOnClickListener {
            updateUI(1)
        }
        tvHour3.setOnClickListener {
            updateUI(2)
        }
        tvHour4.setOnClickListener {
            updateUI(3)
        }
        // callBack is still null here, so this initial selection reaches no listener.
        updateUI(0)
    }
    /**
     * The text must be reset to the bare number because the selection step appends the unit to the
     * current text; skipping this would add the suffix again on every tap.
     */
    private fun resetTextViewUI(tv :TextView, value:String){
        tv.background = null
        tv.text = value
        tv.setTypeface(null, Typeface.NORMAL)
        tv.setTextColor(ContextCompat.getColor(context, R.color.tv_gray))
    }

    private fun updateSelectTextViewUI(tv:TextView){
        tv.setTextColor(ContextCompat.getColor(context, R.color.tv_black))
        val value = tv.text.toString() + context.resources.getString(R.string.common_unit_hour)
        tv.text = value
        tv.setTypeface(null, Typeface.BOLD)
        tv.setBackgroundResource(R.drawable.bg_gray_light_solid_24)
    }

    /**
     * Index 0 to 3 maps to 4, 8, 12 and 24 hours. Any other index leaves every tab unselected and
     * logs nothing, but it is still passed to the callback.
     */
    private fun updateUI(type:Int){
        resetTextViewUI(tvHour1, "4")
        resetTextViewUI(tvHour2, "8")
        resetTextViewUI(tvHour3, "12")
        resetTextViewUI(tvHour4, "24")
        when (type) {
            0 -> {
                CommonAnalytics.logEvent("real_time_chart_view_mode", Pair("type","4H"))
                updateSelectTextViewUI(tvHour1)
            }
            1 -> {
                CommonAnalytics.logEvent("real_time_chart_view_mode", Pair("type","8H"))
                updateSelectTextViewUI(tvHour2)
            }
            2 -> {
                CommonAnalytics.logEvent("real_time_chart_view_mode", Pair("type","12H"))
                updateSelectTextViewUI(tvHour3)
            }
            3 -> {
                CommonAnalytics.logEvent("real_time_chart_view_mode", Pair("type","24H"))
                updateSelectTextViewUI(tvHour4)
            }
        }
        callBack?.invoke(type)
    }

    /**
     * Replaces any earlier callback and does not fire right away, so the caller hears nothing
     * about the current selection until the next tap.
     */
    fun setOnValueCallback(callback : (value:Int)->Unit){
        callBack = callback
    }

}
