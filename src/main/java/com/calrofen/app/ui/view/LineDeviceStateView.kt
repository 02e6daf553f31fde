/*
 * Shows the paired sensor's status: a connection colour, its serial number, the time left in a
 * 15-day wear period and the elapsed share of that period on a circular ring. Every value is read
 * from CommonCacheManager.getDeviceInfo() and BleDeviceManager only while updateDeviceUI runs, so
 * the owner must call it again whenever the connection or the device info changes. Tapping the
 * layout opens the device message screen with the cached device info as JSON.
 */
package com.calrofen.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.bloodsugar.BleDeviceManager
import com.calrofen.app.ui.activity.DeviceMessageActivity
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.view.CircleProgressView
import com.google.gson.Gson
import androidx.core.content.ContextCompat
class LineDeviceStateView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var tvDeviceState: TextView
    private lateinit var tvTime: TextView
    private lateinit var viewDeviceState: View
    private lateinit var lineLayout: View
    private lateinit var circleProgress: CircleProgressView

    init {
        LayoutInflater.from(context).inflate(com.calrofen.app.R.layout.layout_device_connect_view, this, true)
        viewDeviceState = findViewById(com.calrofen.app.R.id.viewDeviceState)
        lineLayout = findViewById(com.calrofen.app.R.id.lineLayout)
        tvDeviceState = findViewById(com.calrofen.app.R.id.tvDeviceState)
        tvTime = findViewById(com.calrofen.app.R.id.tvTime)
        circleProgress = findViewById(com.calrofen.app.R.id.circleProgress)
        // The device info is read and serialized with Gson at tap time, not at construction, so
        // the "data" extra holds whatever is cached at that moment.
        lineLayout.setOnClickListener { view ->
            CommonUtil.startActivity(
                context,
                Intent(context, DeviceMessageActivity::class.java)
                    .putExtra("data", Gson().toJson(CommonCacheManager.getDeviceInfo()))
            )
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateDeviceUI() {
        // Green text and dot only when the BLE manager reports a connection and Bluetooth is
        // enabled; if either check fails, the text and dot are red.
        if (BleDeviceManager.isConnected() && CommonUtil.isBlueEnable()) {
            tvDeviceState.setTextColor(ContextCompat.getColor(context, com.calrofen.common.R.color.tv_gray))
            viewDeviceState.setBackgroundResource(com.calrofen.common.R.drawable.bg_circle_green)
        } else {
            tvDeviceState.setTextColor(ContextCompat.getColor(context, com.calrofen.common.R.color.tv_red))
            viewDeviceState.setBackgroundResource(com.calrofen.common.R.drawable.bg_circle_red)
        }

        // In right-to-left locales the "SN" label is written after the serial instead of before
        // it.
        if (CommonUtil.isAppLocaleRTL()) {
            tvDeviceState.setText("${CommonCacheManager.getDeviceInfo().sn}:SN")
        } else {
            tvDeviceState.setText("SN:${CommonCacheManager.getDeviceInfo().sn}")
        }


        // sensorStartTime is subtracted from the current epoch seconds, so it is treated as a
        // start time in seconds.
        val startTime = CommonCacheManager.getDeviceInfo().sensorStartTime.toLong()
        val time = System.currentTimeMillis() / 1000
        // 15 days, in seconds
        val duration = 15 * 24 * 3600L
        tvTime.setText(TimeUtil.getTimeLengthStringDH(startTime + duration - time, false))

        // The elapsed percentage uses integer division. Three days in, (259200 * 100) / 1296000 =
        // 20, and the remaining time passed above is 1296000 - 259200 = 1036800 seconds, which is
        // 12 days.
        val progress = (time - startTime) * 100 / duration
        circleProgress.progress = progress.toFloat()
    }
}
