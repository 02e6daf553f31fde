/*
 * Lets the user pick one or two days, at most sixteen days apart, from a calendar bounded by
 * TimeUtil.getFirstDayOfMonthsAgo(6) and the current time. The picked range is reported through
 * OnSelectDateListener. The calendar's change callback checks each selection and stores it in
 * timeStart, timeEnd and isSelect. The confirm button reads only those fields, so nothing is sent
 * unless the callback has accepted a selection.
 */
package com.calrofen.common.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.calrofen.common.Listener.OnSelectDateListener
import com.calrofen.common.R
import com.calrofen.common.base.BaseDialog
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.common.view.TextCalendarPainter
import com.necer.calendar.NCalendar
import com.necer.enumeration.CheckModel
import com.necer.enumeration.MultipleCountModel
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SelectDayMultipleDialog(context: Context?, var onSelectListener: OnSelectDateListener?) : BaseDialog(context) {

    private lateinit var mNCalendar: NCalendar
    private var timeEnd: Long = 0
    /**
     * These hold the raw timestamps of the earlier and later picked day, and are widened to
     * whole-day bounds only on confirm.
     */
    private var timeStart: Long = 0
    /**
     * This is true only while the latest non-empty selection passed the range check.
     */
    private var isSelect = false
    private lateinit var tvMonth: TextView
    private lateinit var imgMonthStart: ImageView
    private lateinit var imgMonthEnd: ImageView

    /**
     * Window features must be requested before content is set, so the centered, full-width,
     * transparent window is set up in the constructor.
     */
    init {
        val window = window
        if (window != null) {
            window!!.requestFeature(Window.FEATURE_NO_TITLE)
            window.decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.windowAnimations = R.style.dialogSlowPopCollapse
            lp.gravity = Gravity.CENTER
            window.attributes = lp
            window.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_date)
        imgMonthStart = findViewById(R.id.imgMonthStart)
        imgMonthEnd = findViewById(R.id.imgMonthEnd)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initCalendar()
        initListener()
    }


    private fun initCalendar() {
        mNCalendar = findViewById(R.id.monthCalendar)
        tvMonth = findViewById(R.id.tvMonth)
        mNCalendar.calendarPainter = TextCalendarPainter(context, mNCalendar)
        mNCalendar.setCheckMode(CheckModel.MULTIPLE)
        // This caps the selection at two dates, the two ends of the range.
        mNCalendar.setMultipleCount(2, MultipleCountModel.FULL_CLEAR)

        //可选择的日期范围
        val timeEnd = System.currentTimeMillis()
        // These locals shadow the fields of the same name, which is why the callback below writes
        // this.timeStart and this.timeEnd.
        val timeStart = TimeUtil.getFirstDayOfMonthsAgo(6)


        mNCalendar.setDateInterval(TimeUtil.formatYMD(timeStart, false), TimeUtil.formatYMD(timeEnd, false))
        // The month label is zero-padded, so month 3 of 2024 shows 03/2024. A null or empty list
        // leaves the stored range and isSelect unchanged.
        mNCalendar.setOnCalendarMultipleChangedListener { year, month, pageDates, localDates, target ->
            tvMonth.text = if (month < 10) "0$month/$year" else "$month/$year"
            if (localDates != null && localDates.isNotEmpty()) {
                // ℹ️ 多选时localDates为所选日期的集合
                if (localDates.size in 1..2){
                    val t1 = TimeUtil.getTimeFromLocalDate(localDates[0])
                    val t2 = TimeUtil.getTimeFromLocalDate(localDates[localDates.size - 1])
                    // min and max make the result independent of tap order. A single date gives t1
                    // equal to t2, which is a one-day range.
                    val s1 = TimeUtil.getTimeStartFromDay(min(t1, t2))
                    val e1 = TimeUtil.getTimeEndFromDay(max(t1, t2))
                    val x = s1 - e1
                    // 16 * 86400 * 1000 is 1,382,400,000 ms and fits in Int. If the helpers return
                    // each day's first and last millisecond, days 1 and 16 span just under 16 days
                    // and pass, while days 1 and 17 span just under 17 days and are rejected with
                    // a toast.
                    if (abs(x) > 16 * 86400 * 1000) {//不能大于16天
                        isSelect = false
                        ToastUtil.showToast(R.string.hint_message_select_time_error)
                    } else {
                        isSelect = true
                        this.timeEnd = max(t1, t2)
                        this.timeStart = min(t1, t2)
                    }
                }
            }
        }
        mNCalendar.setOnClickDisableDateListener {

        }

    }

    private fun initListener() {

        findViewById<View>(R.id.tvCancel).setOnClickListener {
            this@SelectDayMultipleDialog.dismiss()
        }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            // The dialog closes whether or not a valid range was sent.
            if (isSelect) {
                timeStart = TimeUtil.getTimeStartFromDay(timeStart)
                timeEnd = TimeUtil.getTimeEndFromDay(timeEnd)
                onSelectListener?.onSelectDayMultiple(timeStart, timeEnd)
            }
            this@SelectDayMultipleDialog.dismiss()
        }

        imgMonthStart.setOnClickListener {
            mNCalendar.toLastPager()
        }
        imgMonthEnd.setOnClickListener {
            mNCalendar.toNextPager()
        }
    }
}
