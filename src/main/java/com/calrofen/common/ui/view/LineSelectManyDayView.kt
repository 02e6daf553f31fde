/*
 * Shows a date range that ends at timeEnd and reaches back timeInterval milliseconds. The user
 * moves the range with two arrows or replaces it through SelectDayMultipleDialog. Every change
 * goes through updateDateUI, which redraws the label, turns the forward arrow on or off and
 * reports the range to the listener. A forward step can never carry the end past the value
 * TimeUtil.getTimeEndFromDay gives for the current time.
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
import com.calrofen.common.dialog.SelectDayMultipleDialog
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import java.util.Calendar
import java.util.Date

/**
 * 一行选择器，向右，是终点时间，可以选取一段时间内的数据
 */
class LineSelectManyDayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives (timeEnd - timeInterval, timeEnd) from updateDateUI on every change, and once
     * straight away when it is set.
     */
    private var callBack: ((timeStart: Long, timeEnd: Long) -> Unit)? = null

    /**
     * 所选时间段的长度
     */
    private var timeInterval: Long = 16 * 24 * 60 * 60 * 1000
    /**
     * One day in milliseconds, held as an Int. The arrows step by this instead of timeInterval
     * when the range is shorter, so even a range under a day moves a whole day per click.
     */
    private val timeIntervalMin = 24 * 60 * 60 * 1000

    private lateinit var imgStart: ImageView
    private lateinit var tvTime: TextView
    private lateinit var lineTime: View
    private lateinit var imgEnd: ImageView

    /**
     * 所选结束时间
     */
    private var timeEnd: Long = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_select_many_day, this, true)
        imgStart = findViewById(R.id.imgStart)
        tvTime = findViewById(R.id.tvTime)
        lineTime = findViewById(R.id.lineTime)
        imgEnd = findViewById(R.id.imgEnd)

        // The step is the larger of timeInterval and one day, and toLong unifies the Int minimum
        // with the Long interval. With a three-day range of 259,200,000 ms, a click moves timeEnd
        // back by 259,200,000, so the range length stays the same. Backward steps have no lower
        // bound.
        imgStart.setOnClickListener {
            //点击减箭头
            timeEnd -= (if (timeInterval < timeIntervalMin) {
                timeIntervalMin
            } else {
                timeInterval
            }).toLong()
            updateDateUI()
        }

        imgEnd.setOnClickListener {
            //点击加箭头
            timeEnd += (if (timeInterval < timeIntervalMin) {
                timeIntervalMin
            } else {
                timeInterval
            }).toLong()
            // Clamps the end so a forward step cannot reach past today; without it the label and
            // callback could show future dates.
            timeEnd = minOf(timeEnd, TimeUtil.getTimeEndFromDay(System.currentTimeMillis()))
            updateDateUI()
        }

        lineTime.setOnClickListener {
            //选取时间
            showSelectDayDialog()
        }
        val time = System.currentTimeMillis()
        // The first end is today's end value, and timeInterval keeps its 16-day default, so the
        // first range covers the 16 days before it.
        timeEnd = TimeUtil.getTimeEndFromDay(time)
        updateDateUI()
    }

    /**
     * 获取当天起始时间（00：00：00）
     */
    private fun getTimeStartFromDay(): Long {
        // Uses the current moment in the default time zone. Milliseconds are not zeroed, so the
        // result lies within the first second of today. Only updateDateUI uses it, as the
        // threshold for the forward arrow.
        val calendar = Calendar.getInstance()
        val date = Date()
        calendar.time = date
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * 展示选取日期的弹窗
     */
    private fun showSelectDayDialog() {
        val dialog = SelectDayMultipleDialog(context, object : OnSelectDateListener {
            override fun onSelectDayMultiple(startTime: Long, endTime: Long) {
                super.onSelectDayMultiple(startTime, endTime)
                //多日期回调
                timeInterval = (endTime - startTime)
                timeEnd = endTime
                updateDateUI()
            }
        })
        val location = intArrayOf(0, 0)
        // getLocationInSurface needs API 29. On older devices location stays (0, 0), so y becomes
        // minus the status bar height.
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
        val tfd = getTimeStartFromDay()//当天起始时间
        // Any end at or after the start of today disables the forward arrow; earlier ends enable
        // it.
        if (timeEnd >= tfd) {
            //往后加时间时，不能超出当前时间，否则往前减时间
            imgEnd.setImageResource(R.mipmap.icon_arrow_operate_end_off)
            imgEnd.isClickable = false
        } else {
            imgEnd.setImageResource(R.mipmap.icon_arrow_operate_end_on)
            imgEnd.isClickable = true
        }
        // The start is always derived from the end and the length and is never stored.
        val timeStart = timeEnd - timeInterval
        tvTime.text = TimeUtil.formatYMD(timeStart) + " - " + TimeUtil.formatMD(timeEnd)
        callBack?.invoke(timeStart, timeEnd)
    }

    /**
     * 选择当天
     */
    fun selectToday() {
        val time = System.currentTimeMillis()
        timeEnd = TimeUtil.getTimeEndFromDay(time)
        val tf = TimeUtil.getTimeStartFromDay(time)
        // The interval becomes the span of today, so the label and callback cover today only. If
        // this span is under 86,400,000, the arrows then step one full day.
        timeInterval = timeEnd - tf
        updateDateUI()
    }

    /**
     * 回调
     */
    fun setDaySelectListener(callBack: (timeStart: Long, timeEnd: Long) -> Unit) {
        callBack.let { this.callBack = it }
        // Reports the current range at once, so the caller does not have to wait for a change.
        callBack.invoke(timeEnd - timeInterval, timeEnd)
    }
}
