// Stand-in for the Android-PickerView library under this Maven build (the registry does not serve it).
// Written from this app's callers only.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Called with the picked row of each column (0 for an absent column) when the user confirms. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
