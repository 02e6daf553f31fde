/*
 * Presents a title, an info line and a switch. The texts come from XML attributes and can later be
 * changed with setTitle and setInfo. The switch state is read and written through the value
 * property.
 */
package com.calrofen.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.calrofen.common.R
import kotlin.jvm.JvmOverloads

class LineTitleInfoSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var switchCompat: SwitchCompat
    private lateinit var tvTitle: TextView
    private lateinit var tvInfo: TextView

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_title_info_switch_view, this, true)
        switchCompat = view.findViewById(R.id.SwitchCompatValue)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvInfo = view.findViewById(R.id.tvInfo)
        initAttrs(attrs, defStyleAttr)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {

        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.LineTitleInfoSwitchView,
            defStyleAttr, 0
        )
        // Missing attributes fall back to the literal "title" and "info".
        val titleValue =
            typedArray.getString(R.styleable.LineTitleInfoSwitchView_switchTITitleValue)?:"title"
        val infoValue =
            typedArray.getString(R.styleable.LineTitleInfoSwitchView_switchTIInfoValue) ?:"info"

        tvTitle.text = titleValue
        tvInfo.text = infoValue


        typedArray.recycle()
    }

    /**
     * Has no backing field and reads and writes the switch's checked state directly, so the switch
     * itself holds the only copy of the state.
     */
    var value: Boolean
        get() = switchCompat.isChecked
        set(value) {
            switchCompat.isChecked = value
        }

    /**
     * GONE removes the switch from the layout so it takes no space, but value still reads and
     * writes its checked state while hidden.
     */
    fun hideSwitch() {
        switchCompat.visibility = GONE
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setInfo(info: String) {
        tvInfo.text = info
    }
}
