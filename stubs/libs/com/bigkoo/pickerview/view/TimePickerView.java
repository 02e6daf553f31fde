// Stand-in for the Android-PickerView library under this Maven build (the registry does not serve it).
// Written from this app's callers only.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

/**
 * One wheel per visible field (year, month, day, hour, minute, second). Wheels limit each other
 * to the date range and to the length of the month; hidden fields keep the value from setDate.
 */
public class TimePickerView extends BasePickerView {
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final Calendar start;
    private final Calendar end;
    private final Calendar current = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? (Calendar) options.startDate.clone() : null;
        end = options.endDate != null ? (Calendar) options.endDate.clone() : null;
        current.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 6; i++) {
            final int index = i;
            final String label = options.labels[i] == null ? "" : options.labels[i];
            NumberPicker wheel = addWheel();
            wheel.setFormatter(value -> (index == 0 ? String.valueOf(value)
                    : String.format(Locale.ROOT, "%02d", value)) + label);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                setField(index, newVal);
                refreshWheels();
            });
            wheel.setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheels[i] = wheel;
        }
        clampToRange();
        refreshWheels();
    }

    /** Moves the wheels to the given moment (kept inside the range). */
    public void setDate(Calendar date) {
        if (date != null) {
            current.setTimeInMillis(date.getTimeInMillis());
            current.set(Calendar.MILLISECOND, 0);
        }
        clampToRange();
        refreshWheels();
    }

    @Override
    public void returnData() {
        for (int i = 0; i < 6; i++) {
            if (mPickerOptions.type[i]) {
                setField(i, wheels[i].getValue());
            }
        }
        refreshWheels();
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(current.getTime(), btnSubmit);
        }
    }

    /** Year, month (1-12), day, hour, minute, second of a calendar. */
    private static int[] values(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    private static int daysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void setField(int index, int value) {
        int[] v = values(current);
        v[index] = value;
        v[2] = Math.min(v[2], daysInMonth(v[0], v[1]));
        current.set(v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
        clampToRange();
    }

    private void clampToRange() {
        if (start != null && current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        }
        if (end != null && current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
    }

    private void refreshWheels() {
        int[] cur = values(current);
        int[] lo = start != null ? values(start) : null;
        int[] hi = end != null ? values(end) : null;
        boolean atStart = lo != null;
        boolean atEnd = hi != null;
        for (int i = 0; i < 6; i++) {
            int min;
            int max;
            if (i == 0) {
                min = lo != null ? lo[0] : 1900;
                max = hi != null ? hi[0] : 2100;
            } else {
                min = atStart ? lo[i] : (i == 1 || i == 2 ? 1 : 0);
                max = atEnd ? hi[i]
                        : i == 1 ? 12 : i == 2 ? daysInMonth(cur[0], cur[1]) : i == 3 ? 23 : 59;
            }
            setRange(wheels[i], min, max, cur[i]);
            atStart = atStart && cur[i] == lo[i];
            atEnd = atEnd && cur[i] == hi[i];
        }
    }
}
