// Stand-in for the Android-PickerView library under this Maven build (the registry does not serve it).
// Written from this app's callers only; styling setters carry the names those callers use.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/** Collects settings for a picker of one to three columns of options. */
public class OptionsPickerBuilder {
    private final PickerOptions options;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        options = new PickerOptions(context);
        options.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setCancelText(String text) { options.textContentCancel = text; return this; }

    public OptionsPickerBuilder setConfirmText(String text) { options.textContentConfirm = text; return this; }

    public OptionsPickerBuilder setConfirmColor(int color) { options.textColorConfirm = color; return this; }

    public OptionsPickerBuilder setCancelColor(int color) { options.textColorCancel = color; return this; }

    public OptionsPickerBuilder setSelectedTextColor(int color) { options.textColorCenter = color; return this; }

    public OptionsPickerBuilder setUnselectedTextColor(int color) { options.textColorOut = color; return this; }

    public OptionsPickerBuilder setContentBackgroundColor(int color) { options.bgColorWheel = color; return this; }

    public OptionsPickerBuilder setTitleBackgroundColor(int color) { options.bgColorTitle = color; return this; }

    public OptionsPickerBuilder setDividerColor(int color) { options.dividerColor = color; return this; }

    /** Colour of the title text in the top bar. */
    public OptionsPickerBuilder setTextColor(int color) { options.textColorTitle = color; return this; }

    /** Option text size in sp. */
    public OptionsPickerBuilder setTextSize(int sp) { options.textSizeContent = sp; return this; }

    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) { options.lineSpacingMultiplier = multiplier; return this; }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(options);
    }
}
