/*
 * Handles binding a device from a scanned code. bindDevice validates the code and asks for
 * Bluetooth permission. getDeviceInfoFromSN then extracts the serial and queries the server, and a
 * successful lookup configures BleDeviceManager and opens a DeviceBindDialog. Bind result
 * broadcasts come back through onBindActionReceived: success starts a two-second timer that ends
 * in finishBinding, while failure uploads the Bluetooth log, stops scanning and finishes at once.
 * The singleton keeps the current dialog and timer between these calls, and several failure paths
 * broadcast the reset-scan action so the scanner can try again.
 */
package app.bloodsugar

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import androidx.lifecycle.LifecycleCoroutineScope
import com.calrofen.app.BaseApplication
import com.calrofen.common.Listener.OnSelectListener
import com.calrofen.common.R
import com.calrofen.common.entity.DeviceCodeEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.BluetoothLogUtil
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant.actiton
import com.calrofen.common.util.PermissionManager
import com.calrofen.common.util.ToastUtil
import com.calrofen.retrofit.RetrofitManager
import com.google.gson.Gson
import device.bind.DeviceBindDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.calrofen.app.https.ApiServiceHolder

object DeviceBindUtil {
    
    /**
     * Set only when a bind succeeds; resetBindState cancels it if it is still pending.
     */
    private var countDownTimer: CountDownTimer? = null
    
    /**
     * Only one bind dialog is held; showBindDialog dismisses the previous one before replacing it.
     */
    private var dialog: DeviceBindDialog? = null
    
