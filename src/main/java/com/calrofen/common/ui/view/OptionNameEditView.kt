/*
 * Builds a form row with a label, an EditText and a clear image, all inflated from one layout into
 * this FrameLayout. At construction, attributes set the label, the hint, text sizes and colors,
 * and whether the viewFgx view is visible. After that, callers use setName, setValue and getValue,
 * setInputType, or the raw EditText from editView. Clicking the clear image calls setValue("") on
 * the same field.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calrofen.common.R

class OptionNameEditView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr){

    private lateinit var viewFgx: View
    private lateinit var tvName: TextView
    private lateinit var edtMessage: EditText
    private lateinit var imgClear: ImageView

    init  {
        LayoutInflater.from(context).inflate(R.layout.layout_option_name_edit, this, true)
        viewFgx = findViewById(R.id.viewFgx)
        tvName = findViewById(R.id.tvName)
        edtMessage = findViewById(R.id.edtMessage)
        imgClear = findViewById(R.id.imgClear)

        initAttrs(attrs,defStyleAttr)

        // The listener is attached after initAttrs. Clicking empties the EditText, so the hint
        // becomes visible again.
        imgClear.setOnClickListener{
            setValue("")
        }
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.OptionNameEditView,defStyleAttr,0 )
        val nameStr = ta.getString(R.styleable.OptionNameEditView_optionNEVNameText) ?: "title"
        val nameColor = ta.getColor(R.styleable.OptionNameEditView_optionNEVNameColor, 0)
        val nameSize = ta.getDimension(R.styleable.OptionNameEditView_optionNEVNameSize, 0f)
        val hintStr = ta.getString(R.styleable.OptionNameEditView_optionNEVValueHint) ?: "please input"
        val valueColor = ta.getColor(R.styleable.OptionNameEditView_optionNEVValueColor, 0)
        val valueSize = ta.getDimension(R.styleable.OptionNameEditView_optionNEVValueSize, 0f)
        val hideFgx = ta.getBoolean(R.styleable.OptionNameEditView_optionNEVHideFgx, false)

        // The > 0 check skips both the unset default of 0 and negative sizes. Sizes are in pixels,
        // as returned by getDimension.
        if (nameSize > 0) {
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize)
        }
        if (valueSize > 0) {
            edtMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize)
        }
        if (nameColor != 0) {
            tvName.setTextColor(nameColor)
        }
        if (valueColor != 0) {
            edtMessage.setTextColor(valueColor)
        }
        tvName.setText(nameStr)
        edtMessage.setHint(hintStr)
        viewFgx.visibility = if (hideFgx) View.GONE else View.VISIBLE
        ta.recycle()
    }


    fun setName(name: String?) {
        tvName.text = name
    }

    fun setValue(value: String?) {
        edtMessage.setText(value)
    }

    /**
     * Returns the current contents as a new String, which is "" when the field is empty.
     */
    fun getValue(): String {
        return edtMessage.text.toString()
    }

    /**
     * Gives callers direct access to the inner EditText. Changes made through it do not go through
     * the setters above.
     */
    val editView: EditText
        get() = edtMessage

    /**
     * Replaces the whole inputType bitmask. For example, passing InputType.TYPE_CLASS_NUMBER also
     * removes any variation flags that were set in the layout.
     */
    fun setInputType(type: Int) {
        edtMessage.inputType = type
    }

}
