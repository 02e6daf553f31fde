package com.calrofen.common.util

import android.content.Context
import android.text.TextUtils

import com.calrofen.common.R

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtil {

    /** One day in milliseconds. */
    const val DAY_Millisecond = 24 * 60 * 60 * 1000L

    /**
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    fun formatNormal(time: Long, rtl: Boolean = true): String {
        // The reversed order applies only when the app locale is RTL and rtl is true.
        return if (CommonUtil.isAppLocaleRTL() && rtl) {
            format(time, "HH:mm:ss dd-MM-yyyy")
        } else {
            format(time, "yyyy-MM-dd HH:mm:ss")
        }
    }

    /**
     *
     * @return yyyy-MM-dd
     */
    fun formatYMD(time: Long, rtl: Boolean = true): String {
        return if (CommonUtil.isAppLocaleRTL() && rtl) {
            format(time, "dd-MM-yyyy")
        } else {
            format(time, "yyyy-MM-dd")
        }
    }

    /**
     * Convert time to yyyy-MM-dd HH:mm
     */
    fun formatYMDHM(time: Long, rtl: Boolean = true): String {
        return if (CommonUtil.isAppLocaleRTL() && rtl) {
            TimeUtil.format(time, "HH:mm dd-MM-yyyy")
        } else {
            TimeUtil.format(time, "yyyy-MM-dd HH:mm")
        }
    }

    /**
     * Convert to MM-dd HH:mm time format
     */
    fun formatMDHM(time: Long, rtl: Boolean = true): String {
        return if (CommonUtil.isAppLocaleRTL() && rtl) {
            TimeUtil.format(time, "HH:mm dd-MM")
        } else {
            TimeUtil.format(time, "MM-dd HH:mm")
        }
    }

    /**
     * Format to MM-dd format time
     */
    fun formatMD(time: Long, rtl: Boolean = true): String {
        return if (CommonUtil.isAppLocaleRTL() && rtl) {
            TimeUtil.format(time, "dd-MM")
        } else {
            TimeUtil.format(time, "MM-dd")
        }
    }

    /**
     * @return HH:mm
     */
    fun formatHM(time: Long, rtl: Boolean = true): String {
        // rtl is ignored, because the hour-minute order is the same either way.
        return TimeUtil.format(time, "HH:mm")
    }

    /**
     * Format specific time
     * @param time in milliseconds
     * @param pattern eg: yyyy-MM-dd HH:mm:ss
     */
    private fun format(time: Long, pattern: String): String {
        // Locale.CHINA keeps digits in ASCII whatever the app locale is. The device default time
        // zone applies.
        val format = SimpleDateFormat(pattern, Locale.CHINA)
        return format.format(Date(time))
    }

    /**
     *Convert time format
     * eg: yyyy-MM-dd HH:mm:ss
     * @return Long type timestamp in milliseconds
     */
    private fun getTimeFromString(timeStr: String?, pattern: String): Long {
        return try {
            // Null, empty and unparsable input all return 0, which looks the same as the epoch.
            if (TextUtils.isEmpty(timeStr)) return 0
            val format = SimpleDateFormat(pattern, Locale.getDefault())
            format.parse(timeStr!!).time
        } catch (e: Exception) {
            0
        }
    }

    /**
     *
     * @param timeStr yyyy-MM-dd HH:mm:ss
     */
    fun getTimeFromStringNormal(timeStr: String?, rtl: Boolean): Long {
        return if (CommonUtil.isAppLocaleRTL() && rtl) {
            TimeUtil.getTimeFromString(timeStr, "HH:mm:ss dd-MM-yyyy")
        } else {
            TimeUtil.getTimeFromString(timeStr, "yyyy-MM-dd HH:mm:ss")
        }
    }

    /**
     *
     * @param timeStr yyyy-MM-dd
     */
    fun getTimeFromStringYMD(timeStr: String?, rtl: Boolean): Long {
        return if (CommonUtil.isAppLocaleRTL() && rtl) {
            TimeUtil.getTimeFromString(timeStr, "dd-MM-yyyy")
        } else {
            TimeUtil.getTimeFromString(timeStr, "yyyy-MM-dd")
        }
    }

    /**
     * Convert an H:M string of today to time in milliseconds
     *
     * @param dataString hour:min  eg: 14:59
     */
    fun getTimeFromStringHM(dataString: String?, rtl: Boolean = false): Long {
        // The date part comes from formatYMD with the same rtl flag, so its order matches the
        // pattern chosen below. For example, "14:59" becomes today's date + " 14:59:00".
        val timeLongFormat = formatYMD(System.currentTimeMillis(), rtl) + " " + dataString + ":00"
        return if (CommonUtil.isAppLocaleRTL() && rtl) {
            getTimeFromString(timeLongFormat, "dd-MM-yyyy HH:mm:ss")
        } else {
            getTimeFromString(timeLongFormat, "yyyy-MM-dd HH:mm:ss")
        }
    }

    /**
     * Get the first day of months ago
     *
     * @param months Number of months ago.
     *               Convert the specific date to a millisecond timestamp at 00:00:00 and return
     */
    fun getFirstDayOfMonthsAgo(months: Int): Long {
        // The day is set after the months are subtracted, so shorter target months are handled. 0
        // gives the first day of the current month in the system zone.
        val firstDayOfMonthsAgo = LocalDate.now().minusMonths(months.toLong()).withDayOfMonth(1)
        return getTimeFromLocalDate(firstDayOfMonthsAgo)
    }

    /**
     * Get the time format of the day. 24-hour time format. Return the specified date in milliseconds timestamp:
     * 00:00:00
     */
    fun getTimeStartFromDay(time: Long): Long {
        // Values with at most 10 digits are taken as seconds. For example, 1700000000 becomes
        // 1700000000000 ms.
        val timeNew = if (time.toString().length <= 10) time * 1000 else time
        val cal: Calendar = Calendar.getInstance()
        cal.setTime(Date(timeNew))
        cal.set(Calendar.HOUR_OF_DAY, 0) //24 hours system
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.getTimeInMillis()
    }

    /**
     * Get the time format of a day, 24-hour time. Return the specified date in milliseconds timestamp:
     * 23:59:59
     */
    fun getTimeEndFromDay(time: Long): Long {
        var timeNew = time
        if (timeNew.toString().length <= 10) timeNew = timeNew * 1000
        val cal: Calendar = Calendar.getInstance()
        cal.time = Date(timeNew)
        cal.set(Calendar.HOUR_OF_DAY, 23) //23 o'clock
        cal.set(Calendar.MINUTE, 59) //59 minutes
        cal.set(Calendar.SECOND, 59) //59 seconds
        // The end is 23:59:59.000, so the last second's milliseconds fall after it.
        cal.set(Calendar.MILLISECOND, 0) //Milliseconds 0
        return cal.getTimeInMillis()
    }

    /**
     * Set custom time
     * @param yearAmend Supports negative numbers
     */
    fun getCalendarFromYear(yearAmend: Int = 80): Calendar {
        val calendar = Calendar.getInstance()
        // The default of 80 moves back 80 years, and a negative value moves forward.
        calendar.add(Calendar.YEAR, -yearAmend)
        return calendar
    }

    /**
     * Convert LocalDate object to milliseconds timestamp
     */
    fun getTimeFromLocalDate(localDate: LocalDate): Long {
        return localDate.atStartOfDay()
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
    }

    /**
     * Build a millisecond timestamp from the given date and time; [monthI] is 1-based.
     */
    fun setTimeCalendarYMDHMSDay(
        yearI: Int,
        monthI: Int,
        dayI: Int,
        hour: Int,
        minute: Int,
        second: Int
    ): Long {
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = yearI
        // Calendar.MONTH is zero-based.
        calendar[Calendar.MONTH] = monthI - 1
        calendar[Calendar.DAY_OF_MONTH] = dayI
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        calendar[Calendar.SECOND] = second
        // MILLISECOND is cleared, so the same arguments always give the same result.
        calendar[Calendar.MILLISECOND] = 0
        val date = calendar.time
        return date.time
    }

    /**
     * Parse time duration and return. Ignore seconds
     * 10D10H
     *
     * @param timeSecond seconds
     */
    fun getTimeLengthStringDH(timeSecond: Long, mode: Boolean = true): String {
        // For example, 90061 s is 1 day and 3661 s, which is 1 h 1 min. With mode true any
        // leftover minute rounds the hour up, giving "1D2H". With mode false it rounds up only
        // when day and hour are both 0, giving "1D1H". 86340 s with mode true gives "24H".
        if (timeSecond <= 0) {
            return "0H"
        }
        //day
        val day = (timeSecond / 3600 / 24).toInt()
        //day remainder seconds
        val timeSecondDay = timeSecond - day * 24 * 60 * 60
        //hour
        var hour = (timeSecondDay / 3600).toInt()
        //Remaining seconds after hour
        val timeSecondHour = timeSecondDay - hour * 3600
        //min
        val min = timeSecondHour / 60
        if (hour < 0) hour = 0
        if (if (mode) min > 0 else min > 0 && day == 0 && hour == 0) {
            hour++
        }
        val sb = StringBuffer()
        if (day > 0) {
            sb.append("$day" + "D") //  Day
        }
        sb.append("$hour" + "H") //hour
        return sb.toString()
    }

    /**
     * Parse time duration and return. Ignore seconds
     * 10Days 10Hours
     *
     * @param timeSecond seconds
     */
    fun getTimeLengthStringDayHour(timeSecond: Long, unitDay: String = "Days", unitHour: String = "Hours"): String {
        // Zero or negative input returns both units, unlike the positive path, which omits zero
        // parts.
        if (timeSecond <= 0) {
            return "0$unitDay" + "0$unitHour"
        }
        //day
        var days = (timeSecond / 3600 / 24)
        //day remainder seconds
        val timeSecondDay = timeSecond - days * 24 * 60 * 60
        //hour
        var hours = timeSecondDay / 3600
        // Leftover seconds round the hour up, and 24 hours carry into a day. For example, 86399 s
        // gives "1Days" and 90000 s gives "1Days1Hours". A whole number of days prints no hour
        // part.
        if (timeSecondDay % 3600 != 0L) hours++
        //Handling 24 hours is equal to one day
        if (hours == 24L) {
            days++
            hours = 0
        }
        val sb = StringBuffer()
        if (days > 0) {
            sb.append(days)
            sb.append("$unitDay") //  Day
        }
        if (hours > 0) {
            sb.append(hours)
            sb.append("$unitHour") //hour
        }
        return sb.toString()
    }

    /** Parse out minutes. */
    fun getTimeLengthStringMinute(timeSecond: Long): String {
        var minute = (timeSecond / 60)
        //remainder seconds
        val timeSecondDay = timeSecond - minute * 60
        // Partial minutes round up: 60 gives 1, 61 gives 2 and 0 gives 0.
        if (timeSecondDay > 0) minute++
        return minute.toString()
    }

    /** Get the ID of the default time zone */
    fun getTimeZoneId(): String {
        return TimeZone.getDefault().id
    }

    fun isTargetTimeInSpecifiedRange(
            timeStartStr: String,  // Start time
            timeEndStr: String,    // End time
            timeCurr: Long = System.currentTimeMillis(),      // Target time to check
            rtl: Boolean = false
    ): Boolean {

        val strTodayDayStartTime = TimeUtil.formatYMD(timeCurr, rtl) + " " + timeStartStr
        val strTodDayEndTime = TimeUtil.formatYMD(timeCurr, rtl) + " " + timeEndStr

        val timeLongStart = getTimeFromString(strTodayDayStartTime, if (CommonUtil.isAppLocaleRTL() && rtl) "dd-MM-yyyy HH:mm:ss" else "yyyy-MM-dd HH:mm:ss")//Start time of today
        val timeLongEnd = getTimeFromString(strTodDayEndTime, if (CommonUtil.isAppLocaleRTL() && rtl) "dd-MM-yyyy HH:mm:ss" else "yyyy-MM-dd HH:mm:ss")//End time of today

        // The range is half-open, start inclusive and end exclusive. An end earlier than the
        // start, such as a range spanning midnight, never matches. The strings must parse as
        // HH:mm:ss after the date, and anything unparsable becomes 0.
        return timeLongStart <= timeCurr && timeCurr < timeLongEnd
    }

    /**
     * Get the day of the week.
     */
    fun getWeekday(time: Long, context: Context): String {
        // Get Calendar instance
        val calendar: Calendar = Calendar.getInstance()

        // Set the time of Calendar instance as the given time
        calendar.setTimeInMillis(time)

        // Get the value of day_of_week field
        val day: Int = calendar.get(Calendar.DAY_OF_WEEK)

        // The day_of_week field value starts from 1, Monday starts from 2 when the result is returned
        var weekday = ""
        // Calendar numbers Sunday as 1, so it maps to day7 and the string resources run from
        // Monday as day1.
        when (day) {
            1 -> {
                weekday = context.getString(R.string.common_week_day7)
            }
            2 -> {
                weekday = context.getString(R.string.common_week_day1)
            }
            3 -> {
                weekday = context.getString(R.string.common_week_day2)
            }
            4 -> {
                weekday = context.getString(R.string.common_week_day3)
            }
            5 -> {
                weekday = context.getString(R.string.common_week_day4)
            }
            6 -> {
                weekday = context.getString(R.string.common_week_day5)
            }
            7 -> {
                weekday = context.getString(R.string.common_week_day6)
            }
            else -> {}
        }

        return weekday
    }

    fun getTimeNewYMDStr() :String {
        return formatYMD(System.currentTimeMillis())
    }



    fun formatToArabicTime(time:String?) : String{
        // Null returns "", and blank input is returned as it is. Only a value with exactly one
        // colon is trimmed around it, so " 14 : 05" becomes "14:05".
        if (time?.isBlank() == true || time == null) return time ?: ""
        val list = time.split(":")
        return if (list.size != 2) time else "${list[0].trim()}:${list[1].trim()}"
    }
}