    /**
     * This scope is not tied to any screen, so an upload started by uploadLogFile keeps running
     * after finishBinding closes the activity; SupervisorJob stops one failed upload from
     * cancelling later ones.
     */
    private val uploadScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    
    fun bindDevice(deviceName: String, 
                   activity: Activity,
                   lifecycleCoroutineScope: LifecycleCoroutineScope) {
        // An empty code never reaches the server; the user sees a hint and scanning is re-armed.
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtil.showToast(R.string.input_connect_code_hint)
            sendResetScanBroadcast()
            return
        }
        PermissionManager.requestBluetoothScanConnectPermission(activity, 
            object : PermissionManager.OnRequestPermissionCallback {
                override fun onGranted(granted: Boolean) {
                    if (granted) {
                        // If checkConnectDevice returns false, nothing further happens and no
                        // reset broadcast is sent.
                        if (CommonCacheManager.getUserInfoValue().checkConnectDevice()) {
                            getDeviceInfoFromSN(deviceName, activity, lifecycleCoroutineScope)
                        }
                    } else {
                        // On denial, confirming the warning resets scanning; unless the user
                        // picked do-not-ask-again, scanning is also reset right away.
                        PermissionManager.showWarnUserPermissionNullBluetoothDialog(
                            activity,
                            object : OnSelectListener {
                                override fun onConfirm() {
                                    super.onConfirm()
                                    sendResetScanBroadcast()
                                }

                                override fun onCancel() {
                                    super.onCancel()
                                }
                            }
                        )
                        if (!PermissionManager.isDoNotAskAgainBluetoothPermission()) {
                            sendResetScanBroadcast()
                        }
                    }
                }
            })
    }
    
    fun sendResetScanBroadcast() {
        BaseApplication.instance.sendBroadcast(Intent(actiton.deviceBindResetScan))
    }
    /**
     * 从扫描到的码中解析出SN，查询匹配的设备信息，查询成功后弹出绑定弹框
     */
    private fun getDeviceInfoFromSN(sn: String, 
                            activity: Activity,
                            tempLifecycleScope: LifecycleCoroutineScope) {
        // The parsed id, not the raw code, is used for the request, device configuration and
        // dialog; for example, "x?ble_code=AB12&v=1" gives "AB12".
        var deviceId: String = parseBleCode(sn)
        val requestInfo: HashMap<String, String> = ApiManagerCommon.getCommonParams()
        requestInfo["sn"] = deviceId
        tempLifecycleScope.launch {
            val response: DeviceCodeEntity? = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.getDeviceInfoFromSN(requestInfo)
            }
            // A null response means the lookup failed, so scanning is reset instead of showing the
            // dialog.
            response?.run {
                BleDeviceManager.configureDevice(deviceId, this)
                showBindDialog(activity, deviceId, tempLifecycleScope)
                AppLogUtil.printMessage("通过SN号：$deviceId，查询到的结果：${Gson().toJson(this)}")
            } ?: sendResetScanBroadcast()
        }
    }
    
    private fun parseBleCode(code: String): String {
        // A code without the marker is used whole; without a following "&", the rest of the string
        // is taken, so "ble_code=AB12" gives "AB12".
        val index = code.indexOf("ble_code=").takeIf { it != -1 } ?: return code
        val start = index + "ble_code=".length
        val end = code.indexOf("&", start).takeIf { it != -1 } 
            ?: return code.substring(start)
        return code.substring(start, end)
    }
    
    fun onBindActionReceived(action: String, 
                             intent: Intent,
                             activity: Activity) {
        when (action) {
            // Success does not close the screens at once; BindCountDownTimer calls finishBinding
            // after two seconds.
            actiton.deviceBindSuccess -> {
                // 绑定成功
                startCountDown(activity)
            }
            actiton.deviceBindFail -> {
                // 绑定失败
                uploadLogFile()
                // The log upload and resetBindState both check checkUnBindDevice, and the upload
                // is started before the disconnect.
                resetBindState()
                finishBinding(activity)
            }
        }
    }
    
    private fun showBindDialog(activity: Activity, 
                               sn: String,
                               tempLifecycleScope: LifecycleCoroutineScope) {
        dialog?.dismiss()
        dialog = DeviceBindDialog(activity, sn, tempLifecycleScope)
        // Runs on every dismissal, including the ones made by showBindDialog and finishBinding,
        // and reports the outcome from the stored device info.
        dialog?.setOnDismissListener { logBindResult(it) }
        dialog?.show()
    }
    
    private fun startCountDown(activity: Activity) {
        countDownTimer = BindCountDownTimer(activity)
        countDownTimer?.start()
    }
    
    fun resetBindState() {
        // Disconnects only when checkUnBindDevice is true, but always stops scanning and cancels
        // any pending timer.
        if (CommonCacheManager.checkUnBindDevice()) {
            BleDeviceManager.disconnect()
        }
        BleDeviceManager.stopScan()
        countDownTimer?.cancel()
    }
    
    private fun uploadLogFile() {
        if (CommonCacheManager.checkUnBindDevice()) {
            uploadScope.launch {
                val file = BluetoothLogUtil.logAllFileTemp
                val logPath = AppCommonUtil.uploadFile(file)
                // The log request is sent only when the upload returns a non-empty path; a null or
                // empty path ends the coroutine silently.
                if (logPath?.isNotEmpty() == true) {
                    val requestInfo: HashMap<String, String> = ApiManagerCommon.getCommonParams()
                    requestInfo["log_path"] = logPath
                    RetrofitManager.requestKotlin {
                        ApiServiceHolder.service.uploadLog(requestInfo)
                    }
                }
            }
        }
    }
    
    /**
     * 绑定弹框关闭时上报绑定结果
     */
    private fun logBindResult(dialog: DialogInterface) {
        //判断当前设备是否绑定成功
        if (CommonCacheManager.getDeviceInfo().id > 0) {
            // A stored device id above zero counts as success; zero or below is logged as failure.
            CommonAnalytics.logEvent(
                "bind_device",
                Pair("state", "成功")
            )
        } else {
            CommonAnalytics.logEvent(
                "bind_device",
                Pair("state", "失败")
            )
        }
    }
    
    private fun finishBinding(activity: Activity) {
        dialog?.dismiss()
        // Closes the other bind activities through BaseApplication before finishing the one that
        // received the result.
        BaseApplication.instance.finishBindActivities()
        activity.finish()
    }
    
    /**
     * Counts 2000 ms in 1000 ms ticks; onTick does nothing, so only onFinish has an effect.
     */
    class BindCountDownTimer(private val activity: Activity) : CountDownTimer(2000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // 每秒钟执行的方法
        }

        override fun onFinish() {
            // 倒计时结束后执行的方法
            finishBinding(activity)
        }
    }
}
