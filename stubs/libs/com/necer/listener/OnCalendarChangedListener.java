// Stand-in for the NCalendar library (com.necer) under this Maven build (the registry does not serve it).
// Written from this app's callers only; dates are java.time.LocalDate, the type the callers use.
package com.necer.listener;

import com.necer.enumeration.DateChangeBehavior;

import java.time.LocalDate;

/** Page or selection change; localDate is the checked date on the shown month, or null. */
public interface OnCalendarChangedListener {
    void onCalendarChange(int year, int month, LocalDate localDate, DateChangeBehavior dateChangeBehavior);
}
