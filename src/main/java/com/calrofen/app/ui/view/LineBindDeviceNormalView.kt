/*
 * A bind-device prompt: when its bind button is tapped, it starts the device connection step
 * screen through CommonUtil.startActivity.
 */
package com.calrofen.app.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.calrofen.app.R
import com.calrofen.app.ui.activity.DeviceConnectStepActivity
import com.calrofen.common.util.CommonUtil

class LineBindDeviceNormalView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Passing true attaches the inflated layout to this FrameLayout, which is what lets the
        // findViewById call below find the button among this view's children.
        LayoutInflater.from(context).inflate(R.layout.layout_bind_device_view, this, true)
        findViewById<View>(R.id.tvBindDevice).setOnClickListener {
            CommonUtil.startActivity(context, Intent(context, DeviceConnectStepActivity::class.java))
        }
    }
}
