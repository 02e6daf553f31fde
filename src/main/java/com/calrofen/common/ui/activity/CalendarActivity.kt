/*
 * Shows a month calendar limited to a fixed date range, allows at most two checked dates, and
 * marks a fixed list of dates with points. onCreate binds the view, and initCalendar sets the
 * range, check mode and limit. It registers change listeners whose bodies are empty and installs a
 * TextCalendarPainter. setPointList then reads that painter back and gives it the date strings.
 * setCalendarPainter is not called from onCreate.
 */
package com.calrofen.common.ui.activity

import android.graphics.Canvas
import android.graphics.RectF
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calrofen.common.R
import com.calrofen.common.view.TextCalendarPainter
import com.necer.calendar.NCalendar
import com.necer.enumeration.CheckModel
import com.necer.enumeration.DateChangeBehavior
import com.necer.enumeration.MultipleCountModel
import com.necer.listener.OnCalendarChangedListener
import com.necer.listener.OnCalendarMultipleChangedListener
import com.necer.painter.CalendarPainter
import java.time.LocalDate

class CalendarActivity : AppCompatActivity() {
    private lateinit var nCalendar: NCalendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        nCalendar = findViewById(R.id.monthCalendar)
        initCalendar()
        // This must follow initCalendar, because it reads back the painter installed there.
        setPointList()
    }

    private fun initCalendar(){
        // Both bounds are year-month-day strings, the same form setPointList uses.
        nCalendar.setDateInterval("2025-06-01", "2025-11-23")
        nCalendar.setCheckMode(CheckModel.MULTIPLE)
        // At most two dates can be checked at once. The model enum decides how a third pick is
        // handled.
        nCalendar.setMultipleCount(2, MultipleCountModel.FULL_REMOVE_FIRST)

        // Both listeners have empty bodies, so date and selection changes trigger nothing here.
        nCalendar.setOnCalendarChangedListener(object : OnCalendarChangedListener{
            override fun onCalendarChange(year: Int, month: Int, localDate: LocalDate?, calendarSelection: DateChangeBehavior?) {

            }
        })

        nCalendar.setOnCalendarMultipleChangedListener(object : OnCalendarMultipleChangedListener{
            override fun onCalendarChange(
                year: Int,
                month: Int,
                localDateList: MutableList<LocalDate>?,
                haveCheckedDateList: MutableList<LocalDate>?,
                calendarSelection: DateChangeBehavior?
            ) {

            }

        })


        // setPointList casts getCalendarPainter() to TextCalendarPainter. Installing another painter type here
        // makes that cast throw ClassCastException.
        nCalendar.setCalendarPainter(TextCalendarPainter(this, nCalendar))
    }


    private fun setCalendarPainter() {
        nCalendar.setCalendarPainter(TextCalendarPainter(this, nCalendar))
        // This second call replaces the TextCalendarPainter set on the line above with a painter
        // whose draw methods are all empty.
        nCalendar.setCalendarPainter(object : CalendarPainter{
            override fun onDrawToday(
                canvas: Canvas,
                rectF: RectF,
                localDate: LocalDate,
                checkedDateList: List<LocalDate>
            ) {

            }

            override fun onDrawCurrentMonthOrWeek(
                canvas: Canvas,
                rectF: RectF,
                localDate: LocalDate,
                checkedDateList: List<LocalDate>
            ) {

            }

            override fun onDrawLastOrNextMonth(
                canvas: Canvas,
                rectF: RectF,
                localDate: LocalDate,
                checkedDateList: List<LocalDate>
            ) {

            }

        })


    }

    private fun setPointList(){
        // Every date in this list lies within the interval set in initCalendar.
        val pointList = listOf("2025-11-15", "2025-11-16", "2025-11-17", "2025-11-18", "2025-11-20", "2025-11-21")
        (nCalendar.getCalendarPainter() as TextCalendarPainter).setPointList(pointList)
    }
}
