/*
 * Inflates a prompt layout and wires its bind-device control to open DeviceConnectStepActivity
 * through CommonUtil.startActivity, using the view's own context. The view keeps no state, and its
 * click listener is set once at construction.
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
import kotlin.jvm.JvmOverloads

class LineBindDeviceFirstView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_first_bind_device_view, this, true)
        val tvBindDevice: View = findViewById(R.id.tvBindDevice)
        tvBindDevice.setOnClickListener {
            CommonUtil.startActivity(context, Intent(context, DeviceConnectStepActivity::class.java))
        }
    }
}
