/*
 * Shows one page of a multi-page device-wearing guide, and each page is a separate instance of
 * this activity. The page is chosen by the "index" extra (0 to 2), and the "hide" flag is passed
 * on unchanged to every later page. initView creates the adapter and confirm button, and initData
 * relies on both being set up first. Confirm opens the next index until the last page. There it
 * either calls finishActivities (when hide is set) or requests a camera scan. Skip, shown only
 * when hide is false, requests the scan from any page.
 */
package com.calrofen.app.ui.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bloodsugar.AppCommonUtil
import com.calrofen.app.BaseApplication
import app.adapter.ConnectStepAdapter
import com.calrofen.app.entity.ConnectStepEntity
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonUtil
class DeviceConnectStepActivity : BaseActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ConnectStepAdapter
    /**
     * Read from the "index" extra in initData, defaulting to 0 when absent.
     */
    private var stepIndex = 0
    private lateinit var confirmText: TextView
    /**
     * When true, the skip action is never installed, and the last page's button finishes instead
     * of scanning.
     */
    private var hideSkip = false
    // Index of the final guide page
    private val lastStepIndex = 2

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun getContentView(): Int {
        return com.calrofen.app.R.layout.activity_connect_step
    }

    override fun initData() {
        super.initData()
        // also assigns stepIndex before the +1, so the event is 1-based: index 0 logs step 1,
        // index 2 logs step 3.
        CommonAnalytics.logEvent("wear_process_guide", Pair("step", this.intent.getIntExtra("index", 0).also { stepIndex = it } + 1))
        hideSkip = this.intent.getBooleanExtra("hide", false)
        if (!hideSkip) {
            showSkipTitle()
        }
        val stepList: MutableList<ConnectStepEntity> = mutableListOf<ConnectStepEntity>()
        setTitleName(R.string.input_connect_code_title)
        // Index 0 lists steps 1 and 2, index 1 lists 3 and 4, and index 2 lists step 5. Any other
        // index leaves the list empty, but the button text is still set.
        when (stepIndex) {
            0 -> {
                stepList.add(ConnectStepEntity(com.calrofen.app.R.mipmap.icon_bind_device_step1, R.string.bind_device_step_message1, 1))
                stepList.add(ConnectStepEntity(com.calrofen.app.R.mipmap.icon_bind_device_step2, R.string.bind_device_step_message2, 2))
            }
            1 -> {
                stepList.add(ConnectStepEntity(com.calrofen.app.R.mipmap.icon_bind_device_step3, R.string.bind_device_step_message3, 3))
                stepList.add(ConnectStepEntity(com.calrofen.app.R.mipmap.icon_bind_device_step4, R.string.bind_device_step_message4, 4))
            }
            2 -> {
                stepList.add(ConnectStepEntity(com.calrofen.app.R.mipmap.icon_bind_device_step5, R.string.bind_device_step_message5, 5))
            }
            else -> {}
        }
        adapter.setDataList(stepList)
        updateConfirmText()
    }

    override fun initListener() {
        super.initListener()
        confirmText.setOnClickListener { view: View ->
            handleConfirm(this, view)
        }
        if (!hideSkip) {
            setTitleRightSl { view: View ->
                handleSkip(this, view)
            }
        }
    }

    override fun initView() {
        super.initView()
        confirmText = findViewById(com.calrofen.app.R.id.tvConfirm)
        recyclerView = findViewById(com.calrofen.app.R.id.rvStep)
        adapter = ConnectStepAdapter(mContext)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        recyclerView.adapter = adapter
        // Registers this page with the application instance, whose finishActivities is what the
        // last confirm calls when hideSkip is set.
        BaseApplication.instance.addActivity(this)
        CommonAnalytics.logEvent("user_guide")
    }

    private fun jumpToNextStep() {
        // Starts a fresh page at the next index and forwards hideSkip, so every page in the chain
        // keeps the same skip and finish behaviour.
        com.calrofen.common.util.CommonUtil.startActivity(
            mContext,
            Intent(
                mContext,
                DeviceConnectStepActivity::class.java
            )
                .putExtra("index", stepIndex + 1)
                .putExtra("hide", hideSkip)
        )
    }

    private fun showSkipTitle() {
        setTitleRightName(R.string.common_skip)
        setTitleRightColor(R.color.homeColor)
    }

    /**
     * Only the last page with skip hidden reads "finish", which matches the finishActivities
     * branch in handleConfirm. The last page with skip shown still reads "next", because it leads
     * on to the camera scan.
     */
    private fun updateConfirmText() {
        if (stepIndex == lastStepIndex) {
            if (hideSkip) {
                confirmText.text = getString(R.string.common_finish)
            } else {
                confirmText.text = getString(R.string.common_next)
            }
        } else {
            confirmText.text = getString(R.string.common_next)
        }
    }

    companion object {
        /**
         * With lastStepIndex 2, index 0 or 1 opens the next page, while index 2 or higher either
         * finishes or scans, depending on hideSkip.
         */
        private fun handleConfirm(deviceConnectStepActivity: DeviceConnectStepActivity, view: View) {
            if (deviceConnectStepActivity.stepIndex < deviceConnectStepActivity.lastStepIndex) {
                deviceConnectStepActivity.jumpToNextStep()
            } else {
                if (deviceConnectStepActivity.hideSkip) {
                    BaseApplication.instance.finishActivities()
                } else {
                    AppCommonUtil.requestCameraScan(
                        deviceConnectStepActivity
                    )
                }
            }
        }

        /**
         * Goes straight to the camera scan whatever the current page is. It is only wired up when
         * hideSkip is false.
         */
        private fun handleSkip(deviceConnectStepActivity: DeviceConnectStepActivity, view: View) {
            AppCommonUtil.requestCameraScan(
                deviceConnectStepActivity
            )
        }
    }
}
