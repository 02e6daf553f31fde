/*
 * Shows the details of one device passed in as JSON and lets the user unbind it. initView looks up
 * the views, which are lateinit, so initData and initListener depend on it having run first.
 * initData parses the "data" extra into deviceEntity and fills in the sensor code, activation time
 * and usage duration. It shows the unbind button only when this entity is the device cached as the
 * current one. Unbinding passes through two confirmation dialogs before a coroutine sends the
 * request, clears the local binding, returns RESULT_OK to the caller and finishes.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import app.bloodsugar.BleDeviceManager
import app.bloodsugar.BloodSugarRepository
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.entity.DeviceEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.TimeUtil
import com.calrofen.retrofit.RetrofitManager
import com.google.gson.Gson
import kotlinx.coroutines.launch
import kotlin.math.abs

class DeviceMessageActivity : BaseActivity() {

    private lateinit var tvReport: TextView
    private lateinit var tvUnbind: TextView
    private lateinit var tvSensorCode: TextView
    private lateinit var tvActivationTime: TextView
    private lateinit var tvUsageTime: TextView
    private lateinit var lineUsageTime: View

    /**
     * Stays null when the "data" extra is missing, and then every field and both click actions do
     * nothing.
     */
    private var deviceEntity: DeviceEntity? = null

    override fun getContentView(): Int {
        return com.calrofen.app.R.layout.activity_device_message
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun initView() {
        super.initView()
        setTitleName(R.string.device_info_title)

        tvReport = findViewById(com.calrofen.app.R.id.tvReport)
        tvUnbind = findViewById(com.calrofen.app.R.id.tvUnbind)
        tvSensorCode = findViewById(com.calrofen.app.R.id.tvSensorCode)
        tvActivationTime = findViewById(com.calrofen.app.R.id.tvActivationTime)
        tvUsageTime = findViewById(com.calrofen.app.R.id.tvUsageTime)
        lineUsageTime = findViewById(com.calrofen.app.R.id.lineUsageTime)
    }

    override fun initData() {
        super.initData()
        val data = intent.getStringExtra("data")
        data?.let { deviceEntity = Gson().fromJson(data, DeviceEntity::class.java) }

        deviceEntity?.let {
            tvSensorCode.text = it.sn ?: ""
            // sensorStartTime is in seconds, so it is multiplied by 1000 to give the milliseconds
            // the formatter receives.
            tvActivationTime.text = TimeUtil.formatMDHM(it.sensorStartTime * 1000)
            // An end_time of 0 means the sensor has not ended, so the current time in seconds is
            // used instead; e.g. a start of 1000 and a current time of 91000 gives a usage of
            // 90000 seconds.
            val endTime: Long = if (it.end_time == 0L) {
                System.currentTimeMillis() / 1000
            } else {
                it.end_time
            }

            // An end before the start would give a negative duration, so "--" is shown instead.
            if (endTime < it.sensorStartTime) {
                tvUsageTime.text = "--"
            } else {
                val time = abs(endTime - it.sensorStartTime)
                tvUsageTime.text = TimeUtil.getTimeLengthStringDayHour(
                    time,
                    mContext.getString(R.string.common_unit_day),
                    mContext.getString(R.string.common_unit_hour)
                )
            }

            // Only the device that is currently bound, judged by matching id against the cached
            // device, can be unbound from this screen.
            tvUnbind.visibility =
                if (it.id == CommonCacheManager.getDeviceInfo().id) View.VISIBLE else View.GONE
        }
    }

    override fun initListener() {
        super.initListener()
        tvUnbind.setOnClickListener {
            showUnbindWarningDialog()
        }
        tvReport.setOnClickListener {
            // Nothing is logged or opened when no entity was parsed.
            deviceEntity?.let {
                CommonAnalytics.logEvent(
                    "device_data_report"
                )
                CommonUtil.openWebView(
                    it.report_url,
                    mContext,
                    getString(R.string.common_report),
                )
            }
        }
    }

    /**
     * The first of two dialogs; confirming opens the second, and cancelling at either step leaves
     * the binding untouched.
     */
    private fun showUnbindWarningDialog() {
        val dialog = CommDialog(mContext)
        dialog.setMessage(mContext.getString(R.string.hint_message_unbind_device_warn))
        dialog.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                super.onConfirm()
                showUnbindConfirmDialog()
            }

            override fun onCancel() {
                super.onCancel()
            }
        })
        dialog.show()
    }

    private fun showUnbindConfirmDialog() {
        val dialog = CommDialog(mContext)
        dialog.setMessage(mContext.getString(R.string.hint_message_unbind_device_confirm))
        dialog.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                super.onConfirm()
                unbindDevice()
            }

            override fun onCancel() {
                super.onCancel()
            }
        })
        dialog.show()
    }

    /**
     * startLoading is balanced by stopLoading inside the coroutine, which runs whether or not the
     * request returns a result.
     */
    private fun unbindDevice() {
        startLoading()
        val params = ApiManagerCommon.getCommonParams()

        lifecycleScope.launch {
            AppLogUtil.printMessage("用户手动解除设备绑定，设备详情界面")
            CommonAnalytics.logEvent(
                "unbind_device",
                "type" to "用户主动"
            )
            // A null result from requestKotlin skips the whole run block, so the cache, the
            // Bluetooth connection and the activity stay as they were.
            RetrofitManager.requestKotlin {
                ApiServiceHolder.service.unbindDevice(params)
            }?.run {
                // Replaces the cached device with an empty entity, so later id checks against the
                // cache no longer match this device.
                CommonCacheManager.setDeviceInfo(DeviceEntity())
                BleDeviceManager.disconnect()
                CommonUtil.sendUpdateAppWidgetBroadcast()
                // Tells the caller the device was unbound through the "unbind" message before the
                // screen closes.
                setResult(RESULT_OK, Intent().putExtra("message", "unbind"))
                finish()
            }
            stopLoading()
            // Called after both success and failure, once loading has stopped.
            BloodSugarRepository.instance.uploadPendingData()
        }
    }
}
