/*
 * Hosts the app's four-page main screen and watches the blood-sugar device around it. initView
 * restores the cached page indices, asks for notification permission and registers a network
 * callback. initData builds the pager. onResume reloads user info from the server, which
 * configures the BLE device and starts the Bluetooth service, then re-checks the warning dialogs.
 * Broadcasts matched by addAction trigger a BLE scan, warning checks, recreation, logout or camera
 * scanning. onDestroy unregisters the network callback; only when the activity is finishing does
 * it also cancel scheduled work, disconnect BLE and stop the foreground service.
 */
package com.calrofen.app.ui.activity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.calrofen.app.https.ApiServiceHolder
import app.blebind.BleSdkHost
import app.bloodsugar.AppCommonUtil
import app.bloodsugar.BleDeviceManager
import app.bloodsugar.BloodSugarNotifier
import app.bloodsugar.WorkManagerScheduler
import com.calrofen.app.service.BloodSugarService
import com.calrofen.app.ui.view.LineHomeBottomMenuView
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import com.calrofen.common.adapter.FragmentPagerAdapter
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.dialog.CommDialog
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant.actiton
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.PermissionManager
import com.calrofen.common.util.TimeUtil
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import dialog.AddLifeDialog
import device.bind.BloodSugarWarnDialog
import device.bind.DeviceAbnormalDialog
import app.ui.fragment.BloodSugarFragment
import app.ui.fragment.DataFragment
import app.ui.fragment.DiscoverFragment
import app.ui.fragment.UserFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.abs

@SuppressLint("MissingInflatedId")
class HomeActivity : BaseActivity() {

    private lateinit var vpHome: ViewPager2
    private lateinit var lineMenu: LineHomeBottomMenuView
    private lateinit var lineAddLife: View
    /**
     * Replaced on every showBloodSugarWarnDialog broadcast. Dismissed on resume when no device is
     * bound or when the latest reading is not abnormal.
     */
    private var bloodSugarWarnDialog: BloodSugarWarnDialog? = null
    /**
     * Lets requestBackgroundLocation run its checks at most once per activity instance, even
     * though startBluetoothService runs on every user-info load.
     */
    private var backgroundLocationChecked = false
    /**
     * Each of these four dialog fields holds the dialog last shown for one warning kind. Showing
     * that kind again dismisses the old instance first, so the dialogs do not stack.
     */
    private var deviceFinishDialog: DeviceAbnormalDialog? = null
    private var tempAbnormalDialog: DeviceAbnormalDialog? = null
    private var bloodSugarAbnormalDialog: DeviceAbnormalDialog? = null
    private var deviceExpiringDialog: DeviceAbnormalDialog? = null
    private lateinit var connectivityManager: ConnectivityManager
    /**
     * Kept so onDestroy can unregister the same object. It stays null until
     * registerNetworkCallback runs.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Epoch millis of the back press that last showed the exit toast. Starting at 0 means the
     * first press always shows the toast.
     */
    private var lastBackPressTime = 0L
    /**
     * Pages in pager order. The bottom menu uses 1-based indices, so menu item n shows page n - 1.
     */
    private val fragments = mutableListOf<Fragment>()
    private val backPressIntervalMs = 2000

    override fun onDestroy() {
        super.onDestroy()
        AppLogUtil.printMessage(
            "首页的onDestroy方法 isFinishing: "
                    + isFinishing() + " , isChangingConfigurations: " + isChangingConfigurations()
        )
        // Runs on every destroy, including configuration changes, because each initView run
        // registers a new callback object.
        networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
        // activity结束后再释放蓝牙资源
        if (isFinishing) {
            WorkManagerScheduler.cancel()
            AppLogUtil.printMessage("首页的资源被释放，强制断开蓝牙连接，防止蓝牙资源无法回收")
            BleDeviceManager.disconnect()

            // 停止蓝牙的前台服务
            BloodSugarService.stop(mContext)
        }
    }

    override fun getBackgroundColor(): Int {
        return R.color.bg_white
    }

    override fun getContentView(): Int {
        return com.calrofen.app.R.layout.activity_home
    }

