/*
 * Picks yesterday in SelectDaySingleDialog and expects the listener to get the same epoch value
 * TimeUtil gives for that date. pickYesterday shows the dialog, steps to the previous month when
 * needed, finds the day cell by its yyyy-MM-dd content description, clicks it, then confirms. The
 * second test runs the same steps under an Arabic default locale.
 */
package com.calrofen.common.dialog

import android.app.Activity
import android.view.View
import com.calrofen.common.Listener.OnSelectDateListener
import com.calrofen.common.R
import com.calrofen.common.util.TimeUtil
import com.necer.calendar.NCalendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SelectDaySingleDialogTest {

    /**
     * Locale.setDefault is process-wide, so it is reset after every test to keep the Arabic locale
     * from leaking.
     */
    @After
    fun resetLocale() = Locale.setDefault(Locale.US)

    private fun pickYesterday(): List<Long> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val picked = mutableListOf<Long>()
        val dialog = SelectDaySingleDialog(activity, object : OnSelectDateListener {
            override fun onSelectDaySingle(date: Long) {
                picked += date
            }
        })
        dialog.show()
        // The date is read from the clock here, and again in the tests, to build the expected
        // value.
        val day = LocalDate.now().minusDays(1)
        val calendar = dialog.findViewById<NCalendar>(R.id.monthCalendar)
        // When today is the first of a month (a first of January included, since 12 differs from
        // 1), yesterday is in the previous month, and imgMonthStart is clicked to bring those
        // cells into view.
        if (day.monthValue != LocalDate.now().monthValue) dialog.findViewById<View>(R.id.imgMonthStart).performClick()
        val cells = ArrayList<View>()
        // LocalDate.toString gives ISO yyyy-MM-dd whatever the default locale is; first() throws
        // if no cell matches.
        calendar.findViewsWithText(cells, day.toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        cells.first().performClick()
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        // Confirming must also dismiss the dialog.
        assertTrue(!dialog.isShowing)
        return picked
    }

    @Test
    fun confirmReportsThePickedDay() {
        // The expected value goes through the same TimeUtil call, so the test does not depend on
        // time zone.
        assertEquals(listOf(TimeUtil.getTimeFromLocalDate(LocalDate.now().minusDays(1))), pickYesterday())
    }

    @Test
    fun worksInRightToLeftLocales() {
        // The calendar's interval is always given as yyyy-MM-dd, whatever the locale shows.
        Locale.setDefault(Locale("ar"))
        assertEquals(listOf(TimeUtil.getTimeFromLocalDate(LocalDate.now().minusDays(1))), pickYesterday())
    }
}
