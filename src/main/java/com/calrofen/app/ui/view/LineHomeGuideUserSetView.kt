/*
 * A home guide panel with three buttons, each starting a setup screen through CommonUtil: the
 * blood sugar target screen, the blood sugar warning settings and the device connection steps.
 */
package com.calrofen.app.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.calrofen.app.R
import com.calrofen.app.ui.activity.BloodSugarTargetActivity
import com.calrofen.app.ui.activity.BloodSugarWarnSetActivity
import com.calrofen.app.ui.activity.DeviceConnectStepActivity
import com.calrofen.common.util.CommonUtil

class LineHomeGuideUserSetView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_home_guide_user_set, this, true)
        findViewById<View>(R.id.tvBtn1).setOnClickListener { CommonUtil.startActivity(context, BloodSugarTargetActivity::class.java) }
        findViewById<View>(R.id.tvBtn2).setOnClickListener { CommonUtil.startActivity(context, BloodSugarWarnSetActivity::class.java) }
        // Unlike the bind-device view, this button adds a boolean "hide" extra set to true to the
        // connection step intent; what it changes is decided by that screen.
        findViewById<View>(R.id.tvBtn3).setOnClickListener { CommonUtil.startActivity(context, Intent(context, DeviceConnectStepActivity::class.java)
                .putExtra("hide", true)) }
    }
}
