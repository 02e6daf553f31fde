/*
 * A home warning banner whose message text and optional background come from XML attributes at
 * inflation. Code can later replace the message, set the button label and attach the button's
 * click listener.
 */
package com.calrofen.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.calrofen.app.R

class LineHomeWarnInfoView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var tvMessage: TextView
    private lateinit var tvSetting: TextView
    private lateinit var lineWarnLayout: View

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_home_warn_info_view, this, true)
        tvMessage = findViewById(R.id.tvMessage)
        tvSetting = findViewById(R.id.tvSetting)
        lineWarnLayout = findViewById(R.id.lineWarnLayout)
        // This must run after the findViewById calls, because it writes into tvMessage and
        // lineWarnLayout.
        initAttrs(attrs, defStyleAttr)
    }

    private fun initAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.LineHomeWarnInfoView,
            defStyleAttr,
            0
        )

        // When homeWarnInfoMsg is absent from the XML, the literal "message" is shown.
        val message =
            typedArray.getString(R.styleable.LineHomeWarnInfoView_homeWarnInfoMsg) ?: "message"
        val warnInfoBgId =
            typedArray.getResourceId(R.styleable.LineHomeWarnInfoView_homeWarnInfoBg, 0)
        // getResourceId returns the default 0 when the attribute is missing, so the layout's own
        // background is replaced only when one is set.
        if (warnInfoBgId > 0) {
            lineWarnLayout.setBackgroundResource(warnInfoBgId)
        }

        tvMessage.text = message

        // The TypedArray is recycled only after every read, since it must not be used once
        // recycled.
        typedArray.recycle()
    }

    fun setOnSettingListener(listener: OnClickListener) {
        tvSetting.setOnClickListener(listener)
    }

    fun setWarnBtnMsg(msg: String) {
        tvSetting.text = msg
    }

    fun setWarnInfoMsg(msg: String) {
        tvMessage.text = msg
    }
}
