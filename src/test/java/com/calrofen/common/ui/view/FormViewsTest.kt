/*
 * Builds the common form rows inside a Robolectric activity at xhdpi density and checks
 * attributes, text scaling, length limits and the password eye. The first test passes attributes
 * in through built AttributeSets and raises the font scale only after the option row exists, so
 * that only the CustomTextView made afterwards sees large-font mode. The second test uses only the
 * rows' setters and a click on the eye icon.
 */
package com.calrofen.common.ui.view

import android.app.Activity
import android.graphics.Paint
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.view.CustomTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The attributes and limits of the common input and option rows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FormViewsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets a freshly set-up
     * activity to use as the rows' Context.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun sizesAndColoursFromAttributesApplyOnce() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.optionNEVNameColor, "#FF0000")
            .addAttribute(R.attr.optionNEVNameSize, "20px")
            .build()
        val row = OptionNameEditView(activity, attrs)
        // A name colour leaves the divider shown, and 20px stays 20px.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.viewFgx).visibility)
        // TextView.textSize is in pixels, so a 20px attribute compares directly with 20f.
        assertEquals(20f, row.findViewById<TextView>(R.id.tvName).textSize)

        // In large-font mode 10sp is drawn at 13dp, not 16.9dp.
        RuntimeEnvironment.setFontScale(1.3f)
        val app = RuntimeEnvironment.getApplication()
        val text = CustomTextView(app, Robolectric.buildAttributeSet().addAttribute(R.attr.customTextSize, "10sp").build())
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val density = app.resources.displayMetrics.density
        // Expected width is "value" measured at 13dp in pixels (26px at xhdpi, where density is
        // 2), plus one more dp (2px). The result is truncated with toInt to match the integer
        // measuredWidth.
        val width = Paint().apply { textSize = 13f * density }.measureText("value") + density
        assertEquals(width.toInt(), text.measuredWidth)
    }

    @Test
    fun inputLimitsAndThePasswordEye() {
        val notes = InputEditTitleManyLinesView(activity)
        notes.setValue("a".repeat(200))
        // 200 characters go in and 150 come back, so setValue cuts the text at the row's length
        // limit.
        assertEquals(150, notes.getValue().length)

        val password = InputEditSingleLineView(activity)
        password.setInputType(1)
        // After setInputType(1), a click on the eye icon must leave the EditText in
        // visible-password text mode.
        password.findViewById<ImageView>(R.id.imgIcon).performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            password.findViewById<EditText>(R.id.edtMessage).inputType)
    }
}
