// Stand-in for the NCalendar library (com.necer) under this Maven build (the registry does not serve it).
// Written from this app's callers only; dates are java.time.LocalDate, the type the callers use.
package com.necer.listener;

import com.necer.enumeration.DateChangeBehavior;

import java.time.LocalDate;
import java.util.List;

/** Page or selection change: the dates drawn on the page and all checked dates (in check order). */
public interface OnCalendarMultipleChangedListener {
    void onCalendarChange(int year, int month, List<LocalDate> currPagerDateList,
                          List<LocalDate> totalCheckedDateList, DateChangeBehavior dateChangeBehavior);
}
