/*
 * Lets the user pick a single day between TimeUtil.getFirstDayOfMonthsAgo(6) and now, and reports
 * it through OnSelectDateListener. The caller may set timeNormal before the dialog is shown to
 * choose the date the calendar starts on. onCreate then builds the calendar, whose change callback
 * records the picked day. The confirm button forwards that day only if one was actually picked.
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
import com.calrofen.common.view.TextCalendarPainter
import com.necer.calendar.NCalendar
import com.necer.enumeration.CheckModel

class SelectDaySingleDialog(context: Context?, var onSelectListener: OnSelectDateListener?) : BaseDialog(context) {

    private lateinit var mNCalendar: NCalendar
    /**
     * This default date is read once in initCalendar, so changes after the first show have no
     * effect. A value of 0 means the current time.
     */
    var timeNormal: Long = 0
    /**
     * This is preset to the current time in onCreate, but it is only sent after the callback has
     * set isSelect.
     */
    private var timeSelect: Long = 0
    private var isSelect = false
    private lateinit var tvMonth: TextView
    private lateinit var imgMonthStart: ImageView
    private lateinit var imgMonthEnd: ImageView

    /**
     * Window features must be requested before content is set, so the centered, full-width,
     * transparent window is configured in the constructor.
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
        timeSelect = System.currentTimeMillis()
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
        mNCalendar.setCheckMode(CheckModel.SINGLE_DEFAULT_UNCHECKED)

        //可选择的日期范围
        val timeEnd = System.currentTimeMillis()
        val timeStart = TimeUtil.getFirstDayOfMonthsAgo(6)


        if (timeNormal == 0L) {
            //默认日期
            timeNormal = System.currentTimeMillis()
        }

        // The third argument passes timeNormal as the initial date, formatted the same way as the
        // two interval bounds.
        mNCalendar.setDateInterval(
            TimeUtil.formatYMD(timeStart, false),
            TimeUtil.formatYMD(timeEnd, false),
            TimeUtil.formatYMD(timeNormal, false)
        )
        // The month label is zero-padded, so 9 of 2024 gives 09/2024. A null localDate keeps the
        // previous timeSelect and isSelect.
        mNCalendar.setOnCalendarChangedListener { year, month, localDate, target ->
            tvMonth.text =
                if (month < 10) "0$month/$year" else "$month/$year"
            if (localDate != null) {
                isSelect = true
                timeSelect = TimeUtil.getTimeFromLocalDate(localDate)
            }
        }
    }

    private fun initListener() {

        findViewById<View>(R.id.tvCancel).setOnClickListener {
            this@SelectDaySingleDialog.dismiss()
        }
        findViewById<View>(R.id.tvConfirm).setOnClickListener {
            // The dialog closes either way. The listener fires only after a day has been picked.
            if (isSelect) {
                onSelectListener?.onSelectDaySingle(timeSelect)
            }
            this@SelectDaySingleDialog.dismiss()
        }

        imgMonthStart.setOnClickListener {
            mNCalendar.toLastPager()
        }
        imgMonthEnd.setOnClickListener {
            mNCalendar.toNextPager()
        }
    }

    private fun setPointList(){
        val pointList = listOf(
            "2025-11-15",
            "2025-11-16",
            "2025-11-17",
            "2025-11-18",
            "2025-11-20",
            "2025-11-21"
        )
        (mNCalendar.calendarPainter as TextCalendarPainter).setPointList(pointList)

    }
}
