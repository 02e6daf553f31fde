// Stand-in for the NCalendar library (com.necer) under this Maven build (the registry does not serve it).
// Written from this app's callers only; dates are java.time.LocalDate, the type the callers use.
package com.necer.enumeration;

/** What a tap does when MULTIPLE selection is already full. */
public enum MultipleCountModel {
    /** Uncheck everything, then check the tapped date. */
    FULL_CLEAR,
    /** Uncheck the earliest-checked date, then check the tapped date. */
    FULL_REMOVE_FIRST
}