    override fun initStatusBar() {
        hideStateBarStateTextBlack()
    }

    override fun initView() {
        super.initView()
        AppLogUtil.printMessage("启动首页")

        hideTitleLayout()
        vpHome = findViewById(com.calrofen.app.R.id.vpHome)
        lineMenu = findViewById(com.calrofen.app.R.id.lineMenu)
        lineAddLife = findViewById(com.calrofen.app.R.id.lineAddLife)

        // 恢复首页和数据页的默认页码
        CommonCacheManager.setHomeFragmentIndex(1)
        CommonCacheManager.setDataFragmentIndex(0)
        requestNotifyPermission()
        // Must be set before registerNetworkCallback, which uses it, and onDestroy reads it too.
        connectivityManager = getSystemService(ConnectivityManager::class.java)
        registerNetworkCallback()
    }

    override fun initData() {
        super.initData()
        fragments.add(BloodSugarFragment())
        fragments.add(DataFragment())
        fragments.add(DiscoverFragment())
        fragments.add(UserFragment())
        // With swiping off, the page changes only through the bottom menu listener.
        vpHome.isUserInputEnabled = false
        vpHome.adapter = FragmentPagerAdapter(mContext, fragments)
        // The limit equals the page count, so all four fragments stay alive when the user switches
        // tabs.
        vpHome.offscreenPageLimit = fragments.size

        // 注册蓝牙连接状态的回调
        BleDeviceManager.registerStateCallback()
    }

    override fun initListener() {
        super.initListener()
        lineMenu.setOnItemMenuClickListener {
            // Example: tapping menu item 3 shows DiscoverFragment at page 2, caches 3 and
            // broadcasts so listeners can read the new index.
            vpHome.setCurrentItem(it - 1, false)
            CommonCacheManager.setHomeFragmentIndex(it.toInt())
            AppCommonUtil.sendUpdateFragmentIndexBroadcast()
        }
        // 添加生命体征
        lineAddLife.setOnClickListener { addLife() }
    }

    /**
     * 添加生命体征数据
     */
    private fun addLife() {
        AddLifeDialog(mContext).show()
    }


    override fun onResume() {
        super.onResume()

        loadUserInfo()
        // Runs before the scheduling and dialog checks, so a warn dialog left over from an unbound
        // or now-normal state closes first.
        dismissWarnDialogIfNeeded()

        // 启动周期性任务
        WorkManagerScheduler.schedule()

        // 选中当前页
        lifecycleScope.launch {
            delay(500)
            lineMenu.updateSelectUI(vpHome.currentItem + 1)
            if (CommonCacheManager.getHomeFragmentIndex() != vpHome.currentItem + 1) CommonCacheManager.setHomeFragmentIndex(
                vpHome.currentItem + 1)
        }

        showDeviceExpiringSoonDialog()
    }

    /**
     * 设备即将过期的提示框
     */
    private fun showDeviceExpiringSoonDialog() {

        // 判断是否绑定设备
        val device = CommonCacheManager.getDeviceInfo()
        // An id of 0 means no bound device, so any open expiring dialog is closed.
        if (device.id == 0) {
            deviceExpiringDialog?.dismiss()
            return
        }

        //传感器开始使用后的第14天到第15天之间才会提示
        val deviceEndTime: Long = (device.sensorStartTime) * 1000L + 15 * 24 * 3600 * 1000L
        val nowTime = System.currentTimeMillis()
        // Outside the window between day 14 and day 15 after sensor start, the dialog is closed
        // and nothing is shown.
        if ((device.sensorStartTime) * 1000L + 14 * 24 * 3600 * 1000L > nowTime || nowTime > deviceEndTime) {
            deviceExpiringDialog?.dismiss()
            return
        }

        //同一个设备只提示一次
        if (CommonCacheManager.isDeviceExpiringSoonWarn(device.id)) {
            deviceExpiringDialog?.dismiss()
            return
        }
        // The device is marked as warned before any dialog exists, so every later call for the
        // same id returns at the check above.
        CommonCacheManager.setDeviceExpiringSoonWarn(device.id)

        //已经在展示中
        if (deviceExpiringDialog != null) {
            if (deviceExpiringDialog!!.isShowing) return
        }

        //防止多次弹出dialog
        deviceExpiringDialog?.dismiss()
        val dialog = DeviceAbnormalDialog(mContext)
        deviceExpiringDialog = dialog
        //显示dialog
        val title = getString(R.string.dialog_device_expiring_soon_title)
        val message = getString(R.string.dialog_device_expiring_soon_message)
        // BloodSugarNotifier receives the same title and message that the dialog shows.
        BloodSugarNotifier.notifyDeviceException(title, message)
        dialog.title = title
        dialog.message = message
        dialog.show()
    }

