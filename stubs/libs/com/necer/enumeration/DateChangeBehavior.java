// Stand-in for the NCalendar library (com.necer) under this Maven build (the registry does not serve it).
// Written from this app's callers only; dates are java.time.LocalDate, the type the callers use.
package com.necer.enumeration;

/** Why a calendar listener was called. */
public enum DateChangeBehavior {
    /** The listener was just set, or the date interval changed. */
    INITIALIZE,
    /** The page (month) was turned. */
    PAGE,
    /** A date on the current page was tapped. */
    CLICK,
    /** A date of the previous or next month was tapped, which also turned the page. */
    CLICK_PAGE
}
