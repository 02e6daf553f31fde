// Stand-in for the Android-PickerView library under this Maven build (the registry does not serve it).
// Written from this app's callers only; styling setters carry the names those callers use.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

/** Collects settings for a date/time picker. */
public class TimePickerBuilder {
    private final PickerOptions options;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        options = new PickerOptions(context);
        options.timeSelectListener = listener;
    }

    /** Which columns to show: year, month, day, hour, minute, second (six flags). */
    public TimePickerBuilder setType(boolean[] type) {
        if (type == null || type.length != 6) {
            throw new IllegalArgumentException("type must hold 6 flags: y, m, d, h, min, s");
        }
        options.type = type.clone();
        return this;
    }

    /** Earliest and latest pickable moments; either may be null for no bound. */
    public TimePickerBuilder setDateRange(Calendar start, Calendar end) {
        options.startDate = start;
        options.endDate = end;
        return this;
    }

    /** Text shown after the value in each column: year, month, day, hour, minute, second. */
    public TimePickerBuilder setLabels(String year, String month, String day,
                                       String hours, String mins, String seconds) {
        options.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder setCancelText(String text) { options.textContentCancel = text; return this; }

    public TimePickerBuilder setConfirmText(String text) { options.textContentConfirm = text; return this; }

    public TimePickerBuilder setConfirmColor(int color) { options.textColorConfirm = color; return this; }

    public TimePickerBuilder setCancelColor(int color) { options.textColorCancel = color; return this; }

    public TimePickerBuilder setSelectedTextColor(int color) { options.textColorCenter = color; return this; }

    public TimePickerBuilder setUnselectedTextColor(int color) { options.textColorOut = color; return this; }

    public TimePickerBuilder setContentBackgroundColor(int color) { options.bgColorWheel = color; return this; }

    public TimePickerBuilder setTitleBackgroundColor(int color) { options.bgColorTitle = color; return this; }

    public TimePickerBuilder setDividerColor(int color) { options.dividerColor = color; return this; }

    /** Value text size in sp. */
    public TimePickerBuilder setTextSize(int sp) { options.textSizeContent = sp; return this; }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) { options.lineSpacingMultiplier = multiplier; return this; }

    public TimePickerView build() {
        return new TimePickerView(options);
    }
}