    /**
     * 血糖异常弹框
     */
    private fun showBloodSugarAbnormalDialog() {

        val bloodSugarNew = CommonCacheManager.getBloodSugarNew()

        // 360 seconds: readings older than six minutes are ignored.
        val minTimeGap = 60 * 6
        val nowTimeSeconds = System.currentTimeMillis() / 1000
        //无有效的血糖数据、血糖数据过期、血糖异常标识
        if (bloodSugarNew.packageNumber == 0 || bloodSugarNew.deviceId == 0) {
            bloodSugarAbnormalDialog?.dismiss()
            return
        }

        // 血糖短时间内波动幅度过大
        if (CommonCacheManager.getDeviceGlucoseChangeTooFast()) return
        // Example: with timeCreate = now - 400, the gap 400 is over 360, so the reading is
        // skipped. abs also rejects timestamps more than 360 s in the future.
        if (abs(nowTimeSeconds - bloodSugarNew.timeCreate) > minTimeGap) return
        if (BleSdkHost.getInstance()
                .isInvalidStatus(bloodSugarNew.measurementStatus)
        ) return
        // The status must be valid and must flag a change that is too fast. Both tests go through
        // the BleSdkHost singleton.
        if (!BleSdkHost.getInstance()
                .isGlucoseChangeTooFast(bloodSugarNew.measurementStatus)
        ) return

        // 显示dialog
        val title = getString(R.string.dialog_device_finish_title_abnormal)
        // timeCreate is in seconds and is converted to ms for formatHM. The time prefix tells the
        // user which reading triggered the dialog.
        val message = TimeUtil.formatHM(bloodSugarNew.timeCreate * 1000L) + " " + getString(
            R.string.dialog_device_glucose_change_too_fast_abnormal_message,
            getString(R.string.common_confirm)
        )

        BloodSugarNotifier.notifyGlucoseFluctuation(title, message)

        // 防止多次弹出dialog
        bloodSugarAbnormalDialog?.dismiss()
        val dialog = DeviceAbnormalDialog(mContext)
        bloodSugarAbnormalDialog = dialog

        dialog.title = title
        dialog.message = message
        dialog.confirm = getString(R.string.common_confirm)
        // Confirming sets the cached flag and cancels the fluctuation notification posted above.
        dialog.confirmCallback = {
            markGlucoseChangeTooFast()
        }
        dialog.show()
    }


