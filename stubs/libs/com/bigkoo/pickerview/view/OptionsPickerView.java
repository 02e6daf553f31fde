// Stand-in for the Android-PickerView library under this Maven build (the registry does not serve it).
// Written from this app's callers only.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

/**
 * Up to three wheels of options. setPicker links them (column 2 depends on the row of column 1,
 * column 3 on both); setNPicker makes them independent. A null or empty column is hidden and
 * reported as row 0.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final int[] selected = new int[3];
    private boolean linked;
    private List<T> items1;
    private List<List<T>> linked2;
    private List<List<List<T>>> linked3;
    private List<T> items2;
    private List<T> items3;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        for (int i = 0; i < 3; i++) {
            final int index = i;
            NumberPicker wheel = addWheel();
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> {
                selected[index] = newVal;
                refresh();
            });
            wheel.setVisibility(View.GONE);
            wheels[i] = wheel;
        }
    }

    /** Linked columns. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items,
                          List<List<List<T>>> options3Items) {
        linked = true;
        items1 = options1Items;
        linked2 = options2Items;
        linked3 = options3Items;
        refresh();
    }

    /** Independent columns. */
    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        linked = false;
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        refresh();
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        refresh();
    }

    @Override
    public void returnData() {
        for (int i = 0; i < 3; i++) {
            selected[i] = wheels[i].getVisibility() == View.VISIBLE ? wheels[i].getValue() : 0;
        }
        refresh();
        if (mPickerOptions.optionsSelectListener != null) {
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    selected[0], selected[1], selected[2], btnSubmit);
        }
    }

    private void refresh() {
        fill(0, items1);
        if (linked) {
            fill(1, linked2 != null && selected[0] < linked2.size() ? linked2.get(selected[0]) : null);
            List<List<T>> third = linked3 != null && selected[0] < linked3.size()
                    ? linked3.get(selected[0]) : null;
            fill(2, third != null && selected[1] < third.size() ? third.get(selected[1]) : null);
        } else {
            fill(1, items2);
            fill(2, items3);
        }
    }

    private void fill(int index, List<T> items) {
        NumberPicker wheel = wheels[index];
        if (items == null || items.isEmpty()) {
            setRange(wheel, 0, 0, 0);
            wheel.setVisibility(View.GONE);
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            texts[i] = item == null ? "" : item.toString();
        }
        selected[index] = Math.max(0, Math.min(texts.length - 1, selected[index]));
        setRange(wheel, 0, texts.length - 1, selected[index]);
        wheel.setDisplayedValues(texts);
        wheel.setVisibility(View.VISIBLE);
    }
}
