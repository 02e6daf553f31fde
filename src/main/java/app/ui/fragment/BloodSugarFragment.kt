/*
 * Drives the blood-sugar home screen. initView binds the views, and initListener wires chart,
 * notice, data-count and BLE sync-progress callbacks onto them, so initView must have run first or
 * the lateinit reads throw. Data reloads when the home tab index is 1, when a blood-sugar update
 * arrives, or when the chart selection changes. loadBloodSugarData fetches a time range, fills the
 * chart, TIR, life-history and latest-reading views, and then calls refreshDeviceUi, which picks
 * visible panels from cached device and user info. Broadcasts refresh the device panel and rebuild
 * the warning banners through refreshWarnInfoViews.
 */
package app.ui.fragment

import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.calrofen.app.https.ApiServiceHolder
import app.bloodsugar.BleDeviceManager
import app.bloodsugar.BloodSugarRepository
import com.calrofen.app.R.id as ViewIds
import com.calrofen.app.ui.activity.BloodSugarDataDbActivity
import com.calrofen.app.ui.activity.MessageDataActivity
import com.calrofen.app.ui.view.LineBindDeviceFirstView
import com.calrofen.app.ui.view.LineBindDeviceNormalView
import com.calrofen.app.ui.view.LineDeviceDataSyncingView
import com.calrofen.app.ui.view.LineDeviceStateView
import com.calrofen.app.ui.view.LineHomeGuideUserSetView
import com.calrofen.app.ui.view.LineHomeWarnInfoView
import com.calrofen.common.R
import com.calrofen.common.base.BaseFragment
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.ui.activity.BloodSugarDataActivity
import com.calrofen.common.ui.view.LineBloodSugarNewView
import com.calrofen.common.ui.view.LineBloodSugarNumView
import com.calrofen.common.ui.view.LineHomeLineChartView
import com.calrofen.common.ui.view.LineHomeNotifyView
import com.calrofen.common.ui.view.LineLifeHistoryView
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.NetworkTypeUtils
import com.calrofen.common.util.PermissionManager
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.view.LineDeviceCountDownTimerView
import com.calrofen.retrofit.RetrofitManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BloodSugarFragment : BaseFragment() {

    /**
     * Index reported by the chart and passed to getTimeRangeStart; it stays 0 until the chart
     * first reports a selection.
     */
    private var selectedDayIndex: Int = 0

    /**
     * Loading placeholder, hidden at the start of every refreshDeviceUi call.
     */
    private lateinit var loadDataUI: View
    private lateinit var lineLayout: ConstraintLayout
    private lateinit var lineDeviceState: LineDeviceStateView
    private lateinit var lineBindDeviceFirst: LineBindDeviceFirstView
    private lateinit var lineBindDevice: LineBindDeviceNormalView
    private lateinit var lineCountDownTimer: LineDeviceCountDownTimerView
    private lateinit var lineGuide: LineHomeGuideUserSetView
    private lateinit var lineBloodSugarNew: LineBloodSugarNewView
    private lateinit var lineBloodSugarChart: LineHomeLineChartView
    private lateinit var lineDataNum: LineBloodSugarNumView
    private lateinit var lineLifeHistory: LineLifeHistoryView
    private lateinit var lineNotify: LineHomeNotifyView

    /**
     * Sync-progress panel, shown only while the device has finished init and the reported progress
     * is below 100.
     */
    private lateinit var lineDeviceSync: LineDeviceDataSyncingView

    /**
     * Warning banners. lineWarnBluetooth is shared by five separate checks, so only the last
     * failing check decides its text and click action.
     */
    private lateinit var lineWarnAlarmClose: LineHomeWarnInfoView
    private lateinit var lineWarnNotify: LineHomeWarnInfoView
    private lateinit var lineWarnBluetooth: LineHomeWarnInfoView
    private lateinit var lineWarnNetwork: LineHomeWarnInfoView

    override fun getLayoutRes(): Int {
        return com.calrofen.app.R.layout.fragment_blood_sugar
    }

    override fun initListener(view: View) {
        super.initListener(view)

        lineBloodSugarChart.setOnValueCallback(::onValueSelected)
        lineNotify.setNotifyClick(::startMessageDataActivity)
        lineNotify.setScanQRCodeClick(::sendQrcodeScanBroadcast)
        lineDataNum.setOnSeeClick(::openBloodSugarDataPage)
        lineDataNum.setOnSeeLong(::startBloodSugarDataDbActivity)

        // Each progress value from the BLE manager is handed to launchSyncCoroutine, which toggles
        // the sync and latest-reading panels.
        BleDeviceManager.registerListener(::launchSyncCoroutine)
    }

    override fun initView(view: View) {
        super.initView(view)

        lineLayout = view.findViewById(ViewIds.lineLayout)
        // Posted so the padding is applied on a later pass of the view's message queue; it is
        // skipped if the fragment has no activity by then.
        lineLayout.post(::applyStatusBarPadding)

        lineNotify = view.findViewById(ViewIds.lineNotify)
        lineDeviceState = view.findViewById(ViewIds.lineDeviceState)

        loadDataUI = view.findViewById(ViewIds.loadDataUI)

        lineBloodSugarNew = view.findViewById(ViewIds.lineBloodSugarNew)
        lineBloodSugarChart = view.findViewById(ViewIds.lineBloodSugarChart)
        lineDataNum = view.findViewById(ViewIds.lineDataNum)
        lineBindDeviceFirst = view.findViewById(ViewIds.lineBindDeviceFirst)
        lineBindDevice = view.findViewById(ViewIds.lineBindDevice)
        lineCountDownTimer = view.findViewById(ViewIds.lineCountDownTimer)
        lineGuide = view.findViewById(ViewIds.lineGuide)
        lineLifeHistory = view.findViewById(ViewIds.lineLifeHistory)
        lineDeviceSync = view.findViewById(ViewIds.lineDeviceSync)

        lineWarnAlarmClose = view.findViewById(ViewIds.lineWarnAlarmClose)
        lineWarnBluetooth = view.findViewById(ViewIds.lineWarnBluetooth)
        lineWarnNotify = view.findViewById(ViewIds.lineWarnNotify)
        lineWarnNetwork = view.findViewById(ViewIds.lineWarnNetwork)

        lineDeviceSync.visibility
    }

    /**
     * Adds both actions to the shared filter so that onBroadcastReceiver receives them.
     */
    override fun addAction() {
        super.addAction()
        mIntentFilter.addAction(CommonConstant.actiton.updateBluetoothState)
        mIntentFilter.addAction(CommonConstant.actiton.checkHomeWarnInfoShow)
    }

    override fun updateFragmentIndex() {
        super.updateFragmentIndex()
        // Only index 1 triggers a reload, so switching to any other home tab leaves this screen's
        // data untouched.
        if (CommonCacheManager.getHomeFragmentIndex() != 1) return
        loadBloodSugarData()
        refreshWarnInfoViews()
    }

    /**
     * Reloads using the current selectedDayIndex, so the chosen range is kept.
     */
    override fun updateBloodSugarData() {
        super.updateBloodSugarData()
        loadBloodSugarData()
    }

    override fun onBroadcastReceiver(action: String, intent: Intent) {
        super.onBroadcastReceiver(action, intent)

        when (action) {
            CommonConstant.actiton.updateBluetoothState -> {
                lineDeviceState.updateDeviceUI()

                // Hides stale sync progress on disconnect; the next progress callback may show it
                // again.
                if (!BleDeviceManager.isConnected()) lineDeviceSync.visibility = View.GONE
            }

            CommonConstant.actiton.checkHomeWarnInfoShow -> {
                refreshWarnInfoViews()
            }
        }
    }

    /**
     * Zero-argument wrapper handed to the countdown view so it can re-run refreshDeviceUi.
     */
    private fun refreshDeviceViewCallback() {
        refreshDeviceUi()
    }

    /**
     * Every banner is hidden first and then re-shown only if its check fails, so repeated calls
     * never leave an outdated banner visible.
     */
    private fun refreshWarnInfoViews() {
        lineWarnAlarmClose.visibility = View.GONE
        lineWarnNetwork.visibility = View.GONE
        lineWarnBluetooth.visibility = View.GONE
        lineWarnNotify.visibility = View.GONE

        // The do-not-disturb end time is compared against this single reading of the clock.
        val currentTime: Long = System.currentTimeMillis()

        // 血糖预警关闭
        if (currentTime < CommonCacheManager.getBloodSugarWarnUnDisturbTimeValue()
            && !CommonCacheManager.checkUnBindDevice()
            && CommonCacheManager.getBloodSugarWarnSwitch(CommonConstant.warnType.typeAll)
        ) {
            // The message embeds the do-not-disturb end time formatted by TimeUtil.formatHM.
            val msg: String = getString(
                R.string.dialog_blood_sugar_warn_close_message,
                TimeUtil.formatHM(CommonCacheManager.getBloodSugarWarnUnDisturbTimeValue())
            )
            lineWarnAlarmClose.setWarnInfoMsg(msg)
            val btn: String = getString(R.string.dialog_blood_sugar_warn_close_btn)
            lineWarnAlarmClose.setWarnBtnMsg(btn)
            lineWarnAlarmClose.visibility = View.VISIBLE
            // The button clears do-not-disturb through onUndisturbClick.
            lineWarnAlarmClose.setOnSettingListener(::onUndisturbClick)
        }

        //提醒权限
        if (!PermissionManager.checkNotifyPermission()) {
            val msg: String = getString(R.string.home_warn_info_notify)
            lineWarnNotify.setWarnInfoMsg(msg)
            lineWarnNotify.visibility = View.VISIBLE
            lineWarnNotify.setOnSettingListener(::onNotifyPermissionClick)
        }

        //网络开关
        if (!NetworkTypeUtils.hasNetwork(activity)) {
            val msg: String = getString(R.string.home_warn_info_network_switch)
            lineWarnNetwork.setWarnInfoMsg(msg)
            lineWarnNetwork.visibility = View.VISIBLE
            lineWarnNetwork.setOnSettingListener(::onNetworkSettingsClick)
        }

        // With no bound device, the device-related checks below are skipped and lineWarnBluetooth
        // stays hidden.
        if (CommonCacheManager.checkUnBindDevice()) return

        //忽略电池优化
        if (!PermissionManager.checkIgnoreBatteryOptimizationsPermission()) {
            val msg: String = getString(R.string.home_warn_info_battery)
            lineWarnBluetooth.setWarnInfoMsg(msg)
            lineWarnBluetooth.visibility = View.VISIBLE
            lineWarnBluetooth.setOnSettingListener(::onBatterySettingClick)
        }

        //后台始终允许定位
        if (!PermissionManager.checkBackgroundLocationPermission()) {
            val msg: String = getString(R.string.home_warn_info_location_background)
            lineWarnBluetooth.setWarnInfoMsg(msg)
            lineWarnBluetooth.visibility = View.VISIBLE
            lineWarnBluetooth.setOnSettingListener(::requestBackgroundLocation)
        }

        //蓝牙权限
        if (!PermissionManager.checkBluetoothScanConnectPermission()) {
            val msg: String = getString(R.string.home_warn_info_bluetooth_permission)
            lineWarnBluetooth.setWarnInfoMsg(msg)
            lineWarnBluetooth.visibility = View.VISIBLE
            lineWarnBluetooth.setOnSettingListener(::onBluetoothScanClick)
        }

        //蓝牙开关
        if (!CommonUtil.isBlueEnable()) {
            val msg: String = getString(R.string.home_warn_info_bluetooth_switch)
            lineWarnBluetooth.setWarnInfoMsg(msg)
            lineWarnBluetooth.visibility = View.VISIBLE
            lineWarnBluetooth.setOnSettingListener(::openPhoneBluetooth)
        }

        //定位开关
        if (!CommonUtil.isLocationEnabled() && CommonUtil.isNeedCheckLocation()) {
            val msg: String = getString(R.string.home_warn_info_location_switch)
            lineWarnBluetooth.setWarnInfoMsg(msg)
            lineWarnBluetooth.visibility = View.VISIBLE
            lineWarnBluetooth.setOnSettingListener(::openPhoneLocation)
        }
    }

    /**
     * 请求通知权限
     */
    private fun onNotifyPermissionClick(view: View) {
        // When isDoNotAskAgainNotifyPermission is true, this opens system settings instead of
        // requesting the permission; it does nothing without an activity.
        activity?.let {
            if (PermissionManager.isDoNotAskAgainNotifyPermission())
                CommonUtil.startSystemSetting(it)
            else PermissionManager.requestNotifyPermission(it, null)
        }
    }

    /**
     * 打开网络设置
     */
    private fun onNetworkSettingsClick(view: View) {
        CommonUtil.openNetworkSettings(activity)
    }

    /**
     * 请求忽略电池优化
     */
    private fun onBatterySettingClick(view: View) {
        // Same pattern as the notification request: settings when the do-not-ask-again check is
        // true, otherwise a direct request.
        activity?.let {
            if (PermissionManager.isDoNotAskAgainIgnoreBatteryPermission())
                CommonUtil.startSystemSetting(it)
            else PermissionManager.requestIgnoreBatteryOptimizationsPermission(it, null)
        }
    }

    /**
     * 请求后台定位权限
     */
    private fun requestBackgroundLocation(view: View) {
        // Follows the same settings-or-request choice, but passes activity directly instead of
        // inside a let block.
        if (PermissionManager.isDoNotAskAgainBackgroundLocationPermission())
            CommonUtil.startSystemSetting(activity)
        else PermissionManager.requestBackgroundLocationPermission(activity, null)
    }

    /**
     * 请求蓝牙权限
     */
    private fun onBluetoothScanClick(view: View) {
        // Same settings-or-request choice for the Bluetooth scan and connect permission.
        activity?.let {
            if (PermissionManager.isDoNotAskAgainBluetoothPermission())
                CommonUtil.startSystemSetting(it)
            else PermissionManager.requestBluetoothScanConnectPermission(it, null)
        }
    }

    /**
     * 开启手机蓝牙
     */
    private fun openPhoneBluetooth(view: View) {
        CommonUtil.openPhoneBluetooth(activity)
    }

    /**
     * 开启手机定位
     */
    private fun openPhoneLocation(view: View) {
        CommonUtil.openPhoneLocation(activity)
    }

    /**
     * 取消血糖预警免打扰
     */
    private fun onUndisturbClick(view: View) {
        // Setting the end time to 0 makes the currentTime check fail, so the refresh hides the
        // do-not-disturb banner.
        CommonCacheManager.setBloodSugarWarnUnDisturbTime(0)
        refreshWarnInfoViews()
    }

    /**
     * A new chart selection changes the start of the requested range and reloads all data.
     */
    private fun onValueSelected(index: Int) {
        selectedDayIndex = index
        loadBloodSugarData()
    }

    private fun startMessageDataActivity() {
        CommonUtil.startActivity(
            context, MessageDataActivity::class.java
        )
    }

    /**
     * Only sends a broadcast; the scan itself is handled by whichever receiver listens for
     * qrcodeScan.
     */
    private fun sendQrcodeScanBroadcast() {
        CommonUtil.sendBroadcast(CommonConstant.actiton.qrcodeScan)
    }

    /**
     * Does nothing when no device is bound; otherwise passes the cached device id under the
     * "device_id" extra.
     */
    private fun openBloodSugarDataPage() {
        if (CommonCacheManager.checkUnBindDevice()) return

        val intent = Intent(
            context,
            BloodSugarDataActivity::class.java
        ).putExtra("device_id", CommonCacheManager.getDeviceInfo().id)
        CommonUtil.startActivity(context, intent)
    }

    /**
     * Long-press counterpart of openBloodSugarDataPage, also blocked when no device is bound.
     */
    private fun startBloodSugarDataDbActivity() {
        if (CommonCacheManager.checkUnBindDevice()) return
        CommonUtil.startActivity(
            context, BloodSugarDataDbActivity::class.java
        )
    }

    /**
     * Repository times are in milliseconds and the request wants seconds, so each is divided by
     * 1000 with the remainder dropped, e.g. 1700000000123 becomes "1700000000".
     */
    private fun loadBloodSugarData() {
        val startTime = BloodSugarRepository.instance.getTimeRangeStart(selectedDayIndex)
        val endTime = BloodSugarRepository.instance.getDefaultEndTime()
        val params = ApiManagerCommon.getCommonParams()
        params["start_time"] = (startTime / 1000).toString()
        params["end_time"] = (endTime / 1000).toString()

        // Runs in lifecycleScope, so the request is tied to the fragment lifecycle. A null entity
        // skips all data updates, but refreshDeviceUi still runs.
        lifecycleScope.launch {
            val entity = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getBloodSugarDataTime(params)
            }
            if (entity != null) {
                entity.bloodSugarNew?.let {
                    // The cached latest reading is replaced only by a strictly newer one, so an
                    // equal or older server value keeps the cache.
                    if (it.timeCreate > CommonCacheManager.getBloodSugarNew().timeCreate)
                        CommonCacheManager.setBloodSugarNew(it)
                }

                // The chart gets the same start and end times used for the request.
                lineBloodSugarChart.setBloodSugarData(entity, startTime, endTime)
                lineDataNum.setTirValue(
                    entity.tir?.normal, CommonCacheManager.checkUnBindDevice()
                )

                lineLifeHistory.updateLifeData(
                    entity.foodData, entity.medicineData, entity.insulinData,
                    entity.sportData, entity.fingertipData
                )
                // Reads back from the cache, so it shows whichever reading is newer, the cached
                // one or the server's.
                lineBloodSugarNew.updateBloodSugarUI(CommonCacheManager.getBloodSugarNew())
            }
            // Called after a failed request too, so the loading view is still hidden and the
            // device panels still update.
            refreshDeviceUi()
        }
    }

    /**
     * Called once per progress report; the UI changes run inside withContext(Dispatchers.Main).
     */
    private fun launchSyncCoroutine(progress: Int) {
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                // Before device init completes, both panels stay hidden whatever the progress.
                if (CommonCacheManager.getDeviceInfo().checkInitCompleted()) {
                    // At 100 or above the sync panel gives way to the latest reading; e.g. 40
                    // shows sync at 40 and hides the reading.
                    if (progress >= 100) {
                        lineDeviceSync.visibility = View.GONE
                        lineBloodSugarNew.visibility = View.VISIBLE
                    } else {
                        lineDeviceSync.visibility = View.VISIBLE
                        lineBloodSugarNew.visibility = View.GONE
                        lineDeviceSync.setProgress(progress)
                    }
                } else {
                    lineDeviceSync.visibility = View.GONE
                    lineBloodSugarNew.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Pushes the layout below the status bar by the height CommonUtil reports for this activity.
     */
    private fun applyStatusBarPadding() {
        activity?.let {
            lineLayout.setPadding(0, CommonUtil.getStatusBarHeight(it), 0, 0)
        }
    }

    /**
     * Chooses visible panels from cached state in three cases: no device (id 0), a device still
     * initialising, or an initialised device. device_num then picks the first-bind prompt, the
     * rebind prompt, or the setup guide.
     */
    private fun refreshDeviceUi() {
        loadDataUI.visibility = View.GONE

        lineDeviceState.updateDeviceUI()

        val userInfo = CommonCacheManager.getUserInfoValue()
        val device = CommonCacheManager.getDeviceInfo()

        if (device.id == 0) {
            lineDeviceState.visibility = View.GONE
            lineCountDownTimer.visibility = View.GONE
            lineBloodSugarNew.visibility = View.GONE
            lineDeviceSync.visibility = View.GONE
            lineGuide.visibility = View.GONE

            // device_num 0 shows the first-bind prompt with no data panels; any other count shows
            // the rebind prompt plus the chart, count and history.
            if (userInfo.device_num == 0) {
                lineBindDeviceFirst.visibility = View.VISIBLE
                lineBindDevice.visibility = View.GONE
                lineDataNum.visibility = View.GONE
                lineLifeHistory.visibility = View.GONE
            } else {
                lineBindDeviceFirst.visibility = View.GONE
                lineBindDevice.visibility = View.VISIBLE

                lineBloodSugarChart.visibility = View.VISIBLE
                lineDataNum.visibility = View.VISIBLE
                lineLifeHistory.visibility = View.VISIBLE
            }
        } else {
            lineBindDeviceFirst.visibility = View.GONE
            lineBindDevice.visibility = View.GONE

            // A bound device that has not finished init shows the countdown and hides the live
            // reading and sync panels.
            if (!device.checkInitCompleted()) {
                lineBloodSugarNew.visibility = View.GONE
                lineCountDownTimer.visibility = View.VISIBLE
                lineDeviceState.visibility = View.GONE
                lineDeviceSync.visibility = View.GONE

                // When device_num is exactly 1, the setup guide replaces the data panels; with
                // more devices the earlier data stays visible.
                if (userInfo.device_num == 1) {
                    lineGuide.visibility = View.VISIBLE
                    lineLifeHistory.visibility = View.GONE
                    lineBloodSugarChart.visibility = View.GONE
                    lineDataNum.visibility = View.GONE
                } else {
                    lineGuide.visibility = View.GONE
                    lineLifeHistory.visibility = View.VISIBLE
                    lineBloodSugarChart.visibility = View.VISIBLE
                    lineDataNum.visibility = View.VISIBLE
                }

                // The countdown starts from the sensor start time and is given
                // refreshDeviceViewCallback, which re-runs this method.
                lineCountDownTimer.startCountDown(
                    CommonCacheManager.getDeviceInfo().sensorStartTimeNormal, ::refreshDeviceViewCallback
                )
            } else {
                // An initialised device hides the countdown, guide and sync panel and shows every
                // data panel.
                lineDeviceSync.visibility = View.GONE
                lineCountDownTimer.visibility = View.GONE
                lineGuide.visibility = View.GONE

                lineLifeHistory.visibility = View.VISIBLE
                lineBloodSugarChart.visibility = View.VISIBLE
                lineBloodSugarNew.visibility = View.VISIBLE
                lineDataNum.visibility = View.VISIBLE
                lineDeviceState.visibility = View.VISIBLE

                // Redraws the latest reading from the cache, which loadBloodSugarData may just
                // have updated.
                lineBloodSugarNew.updateBloodSugarUI(CommonCacheManager.getBloodSugarNew())
            }
        }
    }
}
