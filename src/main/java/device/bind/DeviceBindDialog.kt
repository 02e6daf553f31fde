/*
 * A non-cancelable dialog that takes the BLE device with the given serial number through five
 * stages: scan, connect, service enable, activation and server binding. Each stage is shown on its
 * own step-state row. connectAndScan registers a step callback with BleDeviceManager and starts
 * scanning. Every reported DeviceBindingStep is passed to updateStep on the main thread, which
 * moves rows between normal, in-progress, success and fail. Activation success triggers
 * bindDevice. Any failure shows the confirm button as a retry and releases BLE resources. The
 * views are bound in onCreate, so updateStep and setConfirmVisible must not run before it.
 */
package device.bind

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import com.calrofen.app.https.ApiServiceHolder
import app.bloodsugar.BleDeviceManager
import com.calrofen.app.R
import com.calrofen.app.ui.view.ItemBindStepStateView
import com.calrofen.blehealth.entity.DeviceBindingStep
import com.calrofen.common.base.BaseDialog
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.retrofit.RetrofitManager
import config.CommonHeaderConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeviceBindDialog(val activity: Activity, val sn: String, val lifecycleCoroutineScope: LifecycleCoroutineScope) : BaseDialog(activity) {

     /**
      * This runs in the constructor, before onCreate calls setContentView, which requestFeature
      * requires. The window fills the screen width, wraps its height, sits centered and has a
      * transparent background.
      */
     init {
         window?.apply {
             requestFeature(Window.FEATURE_NO_TITLE)
             decorView.setPadding(0, 0, 0, 0)
             attributes = attributes.apply {
                 width = ViewGroup.LayoutParams.MATCH_PARENT
                 height = ViewGroup.LayoutParams.WRAP_CONTENT
                 windowAnimations = com.calrofen.common.R.style.dialogSlowPopCollapse
                 gravity = Gravity.CENTER
             }
             setBackgroundDrawableResource(com.calrofen.common.R.color.transparent)
         }
     }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bind_device)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        lineScan = findViewById(R.id.lineScan)
        lineConnect = findViewById(R.id.lineConnect)
        lineService = findViewById(R.id.lineService)
        lineActivation = findViewById(R.id.lineActivation)
        lineBind = findViewById(R.id.lineBind)
        tvConfirm = findViewById(R.id.tvConfirm)
        tvCancel = findViewById(R.id.tvCancel)
        initListener()
        updateStep(DeviceBindingStep.DeviceSearching)
        // Scanning starts one second after creation and only if the dialog is still showing, so a
        // cancel within that second never starts BLE work.
        lifecycleCoroutineScope.launch {
            delay(1000)
            if (isShowing) connectAndScan()
        }
        setConfirmVisible(false)

    }

    lateinit var  lineScan :ItemBindStepStateView
    lateinit var  lineConnect:ItemBindStepStateView
    lateinit var  lineService:ItemBindStepStateView
    lateinit var  lineActivation:ItemBindStepStateView
    lateinit var  lineBind:ItemBindStepStateView
    lateinit var  tvConfirm:TextView
    lateinit var  tvCancel:TextView
    fun initListener() {
        // Retry resets every row through DeviceSearching and starts a new connect and scan. The
        // failure that made this button visible has already released BLE resources.
        tvConfirm.setOnClickListener {
            updateStep(DeviceBindingStep.DeviceSearching)
            connectAndScan()
        }
        // Cancel notifies listeners of failure before releasing BLE and dismissing. It is the only
        // path shown here that closes the dialog.
        tvCancel.setOnClickListener {
            sendBindFailBroadcast()
            releaseBleResources()
            dismiss()
        }
    }

    private fun connectAndScan() {
        // With an empty serial number nothing starts, and the scan row stays in progress.
        if (sn.isEmpty()) return
        
        val bleCore = BleDeviceManager
        // Step callbacks are switched to the main thread because updateStep changes views.
        bleCore.connect(sn) {
            lifecycleCoroutineScope.launch {
                withContext(Dispatchers.Main) {
                    updateStep(it)
                }
            }
        }
        
        bleCore.scanAndConnect(activity, sn)
    }


    fun bindDevice(){
        // The request combines the common parameters with the device name, serial number, and the
        // activation timestamp and firmware version held by BleDeviceManager.
        val map:HashMap<String, String> = ApiManagerCommon.getCommonParams()
        map["device_name"] = CommonHeaderConfig.getInstance().getDeviceName()
        val bleCore = BleDeviceManager
        map["sensor_start_time"] = bleCore.activateTimestamp.toString()
        map["sn"] = sn
        map["version"] = bleCore.firmwareVersion
        lifecycleCoroutineScope.launch {
            withContext(Dispatchers.Main){
                lineBind.updateStateIng()
            }
            val respData = RetrofitManager.requestKotlin { ApiServiceHolder.service.bindDevice(map) }
            // A null response is treated as a bind failure.
            if (respData!=null){
                CommonCacheManager.setDeviceInfo(respData)
                withContext(Dispatchers.Main){
                    lineBind.updateStateSuccess()
                    // After a successful bind both buttons are hidden and the dialog is left open.
                    tvConfirm.visibility = View.GONE
                    tvCancel.visibility = View.GONE
                }
                // 绑定成功后处理待处理数据
                BleDeviceManager.processPendingData()
                sendBindSuccess()
            }else{
                withContext(Dispatchers.Main){
                    lineBind.updateStateFail()
                    setConfirmVisible(true)
                    releaseBleResources()
                }
            }
        }
    }

    /**
     * Each check runs independently, and only the one matching the given state acts. Each
     * in-progress state resets the rows after it to normal, so a retry clears old results. For
     * example, DeviceConnecting resets the service, activation and bind rows. Success states only
     * mark their own row.
     */
    private fun updateStep(state: DeviceBindingStep) {
        if (state == DeviceBindingStep.DeviceSearching) {
            lineScan.updateStateIng()
            lineConnect.updateStateNormal()
            lineService.updateStateNormal()
            lineActivation.updateStateNormal()
            lineBind.updateStateNormal()
            setConfirmVisible(false)
        }

        // 设备搜索
        if (state == DeviceBindingStep.DeviceFound) {
            lineScan.updateStateSuccess()
        }

        if (state == DeviceBindingStep.DeviceNotFound) {
            lineScan.updateStateFail()
            setConfirmVisible(true)
        }

        // 设备连接
        if (state == DeviceBindingStep.DeviceConnecting) {
            lineConnect.updateStateIng()
            lineService.updateStateNormal()
            lineActivation.updateStateNormal()
            lineBind.updateStateNormal()
        }

        if (state == DeviceBindingStep.DeviceConnectSuccess) {
            lineConnect.updateStateSuccess()
        }

        if (state == DeviceBindingStep.DeviceConnectFail) {
            lineConnect.updateStateFail()
            setConfirmVisible(true)
        }

        // 服务开启
        if (state == DeviceBindingStep.DeviceEnableServiceIng) {
            lineService.updateStateIng()
            lineActivation.updateStateNormal()
            lineBind.updateStateNormal()
        }

        if (state == DeviceBindingStep.DeviceEnableServiceSuccess) {
            lineService.updateStateSuccess()
        }

        if (state == DeviceBindingStep.DeviceEnableServiceFail) {
            lineService.updateStateFail()
            setConfirmVisible(true)
        }

        // 设备激活
        if (state == DeviceBindingStep.DeviceActivating) {
            lineActivation.updateStateIng()
            lineBind.updateStateNormal()
        }

        // Activation success is the only route into bindDevice, and so into the server request.
        if (state == DeviceBindingStep.DeviceActivationSuccess) {
            lineActivation.updateStateSuccess()
            bindDevice()
        }

        if (state == DeviceBindingStep.DeviceActivationFail) {
            lineActivation.updateStateFail()
            setConfirmVisible(true)
        }



    }

    /**
     * Showing the retry button always releases BLE as well. Hiding it has no other effect.
     */
    private fun setConfirmVisible(visible: Boolean) {
        if (visible) {
            tvConfirm.visibility = View.VISIBLE
            // 失败时释放资源
            releaseBleResources()
        } else {
            tvConfirm.visibility = View.GONE
        }
    }

    private fun releaseBleResources() {
        val bleCore = BleDeviceManager
        bleCore.disconnect()
        bleCore.stopScan()
    }

    // 广播工具方法
    private fun sendBindFailBroadcast() {
        CommonUtil.sendBroadcast(CommonConstant.actiton.deviceBindFail)
    }

    private fun sendBindSuccess() {
        CommonUtil.sendBroadcast(CommonConstant.actiton.deviceBindSuccess)
    }


}
