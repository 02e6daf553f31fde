/*
 * Shows CommDialog over a live activity and checks the message text and the confirm label.
 * Clicking confirm must call the listener exactly once and dismiss the dialog.
 */
package com.calrofen.common.dialog

import android.app.Activity
import android.widget.TextView
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommDialogTest {

    @Test
    fun showsTheMessageAndReportsTheChoice() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each callback appends to this list, so a second call to onConfirm would show up as an
        // extra entry.
        val choices = mutableListOf<String>()
        val dialog = CommDialog(activity)
        dialog.setMessage("Delete this record?")
        dialog.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                choices += "confirm"
            }
        })
        dialog.show()
        assertTrue(dialog.isShowing)
        assertEquals("Delete this record?", dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        assertEquals("Confirm", dialog.findViewById<TextView>(R.id.tvConfirm).text.toString())
        // performClick runs the handler synchronously, so the list can be checked on the next
        // line.
        dialog.findViewById<TextView>(R.id.tvConfirm).performClick()
        assertEquals(listOf("confirm"), choices)
        assertFalse(dialog.isShowing)
    }
}
