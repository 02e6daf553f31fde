package com.calrofen.common.dialog;

import java.time.LocalDate;

import com.necer.listener.OnClickDisableDateListener;

public final class MultipleDayListener implements OnClickDisableDateListener {

    public MultipleDayListener() {
    }

    @Override
    public final void onClickDisableDate(LocalDate day) {
        // A tap on a date outside the selectable range does nothing, as in SelectDayMultipleDialog.
    }

    /**
     * The int argument is ignored; this behaves like the no-arg constructor.
     */
    public MultipleDayListener(int i) {
    }
}
