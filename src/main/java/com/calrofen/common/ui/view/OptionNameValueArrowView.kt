/*
 * Builds a list row with a name, a value text, an optional icon, an arrow and a view toggled by
 * optionNvaHideFgx, all inflated into this FrameLayout. The value the row reports is kept in
 * textValue, separate from what tvValue shows, so setValue(value, textStr) can store one string
 * and display another. getValue always returns the stored string. The icon is hidden unless an
 * attribute shows it. setIconUrl and setIconHead only change its image, never its visibility.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.calrofen.common.R
import com.calrofen.common.util.GlideHelper

// 类源头，文字，文字颜色，文字大小 属性 内容颜色有默认， 箭头 属性
class OptionNameValueArrowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr){

    private lateinit var viewFgx: View
    private lateinit var tvName: TextView
    private lateinit var tvValue: TextView
    private lateinit var imgArrow: ImageView
    private lateinit var imgIcon: ImageView
    /**
     * Holds the logical value returned by getValue. It is never null: every null input is turned
     * into "".
     */
    private var textValue: String = "";
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_option_name_value_arrow,this,true)
        viewFgx = findViewById(R.id.viewFgx)
        tvName = findViewById(R.id.tvName)
        tvValue = findViewById(R.id.tvValue)
        imgArrow = findViewById(R.id.imgArrow)
        imgIcon = findViewById(R.id.imgIcon)

        initAttrs(attrs,defStyleAttr)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val ta = context.obtainStyledAttributes(attrs,R.styleable.OptionNameValueArrowView,defStyleAttr,0)
        val nameStr = ta.getString(R.styleable.OptionNameValueArrowView_optionNvaNameText) ?: ""
        val nameColor = ta.getColor(R.styleable.OptionNameValueArrowView_optionNvaNameColor,0)
        val nameSize = ta.getDimension(R.styleable.OptionNameValueArrowView_optionNvaNameSize,0f)
        // Seeding textValue from the attribute means getValue returns the XML text even before any
        // setValue call.
        textValue = ta.getString(R.styleable.OptionNameValueArrowView_optionNvaValueText) ?: ""
        val valueColor = ta.getColor(R.styleable.OptionNameValueArrowView_optionNvaValueColor,0)
        val valueSize = ta.getDimension(R.styleable.OptionNameValueArrowView_optionNvaValueSize,0f)
        val imageResId = ta.getResourceId(R.styleable.OptionNameValueArrowView_optionNvaIcon, 0)
        val hideArrow= ta.getBoolean(R.styleable.OptionNameValueArrowView_optionNvaHideArrow, false)
        val hideFgx = ta.getBoolean(R.styleable.OptionNameValueArrowView_optionNvaHideFgx, false)
        // Defaults to true, so an icon attribute alone does not make the icon visible;
        // optionNvaHideIcon must also be false.
        val hideIcon = ta.getBoolean(R.styleable.OptionNameValueArrowView_optionNvaHideIcon, true)

        if (nameSize > 0) {
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize)
        }
        if (valueSize > 0) {
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize)
        }
        if (nameColor != 0 ) {
            tvName.setTextColor(nameColor)
        }
        if (valueColor != 0 ) {
            tvValue.setTextColor(valueColor)
        }
        // A resource id of 0 means no icon attribute was given, so the layout's image is kept.
        if (imageResId > 0 ) {
            imgIcon.setImageResource(imageResId)
        }
        // The name is always written, so a missing attribute clears any text set in the layout to
        // "".
        tvName.setText(nameStr)
        tvValue.setText(textValue)
        imgArrow.visibility = if (hideArrow) View.GONE else View.VISIBLE
        viewFgx.visibility = if (hideFgx) View.GONE else View.VISIBLE
        imgIcon.visibility = if (hideIcon) View.GONE else View.VISIBLE
        ta.recycle()
    }


    fun setValue(value: String?) {
        // Stored and displayed text are the same here. A null value shows as "".
        textValue = value ?: ""
        tvValue.text = textValue
    }

    // 保存 value，界面显示 textStr
    fun setValue(value: String? , textStr: String) {
        // For example, setValue("2", "Female") makes getValue return "2" while the row shows
        // "Female". A later single-argument setValue overwrites both.
        textValue = value ?: ""
        tvValue.text = textStr
    }

    /**
     * Returns the stored value, not the text currently shown in tvValue.
     */
    fun getValue(): String {
        return textValue
    }

    fun setHideFgx(hide: Boolean) {
        viewFgx.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Leaves imgIcon's visibility unchanged, so with the default hideIcon the loaded image stays
     * GONE.
     */
    fun setIconUrl(url: String?) {
        GlideHelper.showCircleCrop(context, url, imgIcon)
    }
    fun setIconHead(resId: Int) {
        imgIcon.setImageResource(resId)
    }

    /**
     * Only the value text is affected. VIEW_START follows the view's layout direction, so in an
     * RTL layout the text is right-aligned but still reads left to right.
     */
    fun setTextLTR() {
        tvValue.textDirection  = View.TEXT_DIRECTION_LTR
        tvValue.textAlignment  = View.TEXT_ALIGNMENT_VIEW_START
    }

}
