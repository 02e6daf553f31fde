/*
 * Displays a name, a value and a unit in a row, filled from XML attributes at creation and later
 * through the setters.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.util.CommonUtil

class LineShowNameValueView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private lateinit var tvName: TextView
    private lateinit var tvValue: TextView
    private lateinit var tvUnit: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_show_name_value, this)
        tvName = findViewById(R.id.tvName)
        tvValue = findViewById(R.id.tvValue)
        tvUnit = findViewById(R.id.tvUnit)
        // A missing attribute makes getString return null, and the TextView then shows empty text.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineShowNameValueView)
        tvName.text = typedArray.getString(R.styleable.LineShowNameValueView_lsNv_name)
        tvValue.text = typedArray.getString(R.styleable.LineShowNameValueView_lsNv_value)
        tvUnit.text = typedArray.getString(R.styleable.LineShowNameValueView_lsNv_unit)
        typedArray.recycle()
        // A name attribute that is absent or empty falls back to the literal "Name".
        if (TextUtils.isEmpty(tvName.text.toString()))
            tvName.text = "Name"
        // This runs after the attributes are applied, so the unit shows
        // CommonUtil.getBloodSugarUnit() rather than lsNv_unit until setUnit is called.
        tvUnit.text = CommonUtil.getBloodSugarUnit()
    }

    fun setName(value: String?) {
        tvName.text = value
    }

    fun setValue(value: String?) {
        tvValue.text = value
    }

    fun setUnit(value: String?) {
        tvUnit.text = value
    }
}
