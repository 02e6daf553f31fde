/*
 * Checks that LineHomeBottomMenuView keeps a selection made through updateSelectUI before it is
 * attached. The test selects 3, attaches the menu, drains the main looper and compares each item's
 * label colour with the selected colour. Only lineMenu3 is expected to match, so index 3 maps to
 * the third item.
 */
package com.calrofen.common.ui.view

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calrofen.app.R
import com.calrofen.app.ui.view.LineHomeBottomMenuView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ItemBottomMenuViewTest {

    @Test
    fun aSelectionMadeBeforeTheMenuIsShownIsTheOneShown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val menu = LineHomeBottomMenuView(activity)
        menu.updateSelectUI(3)
        activity.setContentView(menu)
        // Runs posted work so that any update deferred until attachment is applied before the
        // colours are read.
        shadowOf(Looper.getMainLooper()).idle()

        // The colour comes from the common module's R, and the item ids come from the app's R,
        // which is imported.
        val selected = ContextCompat.getColor(activity, com.calrofen.common.R.color.tv_home_btn_select)
        val items = listOf(R.id.lineMenu1, R.id.lineMenu2, R.id.lineMenu3, R.id.lineMenu4)
        assertEquals(listOf(false, false, true, false), items.map {
            menu.findViewById<ItemBottomMenuView>(it).findViewById<TextView>(R.id.tvValue).currentTextColor == selected
        })
    }
}
