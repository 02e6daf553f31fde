/*
 * Checks TimeUtil's day bounds in the default time zone. at builds a local time on a fixed date
 * with 30 s and 250 ms added. The first test expects the start at midnight and the end at
 * 23:59:59.000, one second short of a full day. The second test expects epoch seconds to give the
 * same bounds as milliseconds.
 */
package com.calrofen.common.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class TimeUtilDayBoundsTest {

    private fun at(hour: Int, minute: Int): Long = Calendar.getInstance().apply {
        set(2026, Calendar.MARCH, 14, hour, minute, 30)
        set(Calendar.MILLISECOND, 250)
    }.timeInMillis

    @Test
    fun dayRunsFromMidnightToTheLastSecond() {
        val start = TimeUtil.getTimeStartFromDay(at(15, 20))
        val end = TimeUtil.getTimeEndFromDay(at(15, 20))
        // at(0, 0) is 30.250 s past midnight, so subtracting 30_250 gives exact midnight.
        assertEquals(at(0, 0) - 30_250, start)
        // at(23, 59) is 23:59:30.250, and adding 29_000 − 250 gives 23:59:59.000.
        assertEquals(at(23, 59) + 29_000 - 250, end)
        assertEquals(24 * 3600 * 1000L - 1000, end - start)
    }

    @Test
    fun secondsAreTakenForMilliseconds() {
        val millis = at(8, 0)
        // The same instant in seconds must give the same bounds, in milliseconds.
        assertEquals(TimeUtil.getTimeStartFromDay(millis), TimeUtil.getTimeStartFromDay(millis / 1000))
        assertEquals(TimeUtil.getTimeEndFromDay(millis), TimeUtil.getTimeEndFromDay(millis / 1000))
    }
}
