/*
 * Shows a list of system checks (network, Bluetooth switch, location, Bluetooth scan,
 * notifications, battery optimisation) and tests them one at a time, showing each row as checking
 * until its result is stored. updateCheckUI builds the rows for the running SDK level and hands
 * them to the adapter. It then starts a coroutine on lifecycleScope that walks the rows in order,
 * pauses one second per row, computes the result on the IO dispatcher and refreshes that row. The
 * check runs on every onResume and when the check button is tapped, and any earlier run is
 * cancelled first so only one job updates the list. Tapping a row opens the matching settings
 * screen or requests the matching permission, and opens the app's system settings instead when the
 * do-not-ask-again query returns true.
 */
package com.calrofen.app.ui.activity

import android.os.Build
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.CheckSystemAdapter

import com.calrofen.app.entity.CheckSystemEntity
import com.calrofen.common.R
import com.calrofen.common.base.BaseActivity
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.PermissionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

//系统权限校验
class CheckSystemPermissionActivity : BaseActivity() {

    override fun getBackgroundColor(): Int {
        return R.color.bg_activity_white
    }

    override fun getContentView(): Int {
        return com.calrofen.app.R.layout.activity_check_system_permission
    }
    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned in initView; initListener and updateCheckUI both read it, so they depend on
     * initView having run first, otherwise the lateinit access throws.
     */
    private lateinit var adapter: CheckSystemAdapter

