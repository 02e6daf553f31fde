// Stand-in for the NCalendar library (com.necer) under this Maven build (the registry does not serve it).
// Written from this app's callers only; dates are java.time.LocalDate, the type the callers use.
package com.necer.listener;

import java.time.LocalDate;

/** A tap on a date outside the selectable interval. */
public interface OnClickDisableDateListener {
    void onClickDisableDate(LocalDate localDate);
}