    /**
     * 设备单次检测的异常提示提示
     */
    private fun showTempAbnormalDialog() {

        val bloodSugarNew = CommonCacheManager.getBloodSugarNew()

        val minTimeGap = 60 * 6
        val nowTimeSeconds = System.currentTimeMillis() / 1000
        //无有效的血糖数据、血糖数据过期、血糖异常标识
        if (bloodSugarNew.packageNumber == 0 || bloodSugarNew.deviceId == 0) {
            tempAbnormalDialog?.dismiss()
            return
        }

        //已经在展示中或者已经展示过了
        val oldTime = CommonCacheManager.getDeviceTempAbnormal()
        if (bloodSugarNew.timeCreate == oldTime) return
        if (abs(nowTimeSeconds - bloodSugarNew.timeCreate) > minTimeGap) return
        if (BleSdkHost.getInstance()
                .isInvalidStatus(bloodSugarNew.measurementStatus)
        ) return
        // The dialog proceeds when the status flags either a temperature abnormality or a
        // temperature warning.
        if (!BleSdkHost.getInstance()
                .isTempAbnormal(bloodSugarNew.measurementStatus) && !BleSdkHost.getInstance()
                .isTempWarning(bloodSugarNew.measurementStatus)
        ) return


        //显示dialog
        val title = getString(R.string.dialog_device_finish_title_abnormal)
        val message = TimeUtil.formatHM(bloodSugarNew.timeCreate * 1000L) + " " + getString(
            R.string.dialog_device_temp_abnormal_message
        )

        BloodSugarNotifier.notifyDeviceException(title, message)

        //防止多次弹出dialog
        tempAbnormalDialog?.dismiss()
        val dialog = DeviceAbnormalDialog(mContext)
        tempAbnormalDialog = dialog
        dialog.title = title
        dialog.message = message
        // Until the user confirms, nothing is stored. The next updateBloodSugarData broadcast
        // within the six-minute window shows this reading again.
        dialog.confirmCallback = {
            markTempAbnormal(bloodSugarNew)
        }
        dialog.show()
    }


    /**
     * Saves the reading's creation time as the key compared at the getDeviceTempAbnormal check.
     */
    private fun markTempAbnormal(bloodSugarNew: BloodSugarEntity) {
        CommonCacheManager.setDeviceTempAbnormal(bloodSugarNew.timeCreate)
    }

