// Stand-in for the NCalendar library (com.necer) under this Maven build (the registry does not serve it).
// Written from this app's callers only; dates are java.time.LocalDate, the type the callers use.
package com.necer.enumeration;

/** How taps check dates. */
public enum CheckModel {
    /** One date at a time; nothing is checked until the user taps. */
    SINGLE_DEFAULT_UNCHECKED,
    /** Several dates, up to the count given to setMultipleCount. */
    MULTIPLE
}
