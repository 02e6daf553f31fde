package com.calrofen.common.dialog;

import java.time.LocalDate;

import calendar.DateSelectListener;

public final class MultipleDayListener implements DateSelectListener {

    public MultipleDayListener() {
    }

    @Override
    public final void onDateSelected(LocalDate day) {
        // Every selected date goes to SelectDayMultipleDialog's disabled-date handler.
        SelectDayMultipleDialog.onDisabledDateClick(day);
    }

    /**
     * The int argument is ignored; this behaves like the no-arg constructor.
     */
    public MultipleDayListener(int i) {
    }
}
