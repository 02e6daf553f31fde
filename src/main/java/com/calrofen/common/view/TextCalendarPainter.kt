/*
 * Each of the three onDraw callbacks hands its own text colour to draw, which paints the checked
 * circle, then the number, then the dot. setPointList replaces the dotted days and asks the
 * calendar to redraw. An entry not in ISO yyyy-MM-dd form makes LocalDate.parse throw before that
 * redraw, with only the earlier entries added.
 */
package com.calrofen.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.calrofen.common.R
import com.necer.calendar.NCalendar
import com.necer.painter.CalendarPainter
import java.time.LocalDate

/**
 * Day cells as plain numbers: a checked day on a filled circle, today in the accent colour, days
 * of other months in grey, and a small dot under each day of the point list (days with data).
 */
class TextCalendarPainter(context: Context, private val calendar: NCalendar) : CalendarPainter {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val textSize = 15f * context.resources.displayMetrics.scaledDensity
    private val colorAccent = ContextCompat.getColor(context, R.color.homeColor)
    private val colorText = ContextCompat.getColor(context, R.color.tv_black)
    private val colorOther = ContextCompat.getColor(context, R.color.tv_gray)
    private val colorChecked = ContextCompat.getColor(context, R.color.white)
    private val points = HashSet<LocalDate>()

    /** Days (yyyy-MM-dd) that get a dot; redraws the calendar. */
    fun setPointList(pointList: List<String>) {
        points.clear()
        pointList.forEach { points.add(LocalDate.parse(it)) }
        calendar.notifyCalendar()
    }

    override fun onDrawToday(canvas: Canvas, rectF: RectF, localDate: LocalDate, checkedDateList: List<LocalDate>) {
        draw(canvas, rectF, localDate, checkedDateList, colorAccent)
    }

    override fun onDrawCurrentMonthOrWeek(canvas: Canvas, rectF: RectF, localDate: LocalDate, checkedDateList: List<LocalDate>) {
        draw(canvas, rectF, localDate, checkedDateList, colorText)
    }

    override fun onDrawLastOrNextMonth(canvas: Canvas, rectF: RectF, localDate: LocalDate, checkedDateList: List<LocalDate>) {
        draw(canvas, rectF, localDate, checkedDateList, colorOther)
    }

    private fun draw(canvas: Canvas, rectF: RectF, date: LocalDate, checked: List<LocalDate>, color: Int) {
        val isChecked = checked.contains(date)
        // The radius is 40% of the cell's shorter side, so a 100×80 cell gives 32.
        val radius = minOf(rectF.width(), rectF.height()) * 0.4f
        if (isChecked) {
            paint.color = colorAccent
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), radius, paint)
        }
        // A checked day's number is white on the accent circle whatever kind of day it is, so a
        // checked today looks like any other checked day.
        paint.color = if (isChecked) colorChecked else color
        paint.textSize = textSize
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs sit centred on centerY.
        val baseline = rectF.centerY() - (paint.descent() + paint.ascent()) / 2
        canvas.drawText(date.dayOfMonth.toString(), rectF.centerX(), baseline, paint)
        if (points.contains(date)) {
            // The dot reuses the number's colour and sits inside the circle: with radius 32 it has
            // radius 3.2 and is centred 24 px below the cell centre.
            canvas.drawCircle(rectF.centerX(), rectF.centerY() + radius * 0.75f, radius * 0.1f, paint)
        }
    }
}
