/*
 * Shows one row of device info with an icon, a name and a value, all filled from XML attributes
 * when the view is built. After that, setValue replaces only the value text; the icon and the name
 * stay fixed.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.view.AutoScaleIconView

class ItemDeviceInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var imgIcon: AutoScaleIconView
    private lateinit var tvValue: TextView
    private lateinit var tvName: TextView

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.LineDeviceInfoItemView,
                defStyleAttr,
                0
            )
        // An icon id of 0 (attribute missing) leaves the layout's own icon. A missing name or
        // value shows "name" or "value" instead.
        val DSIIconValue = typedArray.getResourceId(R.styleable.LineDeviceInfoItemView_diiIcon, 0)
        val DSINameValue = typedArray.getString(R.styleable.LineDeviceInfoItemView_diiName) ?: "name"
        val DSIItemValue = typedArray.getString(R.styleable.LineDeviceInfoItemView_diiValue) ?: "value"
        if (DSIIconValue > 0) {
            this.imgIcon.setImageResource(DSIIconValue)
        }
        this.tvName.setText(DSINameValue)
        this.tvValue.setText(DSIItemValue)
        typedArray.recycle()
    }

    fun setValue(value: String) {
        tvValue.setText(value)
    }

    /**
     * The children are looked up before initAttrs, because initAttrs writes to all three of them.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_device_info_item, this, true)
        imgIcon = findViewById(R.id.imgIcon)
        tvValue = findViewById(R.id.tvValue)
        tvName = findViewById(R.id.tvName)
        initAttrs(attrs, defStyleAttr)
    }
}
