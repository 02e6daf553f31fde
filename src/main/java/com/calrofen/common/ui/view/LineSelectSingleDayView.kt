/*
 * Shows one selected day, held as a millisecond instant in timeSelect. The user steps it a day at
 * a time with two arrows or picks it through SelectDaySingleDialog. Each change goes through
 * updateDateUI, which writes the date with TimeUtil.formatYMD, disables the forward arrow when
 * that date is today and reports timeSelect to the listener.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calrofen.common.Listener.OnSelectDateListener
import com.calrofen.common.R
import com.calrofen.common.dialog.SelectDaySingleDialog
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil

/**
 * 一行选择器，向下选一天，并且看不到未来日期
 */
class LineSelectSingleDayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives timeSelect after every change, and once straight away when it is set.
     */
    private var callBack: ((dayTime: Long) -> Unit)? = null
    /**
     * One day in milliseconds. The arrows add it to or subtract it from timeSelect, so the time of
     * day stored in timeSelect stays the same across steps.
     */
    private var timeItem: Int = 24 * 60 * 60 * 1000

    private lateinit var imgStart: ImageView
    private lateinit var tvTime: TextView
    private lateinit var lineTime: View
    private lateinit var imgEnd: ImageView

    /**
     * 所选日期的时间
     */
    var timeSelect: Long = 0
        /**
         * Outside code can read the selection, but only the arrows, the dialog and init can change
         * it.
         */
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_select_single_day, this, true)
        imgStart = findViewById(R.id.imgStart)
        tvTime = findViewById(R.id.tvTime)
        lineTime = findViewById(R.id.lineTime)
        imgEnd = findViewById(R.id.imgEnd)

        imgStart.setOnClickListener {
            //点击减箭头
            timeSelect -= timeItem
            updateDateUI()
        }

        imgEnd.setOnClickListener {
            //点击加箭头
            timeSelect += timeItem
            updateDateUI()
        }

        lineTime.setOnClickListener {
            //选取时间
            showSelectDayDialog()
        }
        // Starts at the current instant rather than midnight, so the stored value carries the
        // current time of day.
        timeSelect = System.currentTimeMillis()
        updateDateUI()
    }

    /**
     * 展示选取日期的弹窗
     */
    private fun showSelectDayDialog() {
        val dialog = SelectDaySingleDialog(context, object : OnSelectDateListener {
            override fun onSelectDaySingle(dayTime: Long) {
                super.onSelectDaySingle(dayTime)
                //单日期回调
                timeSelect = dayTime
                updateDateUI()
            }
        })
        val location = intArrayOf(0, 0)
        // getLocationInSurface exists only from API 29 (Q); below it the location stays (0, 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getLocationInSurface(location)
        }
        val window = dialog.window
        val lp = window?.attributes
        lp?.gravity = Gravity.START or Gravity.TOP
        lp?.x = 0 //起始X坐标
        // Top-start gravity with x at 0 puts the dialog's top edge at this view's top, moved up by
        // the height getStatusBarHeight returns.
        lp?.y = location[1] - CommonUtil.getStatusBarHeight(context) //起始Y坐标
        dialog.window?.attributes = lp
        dialog.show()
    }

    /**
     * 更新选择日期ui
     */
    private fun updateDateUI() {
        tvTime.text = TimeUtil.formatYMD(timeSelect)
        // Compares the formatted date strings, so any two instants that formatYMD renders as the
        // same day count as equal, whatever their time.
        if (TimeUtil.formatYMD(System.currentTimeMillis()) == TimeUtil.formatYMD(timeSelect)) {
            //往后加时间时，不能超出当前时间，否则往前减时间
            imgEnd.setImageResource(R.mipmap.icon_arrow_operate_end_off)
            imgEnd.isClickable = false
        } else {
            imgEnd.setImageResource(R.mipmap.icon_arrow_operate_end_on)
            imgEnd.isClickable = true
        }
        callBack?.invoke(timeSelect)
    }

    /**
     * 回调
     */
    fun setDaySelectListener(callBack: (dayTime: Long) -> Unit) {
        callBack.let { this.callBack = it }
        // Reports the current day at once, so the caller does not have to wait for a change.
        callBack.invoke(timeSelect)
    }
}