    override fun initView() {
        super.initView()
        setTitleName(R.string.user_fragment_option_name4)
        recyclerView = findViewById(com.calrofen.app.R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        adapter = CheckSystemAdapter(mContext)
        recyclerView.adapter = adapter

        CommonAnalytics.logEvent("app_permission_check")
    }

    override fun initListener() {
        super.initListener()
        findViewById<View>(com.calrofen.app.R.id.tvCheck).setOnClickListener {
            updateCheckUI()
        }

        // Looks up the tapped row's entity and dispatches on its type; a type not matched by any
        // branch does nothing.
        adapter.setOnItemClickListener { position, _ ->

            val checkData = adapter.getItemData(position)
            val type = checkData.type
            if (type == CheckSystemEntity.typeNetwork) {
                /**
                 * 网络检查
                 */
                CommonUtil.openNetworkSettings(mContext)
            } else if (type == CheckSystemEntity.typeBluetoothSwitch) {
                /**
                 * 蓝牙状态检查
                 */
                CommonUtil.openPhoneBluetooth(mContext)
            } else if (type == CheckSystemEntity.typeLocationSwitch) {
                /**
                 * 手机定位状态
                 */
                CommonUtil.openPhoneLocation(mContext)
            } else if (type == CheckSystemEntity.typeLocation) {
                /**
                 * 定位权限
                 */
                if (PermissionManager.isDoNotAskAgainBluetoothPermission()) {
                    // When the permission dialog can no longer be shown, the app's system settings
                    // page is opened and the request is skipped by returning from the lambda.
                    CommonUtil.startSystemSetting(mContext)
                    return@setOnItemClickListener
                }
                // No callback is passed, so the row is not refreshed here; it changes only on the
                // next updateCheckUI run, such as the one onResume starts.
                PermissionManager.requestBluetoothScanConnectPermission(mContext, null)
            } else if (type == CheckSystemEntity.typeLocationBackground) {
                /**
                 * 后台定位权限
                 */
                if (PermissionManager.isDoNotAskAgainBackgroundLocationPermission()) {
                    CommonUtil.startSystemSetting(mContext)
                    return@setOnItemClickListener
                }
                PermissionManager.requestBackgroundLocationPermission(mContext, null)

            } else if (type == CheckSystemEntity.typeScan) {

                /**
                 * 蓝牙扫描权限
                 */
                if (PermissionManager.isDoNotAskAgainBluetoothPermission()) {
                    CommonUtil.startSystemSetting(mContext)
                    return@setOnItemClickListener
                }
                PermissionManager.requestBluetoothScanConnectPermission(mContext, null)

            } else if (type == CheckSystemEntity.typeNotify) {

                /**
                 * 通知权限检查
                 */
                if (PermissionManager.isDoNotAskAgainNotifyPermission()) {
                    CommonUtil.startSystemSetting(mContext)
                    return@setOnItemClickListener
                }
                PermissionManager.requestNotifyPermission(mContext, null)

            } else if (type == CheckSystemEntity.typeBattery) {

                /**
                 * 电池权限检查
                 */
                if (PermissionManager.isDoNotAskAgainIgnoreBatteryPermission()) {
                    CommonUtil.startSystemSetting(mContext)
                    return@setOnItemClickListener
                }
                PermissionManager.requestIgnoreBatteryOptimizationsPermission(mContext, null)
            }

        }



    }

    /**
     * 权限检查
     */
    private fun updateCheckUI() {
        // Stops a run still in progress so that its delayed steps don't keep calling
        // notifyItemChanged while the new list is being checked.
        cancelUpdateJob()
        //附近蓝牙设备：Android 12才开始根据单独的权限进行检查
        val checkSystemDataArray= mutableListOf<CheckSystemEntity>()

        // 添加检测项
        checkSystemDataArray.add(CheckSystemEntity(R.string.permission_network_switch_name, R.string.permission_network_switch_message, CheckSystemEntity.typeNetwork))
        checkSystemDataArray.add(CheckSystemEntity(R.string.permission_bluetooth_switch_name, R.string.permission_bluetooth_switch_message, CheckSystemEntity.typeBluetoothSwitch))
        val sdkVersion = Build.VERSION.SDK_INT
        // Rows depend on the SDK level: API 28 gives 6 rows (network, Bluetooth, location switch,
        // location, notify, battery), API 29 or 30 adds the background row for 7, and API 31 or
        // higher gives 5 (network, Bluetooth, scan, notify, battery).
        if (sdkVersion < Build.VERSION_CODES.S) {
            checkSystemDataArray.add(CheckSystemEntity(R.string.permission_location_switch_name, R.string.permission_location_switch_message, CheckSystemEntity.typeLocationSwitch))
            checkSystemDataArray.add(CheckSystemEntity(R.string.permission_location_name, R.string.permission_location_message, CheckSystemEntity.typeLocation))
            if (Build.VERSION_CODES.Q == sdkVersion || Build.VERSION_CODES.R == sdkVersion) {
                checkSystemDataArray.add(CheckSystemEntity(R.string.permission_location_background_name, R.string.permission_location_background_message, CheckSystemEntity.typeLocationBackground))
            }
        } else {
            checkSystemDataArray.add(CheckSystemEntity(R.string.permission_location_scan_name, R.string.permission_location_scan_message, CheckSystemEntity.typeScan))
        }
        checkSystemDataArray.add(CheckSystemEntity(R.string.permission_notify_name, R.string.permission_notify_message, CheckSystemEntity.typeNotify))
        checkSystemDataArray.add(CheckSystemEntity(R.string.permission_battery_name, R.string.permission_battery_message, CheckSystemEntity.typeBattery))

        // The list is given to the adapter before the job starts, so all rows appear at once and
        // are then updated one by one.
        adapter.setDataList(checkSystemDataArray)

        // Runs on Main because it changes the entities and notifies the adapter; with 5 rows a
        // full pass takes about 5 seconds plus the check time.
        updateJob = lifecycleScope.launch(Dispatchers.Main) {
            for (i in checkSystemDataArray.withIndex()) {
                val checkEntity = i.value
                checkEntity.checking = true
                checkEntity.normal = false
                adapter.notifyItemChanged(i.index)
                // Keeps each row in its checking state for one second; cancelling the job stops it
                // at this suspension point.
                delay(1000)
                // The result is computed on the IO dispatcher. Any type not listed gives
                // false.
                checkEntity.authorization = withContext(Dispatchers.IO) {
                    if (checkEntity.type == CheckSystemEntity.typeNetwork) {
                        //是否有网络
                        CommonUtil.isNetworkAvailable(mContext)
                    } else if (checkEntity.type == CheckSystemEntity.typeBluetoothSwitch) {
                        //是否打开蓝牙
                        CommonUtil.isBlueEnable()
                    } else if (checkEntity.type == CheckSystemEntity.typeLocationSwitch) {
                        //是否打开定位
                        CommonUtil.isLocationEnabled()
                    } else if (checkEntity.type == CheckSystemEntity.typeLocation) {
                        //检查定位权限
                        PermissionManager.checkBluetoothScanConnectPermission(
                        )
                    } else if (checkEntity.type == CheckSystemEntity.typeLocationBackground) {
                        //检查后台定位权限
                        PermissionManager.checkBackgroundLocationPermission()
                    } else if (checkEntity.type == CheckSystemEntity.typeScan) {
                        //检查扫描权限
                        PermissionManager.checkBluetoothScanConnectPermission(
                        )
                    } else if (checkEntity.type == CheckSystemEntity.typeNotify) {
                        //检查通知权限
                        PermissionManager.checkNotifyPermission()
                    } else if (checkEntity.type == CheckSystemEntity.typeBattery) {
                        //检查电池权限
                        PermissionManager.checkIgnoreBatteryOptimizationsPermission()
                    } else {
                        false
                    }
                }

                // Clears the checking flag after the result is stored, so the row's redraw shows
                // the new authorization value.
                checkEntity.checking = false
                adapter.notifyItemChanged(i.index)
            }
        }
    }
    override fun onResume() {
        super.onResume()
      // Rebuilds and rechecks all rows each time the screen returns, so changes made in a settings
      // page or permission dialog are shown.
      updateCheckUI()
    }

    /**
     * Holds the most recent check run; it stays null until updateCheckUI first runs.
     */
    private var updateJob: Job? = null

    override fun onDestroy() {
        super.onDestroy()
        cancelUpdateJob()
    }

    private fun cancelUpdateJob() {
        // Cancels only a job that is still active; a null or finished job is left as it is.
        if (updateJob != null && updateJob!!.isActive) {
            updateJob!!.cancel()
        }
    }
}