    /**
     * requestJob is cancelled first so an older request cannot apply its results after a newer one
     * starts.
     */
    private fun loadUserInfo() {
        // 请求用户信息
        requestJob?.cancel()
        requestJob = lifecycleScope.launch {
            //大字体模式，传递值为2
            val params = ApiManagerCommon.getCommonParams()
            // The server receives mode 2 in large-font mode and 1 otherwise.
            if (CommonCacheManager.isAppFontSizeLarge()) params.put("mode", "2")
            else params.put("mode", "1")

            val userEntity = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getUserInfo(params)
            }
            // When the request fails, both broadcasts are still sent so listeners refresh even
            // without new user info.
            if (userEntity == null) {
                AppCommonUtil.sendUpdateFragmentIndexBroadcast()
                CommonUtil.sendUpdateAppWidgetBroadcast()
                return@launch
            }

            CommonCacheManager.setUserInfo(userEntity)

            // 配置设备信息
            var deviceInfo = userEntity.device_info
            if (deviceInfo != null) {
                // A null sn is passed as an empty string.
                BleDeviceManager.configureDevice(
                    deviceInfo.sn ?: "", deviceInfo.code
                )
            }

            // 延迟启动蓝牙服务
            delay(200)
            // 自动连接设备
            startBluetoothService()

            // 把页面的协程作用域交给蓝牙管理
            if (!CommonCacheManager.checkUnBindDevice()) {
                // Only with a bound device. Coroutines that BleDeviceManager launches in this
                // scope are cancelled when the activity is destroyed.
                BleDeviceManager.lifecycleScope = lifecycleScope
            }

            // 需要弹出设备结束的提醒
            if (userEntity.checkShowDeviceFinishDialog()) {
                // The flag from checkDeviceFinishAbnormal chooses which title and message the
                // finish dialog shows.
                showDeviceFinishDialog(userEntity.checkDeviceFinishAbnormal())
            }

            AppCommonUtil.sendUpdateFragmentIndexBroadcast()
            CommonUtil.sendUpdateAppWidgetBroadcast()
        }
    }


    override fun onBackPressed() {
        // Example: a press at t=10,000 ms shows the toast. A press at 11,500 is within 2,000 ms
        // and exits; one at 12,500 would show the toast again.
        if ((System.currentTimeMillis() - lastBackPressTime) > backPressIntervalMs) {
            ToastUtil.showToast(R.string.common_back_exit)
            lastBackPressTime = System.currentTimeMillis()
            return
        }
        super.onBackPressed()
    }

    override fun addAction() {
        super.addAction()
        // This string is the value of BluetoothAdapter.ACTION_STATE_CHANGED.
        mIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED")
        mIntentFilter.addAction(actiton.showBloodSugarWarnDialog)
        mIntentFilter.addAction(actiton.recreateActivity)
        mIntentFilter.addAction(actiton.updateUserInfo)
        mIntentFilter.addAction(actiton.updateBloodSugarData)
        mIntentFilter.addAction(actiton.deleteAccount)
        mIntentFilter.addAction(actiton.qrcodeScan)
    }

    override fun onBroadcastReceiver(action: String, intent: Intent) {
        super.onBroadcastReceiver(action, intent)
        if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            // Transitional states and the ERROR default are ignored. Only a settled on or off
            // state acts.
            if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) return
            // 进行自动连接
            if (!CommonCacheManager.checkUnBindDevice()) {
                //自动连接
                if (state == BluetoothAdapter.STATE_ON) {
                    BleDeviceManager.startScan()
                } else {
                    BleDeviceManager.stopScan()
                    // Turning the adapter off stops the scan and also posts a signal-loss
                    // notification.
                    BloodSugarNotifier.notifySignalLoss()
                }

                CommonUtil.sendBroadcast(actiton.updateBluetoothState)
                CommonUtil.sendBroadcast(actiton.checkHomeWarnInfoShow)
            }
            return
        }
        if (action.equals(actiton.showBloodSugarWarnDialog)) {
            showBloodSugarWarnDialog()
            return
        }
        // 刷新界面
        if (action.equals(actiton.recreateActivity)) {
            // recreate() leaves isFinishing false, so onDestroy keeps the BLE link and the
            // service.
            mContext.recreate()
            return
        }
        // 更新用户信息
        if (action.equals(actiton.updateUserInfo)) {
            loadUserInfo()
            return
        }
        if (action.equals(actiton.deleteAccount)) {
            AppCommonUtil.logout(mContext)
            return
        }
        if (action.equals(actiton.qrcodeScan)) {
            AppCommonUtil.requestCameraScan(mContext, false)
            return
        }
        // Each of the three checks applies its own freshness and dedup rules, so any or none of
        // the dialogs may appear.
        if (action.equals(actiton.updateBloodSugarData)) {

            // 血糖单次检测异常警告框
            showTempAbnormalDialog()
            // 显示血糖异常警告框
            showBloodSugarAbnormalDialog()

            // 显示设备即将过期警告框
            showDeviceExpiringSoonDialog()
            return
        }
    }

    private fun registerNetworkCallback() {
        // Multiple transport types are ORed, so Wi-Fi, cellular or Ethernet networks all match.
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET).build()

        networkCallback = object : ConnectivityManager.NetworkCallback() {
            // The callback holds no state. Both availability and loss just ask the home UI to
            // re-evaluate its warnings.
            override fun onAvailable(network: Network) {
                CommonUtil.sendBroadcast(actiton.checkHomeWarnInfoShow)
                AppLogUtil.printMessage("网络是否可用")
            }

            override fun onLost(network: Network) {
                CommonUtil.sendBroadcast(actiton.checkHomeWarnInfoShow)
                AppLogUtil.printMessage("网络丢失")
            }
        }
        connectivityManager.registerNetworkCallback(request, networkCallback!!)
    }

    private fun requestNotifyPermission() {
        PermissionManager.requestNotifyPermission(
            mContext,
            object : PermissionManager.OnRequestPermissionCallback {
                // b reports the result: true creates the notification channels, false shows a
                // dialog warning that notifications are off.
                override fun onGranted(b: Boolean) {
                    if (b) {
                        BloodSugarNotifier.createNotificationChannels()
                    } else {
                        PermissionManager.showWarnUserPermissionNullNotifyDialog(mContext)
                    }
                }
            })
    }

    /**
     * 申请后台定位权限
     */
    private fun requestBackgroundLocation() {
        if (backgroundLocationChecked) return
        backgroundLocationChecked = true
        // No dialog appears when the permission is already granted or no device is bound. The
        // once-only flag is still consumed in both cases.
        if (PermissionManager.checkBackgroundLocationPermission()) return
        if (CommonCacheManager.checkUnBindDevice()) return
        val dialog = CommDialog(mContext)
        dialog.setMessage(mContext.getString(R.string.hint_message_background_location_permission_need))
        dialog.setOnSelectListener(object : OnSelectListener {
            override fun onConfirm() {
                super.onConfirm()
                // The permission request starts only after the user confirms the explanation
                // dialog.
                PermissionManager.requestBackgroundLocationPermission(mContext, null)
            }

            override fun onCancel() {
                super.onCancel()
            }
        })
        dialog.show()
    }

    private fun dismissWarnDialogIfNeeded() {
        // 关闭血糖异常的弹窗
        if (CommonCacheManager.checkUnBindDevice()) {
            bloodSugarWarnDialog?.dismiss()
        }
        // 血糖状态不异常的时候，关闭血糖异常的弹窗
        val measurementData = CommonCacheManager.getBloodSugarNew()
        val isAbnormal = AppCommonUtil.isBloodSugarAbnormal(measurementData)
        // Runs even when the unbind branch above already dismissed, and a second dismiss on a
        // closed or null dialog does nothing.
        if (!isAbnormal) bloodSugarWarnDialog?.dismiss()
    }

    /**
     * 血糖异常警告提示框
     */
    private fun showBloodSugarWarnDialog() {
        // Dismissed before the unbind check, so even without a bound device an older dialog is
        // closed.
        bloodSugarWarnDialog?.dismiss()

        // 未绑定设备，不做提示
        if (CommonCacheManager.checkUnBindDevice()) return

        bloodSugarWarnDialog = BloodSugarWarnDialog(mContext)
        bloodSugarWarnDialog!!.show()
    }

    /**
     * 显示设备结束后的弹框
     */
    private fun showDeviceFinishDialog(deviceAbnormal: Boolean) {

        // 防止多次弹出
        if (deviceFinishDialog?.isShowing == true) return

        deviceFinishDialog?.dismiss()
        deviceFinishDialog = DeviceAbnormalDialog(mContext)
        val title = if (deviceAbnormal) getString(R.string.dialog_device_finish_title_abnormal)
        else getString(R.string.dialog_device_finish_title_normal)
        val message = if (deviceAbnormal) getString(R.string.dialog_device_finish_message_abnormal)
        else getString(R.string.dialog_device_finish_message_normal)

        deviceFinishDialog?.title = title
        deviceFinishDialog?.message = message
        // Confirming tells the server to close the finish tip. The response is not read.
        deviceFinishDialog?.confirmCallback = {
            requestCloseFinishTip()
        }
        deviceFinishDialog?.show()
    }

    private fun requestCloseFinishTip() {
        lifecycleScope.launch {
            RetrofitManager.requestKotlin {
                ApiServiceHolder.service.closeFinishTip(ApiManagerCommon.getCommonParams())
            }
        }
    }

    /**
     * 检测蓝牙状态和权限以及定位是否开启，然后自动连接蓝牙
     */
    private fun startBluetoothService() {
        // The gates run in order: device bound, adapter on, location, permission. Any failure
        // returns before the service starts or the scan runs.
        if (CommonCacheManager.checkUnBindDevice()) return
        if (!CommonUtil.isBlueEnable()) return

        //定位没有开启、并且需要定位权限才能启动蓝牙
        if (!CommonUtil.isLocationEnabled() && CommonUtil.isNeedCheckLocation()) return

        //开启了定位后，再检查蓝牙权限
        if (!PermissionManager.checkBluetoothScanConnectPermission()) return

        //后台启动前台蓝牙服务
        BloodSugarService.startIfAllowed(mContext)


        //请求后台定位权限
        requestBackgroundLocation()

        // 启动蓝牙扫描
        BleDeviceManager.startScan()
    }

    /**
     * 标记血糖
     */
    private fun markGlucoseChangeTooFast() {
        // The cached flag stops showBloodSugarAbnormalDialog from showing again, and the matching
        // notification is removed.
        CommonCacheManager.setDeviceGlucoseChangeTooFast(true)
        BloodSugarNotifier.cancelGlucoseFluctuationNotification()
    }
}
