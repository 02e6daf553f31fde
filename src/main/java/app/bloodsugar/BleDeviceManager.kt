/*
 * Drives a Bluetooth glucose sensor through the BleSdkHost singleton. It starts scans and
 * connections, passes per-sensor config to the SDK, and turns the SDK's readings into
 * BloodSugarEntity rows saved by BloodSugarRepository. Data enters through the DeviceStateListener
 * from registerDataCallback: onSuccess parks each batch in the private pending fields, and
 * processPendingData either saves it or asks for history from the last stored package number.
 * Abnormal or reset device states lead to a server-side unbind, which runs only after
 * initLifecycleScope has set a scope. latestPackageNumber and activateTimestamp come from
 * onDeviceInfo, and notifyBindingStep reads latestPackageNumber.
 */
package app.bloodsugar

import android.app.Activity
import android.bluetooth.le.ScanResult

import androidx.lifecycle.LifecycleCoroutineScope

import com.calrofen.app.https.ApiServiceHolder
import app.blebind.BleSdkHost
import app.blecallback.BindingStepListener
import app.blecallback.ConnectionListener
import app.blecallback.DeviceStateListener
import app.blecallback.HistoryDataListener
import app.blecallback.ScanListener
import app.blecallback.SyncProgressListener

import com.calrofen.app.BaseApplication
import com.calrofen.blehealth.entity.CgmBloodSugar
import com.calrofen.blehealth.entity.CgmDeviceConfigInfo
import com.calrofen.blehealth.entity.CgmDeviceInfo
import com.calrofen.blehealth.entity.CgmError
import com.calrofen.blehealth.entity.DeviceAbnormalState
import com.calrofen.blehealth.entity.DeviceBindingStep
import com.calrofen.common.entity.BloodSugarEntity
import com.calrofen.common.entity.DeviceCodeEntity
import com.calrofen.common.entity.DeviceEntity
import com.calrofen.common.https.ApiManagerCommon
import com.calrofen.common.util.AppLogUtil
import com.calrofen.common.util.CommonAnalytics
import com.calrofen.common.util.CommonCacheManager
import com.calrofen.common.util.CommonConstant
import com.calrofen.common.util.CommonUtil
import com.calrofen.common.util.PermissionManager
import com.calrofen.retrofit.RetrofitManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs

/**
 * 蓝牙设备管理类
 */
object BleDeviceManager {

    /**
     * 注册同步数据进度的回调
     */
    fun registerListener(callback: SyncProgressListener) {
        // The callback is handed straight to the SDK host; this object keeps no reference to it.
        BleSdkHost.getInstance().setSyncProgressListener(callback)
    }

    /**
     * 将设备配置信息传递给SDK
     */
    fun configureDevice(sn: String, bean: DeviceCodeEntity?) {
        // A null bean sends nothing to the SDK, and any config set earlier for this sn is left as
        // it was.
        bean?.let {
            val info = CgmDeviceConfigInfo().apply {
                connCode = it.name
                addition = it.addition
                k2 = it.k2
                kv = it.kv
                k1 = it.k1
                b0 = it.bo
                b1 = it.b1
                t1 = it.t1
                tc = it.tc
                e1 = it.e1
            }
            AppLogUtil.printMessage("APP将设备信息传递给SDK：k2:${it.k2} addition:${it.addition}")
            // The config is keyed by sn, so it has to be set for the same SN later used to
            // connect.
            BleSdkHost.getInstance().setDeviceConfigInfo(sn, info)
        }
    }

    /**
     * Returns without scanning when no sensor is bound or the scan/connect permission is missing;
     * a scan that does start has its stop scheduled through HeartbeatAlarmManager.
     */
    fun startScan() {
        // 如果当前没有绑卡就不再扫描
        if (CommonCacheManager.checkUnBindDevice()) {
            return
        }

        if (!PermissionManager.checkBluetoothScanConnectPermission()) {
            AppLogUtil.printMessage("没有蓝牙权限，无法开启扫描")
            return
        }

        AppLogUtil.printMessage("开启蓝牙扫描")
        val callback = object : ScanListener {
            /**
             * 扫描失败的回调
             */
            override fun onScanFailed(errorCode: Int, errorMessage: String?) {
                AppLogUtil.printMessage("扫描失败，errorCode: $errorCode, $errorMessage")
            }

            /**
             * 扫描到设备的回调
             */
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // 如果当前没有绑卡就不再连接
                if (CommonCacheManager.checkUnBindDevice()) {
                    return
                }

                // The SN is re-read from the cache for each scan result, so a bind or unbind
                // during the scan takes effect on the next result.
                val deviceName = CommonCacheManager.getDeviceInfo().sn ?: ""
                // An advertiser without a name can't be the bound device.
                val scanName = BleSdkHost.getInstance().getScanDeviceName(result) ?: return
                // Connects only when the scanned name holds the bound sensor's SN.
                if (scanName.contains(deviceName)) {
                    val sn = CommonCacheManager.getDeviceInfo().sn ?: ""

                    // 连接前先注册数据回调
                    registerDataCallback()
                    BleSdkHost.getInstance().connectByScanResult(result, sn, false, connectionCallback)
                }
            }
        }
        BleSdkHost.getInstance().startScan(callback)

        // Scheduled only after the SDK scan has been started, and only on the paths that got past
        // both early returns.
        HeartbeatAlarmManager.scheduleBluetoothScanStop(BaseApplication.instance)
    }

    fun stopScan() {
        // Stopping needs the same permission as starting; without it the request is only logged.
        if (!PermissionManager.checkBluetoothScanConnectPermission()) {
            AppLogUtil.printMessage("没有蓝牙权限，无法关闭蓝牙扫描")
            return
        }

        BleSdkHost.getInstance().stopScan()
    }

    /**
     * 保存血糖数据
     */
    private fun saveBloodSugars(list: List<CgmBloodSugar>) {
        // 如果当前没有绑卡就返回
        if (CommonCacheManager.checkUnBindDevice()) {
            // With no bound sensor the whole batch is dropped.
            return
        }
        val bloodSugarList = ArrayList<BloodSugarEntity>()

        // 血糖曲线用的目标高 保存血糖时看是否超过目标高或者小于目标低
        val userInfo = CommonCacheManager.getUserInfoValue()
        val deviceInfo = CommonCacheManager.getDeviceInfo()
        val deviceId = deviceInfo.id
        // One save time in seconds is shared by every row in the batch.
        val timeSave = System.currentTimeMillis() / 1000
        val sensorStartTimeNormal = deviceInfo.sensorStartTimeNormal
        // The newest stored reading is the baseline for the first row's difference; each later row
        // uses the row before it.
        var originalBeforeBloodSugar = CommonCacheManager.getBloodSugarNew().bloodSugar
        for (bean in list) {
            val bloodSugar = BloodSugarEntity()
            //保存数据包序号
            bloodSugar.packageNumber = bean.timeOffset
            bloodSugar.bloodSugar =
                CommonUtil.getValueOneDecimalPlace(bean.processedBloodSugar.toFloat())
            bloodSugar.originalBloodSugar = bean.originalBloodSugar
            bloodSugar.processedBloodSugar = bean.processedBloodSugar.toFloat()
            bloodSugar.timeCreate = bean.createTime
            bloodSugar.temperature = bean.temperature.toFloat()
            bloodSugar.trend = bean.trend
            bloodSugar.deviceId = deviceId
            bloodSugar.userId = userInfo.id
            bloodSugar.voltage = bean.batteryVoltage
            bloodSugar.current = bean.current
            bloodSugar.measurementStatus = bean.measurementStatus

            bloodSugar.timeSave = timeSave
            // With target_high 10.0 and target_low 3.9, a reading of 11.2 gives 5 and 3.5 gives
            // -5, while a value equal to a bound gives 0.
            bloodSugar.targetState = when {
                bloodSugar.bloodSugar > userInfo.target_high -> 5
                bloodSugar.bloodSugar < userInfo.target_low -> -5
                else -> 0
            }

            // Both times are compared in seconds: a start of 1,000,000 and a reading at 1,002,000
            // differ by 2000, which is within 3600, so the type is 1.
            bloodSugar.type = if (abs(sensorStartTimeNormal - bloodSugar.timeCreate) <= 3600) {
                //测量时间与传感器启动时间相差不超过3600秒
                1
            } else {
                2
            }

            // 创建时间与传感器启动时间相差超过15天加1小时
            if (abs(sensorStartTimeNormal - bloodSugar.timeCreate) > 15 * 24 * 60 * 60 + 3600) {
                bloodSugar.type = 4
            }
            if (BleSdkHost.getInstance().isCalibration(bloodSugar.measurementStatus)) {
                bloodSugar.type = 5
            }

            // When the baseline is not above 0, for example when no reading is stored yet, the
            // difference is left unset. A previous 6.3 and a current 6.8 give 0.5.
            if (originalBeforeBloodSugar > 0.0f) {
                bloodSugar.bloodSugarDifference = CommonUtil.getValueOneDecimalPlace(bloodSugar.bloodSugar - originalBeforeBloodSugar, 2)
            }
            originalBeforeBloodSugar = bloodSugar.bloodSugar
            bloodSugarList.add(bloodSugar)
        }
        val repository = BloodSugarRepository.instance
        // The list is built in the incoming order and saved in a single call.
        repository.saveBloodSugarList(bloodSugarList)
    }

    /**
     * While this is null, unbindDevice launches nothing, so fault unbinds are silently skipped.
     */
    var lifecycleScope: LifecycleCoroutineScope? = null

    /**
     * abnormal is true on the device-reset path from onDeviceInfo and false on the abnormal-state
     * path from processPendingData; error is the comma-joined state values, which can be empty.
     */
    private fun unbindDevice(abnormal: Boolean, error: String) {
        lifecycleScope?.launch {
            // 延迟2秒解绑设备
            delay(2000)
            val map = ApiManagerCommon.getCommonParams()
            if (abnormal) {
                map["end_type"] = "5"
            } else {
                map["end_type"] = "4"
            }
            map["err_code"] = error

            AppLogUtil.printMessage("设备故障，APP主动解绑设备，${error}")
            val result = RetrofitManager.requestKotlin {
                ApiServiceHolder.service.unbindDevice(map)
            }
            // Local device info is cleared, the link dropped and the UI and widget notified only
            // when the request returns a result.
            if (result != null) {
                CommonCacheManager.setDeviceInfo(DeviceEntity())
                disconnect()
                CommonUtil.sendBroadcast(CommonConstant.actiton.updateUserInfo)
                CommonUtil.sendUpdateAppWidgetBroadcast()
                CommonAnalytics.logEvent(
                    "unbind_device",
                    Pair("type", "设备故障")
                )
            }

            val bloodSugarRepository = BloodSugarRepository.instance
            // Runs whether or not the unbind request succeeded.
            bloodSugarRepository.uploadPendingData()
        }
    }

    /**
     * 扫描并且连接sn对应的设备
     */
    fun scanAndConnect(mContext: Activity, sn: String) {
        // Registers the data listener before the permission prompt, so it is installed even if
        // permission is denied.
        AppLogUtil.printMessage("扫描并且连接设备：${sn}")
        // 提前注册数据同步的回调
        registerDataCallback()

        PermissionManager.requestBluetoothScanConnectPermission(mContext, object : PermissionManager.OnRequestPermissionCallback {
            override fun onGranted(granted: Boolean) {
                if (granted) {
                    BleSdkHost.getInstance().connectBySn(sn, false, connectionCallback)
                    return
                }
                // On denial no connection is tried; the user only sees the warning dialog.
                PermissionManager.showWarnUserPermissionNullBluetoothDialog(mContext,null)
            }
        })
    }

    /**
     * 设备断开连接
     */
    fun disconnect() {
        BleSdkHost.getInstance().disconnect()
    }

    /**
     * Read from the SDK on every access, with no local caching.
     */
    val firmwareVersion: String
        get() = BleSdkHost.getInstance().deviceFirmwareVersionStr

    /**
     * 查询指定索引开始之后的所有历史数据
     */
    fun queryHistoryData(sn: String, index: Int) {
        // Results are handed to saveBloodSugars; on failure nothing is saved and the error is only
        // logged.
        AppLogUtil.printMessage("查询历史数据，sn: $sn index：$index")
        BleSdkHost.getInstance().queryHistoryData(sn, index, object : HistoryDataListener {
            override fun onFailure(error: CgmError) {
                AppLogUtil.printMessage("历史数据读取失败：${error.message}")
            }

            /**
             * 成功回调，返回的是蓝牙中读取到的历史数据
             */
            override fun onSuccess(list: List<CgmBloodSugar>) {
                AppLogUtil.printMessage("从SDK读取的历史数据个数：${list.size}")
                saveBloodSugars(list)
            }
        })
    }

    /**
     * 先判断是否需要查询历史数据，不需要就保存血糖数据；然后判断是否有异常设备状态数据，有的话就解绑设备
     */
    fun processPendingData() {
        // Does nothing for blood sugar when no batch is pending, so calling it twice for one batch
        // saves nothing the second time.
        AppLogUtil.logMessageDebug("处理设备异常和血糖数据")
        // The named label lets the inner block reach the unsorted batch for its count. The sorted
        // list is what gets saved.
        pendingBloodSugars?.run pending@{
            //判断SDK返回的数据是否与本地数据连续，如果不连续就查询历史数据
            sortedBy { it.timeOffset }.run {
                // Sorting makes first() the smallest package number in the batch, whatever order
                // the SDK delivered.
                if (!isNullOrEmpty()) {
                    first().let { sdkBloodSugar ->
                        CommonCacheManager.getBloodSugarNew().let { localBloodSugar ->
                            if (abs(localBloodSugar.packageNumber - sdkBloodSugar.timeOffset) > 1) {
                                AppLogUtil.logMessage("本地序列号：${localBloodSugar.packageNumber}，SDK序列号：${sdkBloodSugar.timeOffset}")
                                queryHistoryData(CommonCacheManager.getDeviceInfo().sn ?: "", localBloodSugar.packageNumber)
                            } else {
                                AppLogUtil.printMessage("从SDK接收到的实时数据个数：${this@pending.size}")
                                saveBloodSugars(this)
                            }
                        }
                    }
                }
            }
            // Cleared on every path, including the history-query path that skipped saving.
            pendingBloodSugars = null
        }

        //判断如果是设备异常状态就上传服务器
        if (hasAbnormalStates) {
            if (pendingAbnormalStates?.isNotEmpty() == true) {
                val stringBuffer = StringBuffer()
                stringBuffer.setLength(0)
                // States with values 3 and 7 produce "3,7," including the trailing comma.
                pendingAbnormalStates?.forEach { abnormalState ->
                    stringBuffer.append(abnormalState.value.toString()).append(",")
                }

                AppLogUtil.printMessage("设备状态：${stringBuffer}")
                unbindDevice(false, stringBuffer.toString())

                hasAbnormalStates = false
                deviceReset = false
                pendingAbnormalStates = null
            }
        }
    }

    fun isConnected(): Boolean {
        return BleSdkHost.getInstance().isConnected()
    }

    /**
     * SDK的日志输出到应用日志
     */
    fun registerStateCallback() {
        // Every SDK log line is forwarded to the app log.
        BleSdkHost.getInstance().setLogListener { message ->
            AppLogUtil.printMessage(message!!, false)
        }
    }

    fun registerDataCallback() {
        // A new listener object is built on each call and handed to the SDK.
        val deviceDataCallback = object : DeviceStateListener {
            override fun onFailure(error: CgmError) {
                AppLogUtil.printMessage("同步数据异常：${error.message}")
            }

            /**
             * 成功回调
             *
             * @param hasAbnormal 是否有异常状态
             * @param reset 设备是否重置
             * @param abnormalStates 状态值，可能有多个
             * @param data 血糖数据
             */
            override fun onSuccess(
                hasAbnormal: Boolean, reset: Boolean,
                abnormalStates: List<DeviceAbnormalState>,
                data: List<CgmBloodSugar>
            ) {
                // The batch is stored before the unbind check, so with no bound sensor it stays
                // pending and is not processed here.
                hasAbnormalStates = hasAbnormal
                deviceReset = reset
                pendingAbnormalStates = abnormalStates
                pendingBloodSugars = data

                if (CommonCacheManager.checkUnBindDevice()) {
                    return
                }
                // Handling runs synchronously on whatever thread the SDK uses to deliver the
                // callback.
                processPendingData()
            }

            /**
             * 设备信息的回调：激活时间、最新序列号，设备重置时上报设备状态并解绑
             */
            override fun onDeviceInfo(info: CgmDeviceInfo?) {
                // A null info changes nothing.
                info?.let { deviceInfo ->
                    activateTimestamp = deviceInfo.deviceActivateTimestamp
                    // notifyBindingStep later compares this value with the newest stored reading.
                    latestPackageNumber = deviceInfo.timeOffset
                    // A reset is reported only while a sensor is bound. An empty or null state
                    // list still unbinds, with an empty err_code.
                    if (deviceInfo.isDeviceReset && !CommonCacheManager.checkUnBindDevice()) {
                        val stringBuffer = StringBuffer()
                        stringBuffer.setLength(0)
                        if (!deviceInfo.abnormalStates.isNullOrEmpty()) {
                            deviceInfo.abnormalStates.forEach { abnormalState ->
                                stringBuffer.append(abnormalState.value.toString()).append(",")
                            }
                        }

                        AppLogUtil.printMessage("设备状态：${stringBuffer}")
                        // true selects end_type 5, unlike the false passed from
                        // processPendingData.
                        unbindDevice(true, stringBuffer.toString())
                    }
                }
            }
        }
        BleSdkHost.getInstance().setDeviceDataListener(deviceDataCallback)
    }

    /**
     * 连接，不做扫描
     */
    fun connect(sn: String, listener: BindingStepListener?) {
        // Only installs the binding-step listener on the SDK; nothing here starts a connection or
        // uses sn apart from passing it on to notifyBindingStep.
        BleSdkHost.getInstance().setBindingStepListener { step ->
            notifyBindingStep(listener, sn, step)
        }
    }

    /**
     * Every outcome broadcasts updateBluetoothState, so receivers re-read the connection state
     * instead of getting it passed to them.
     */
    class ConnectionCallback : ConnectionListener {
        override fun onSuccess() {
            AppLogUtil.printMessage("设备连接成功")
            CommonUtil.sendBroadcast(CommonConstant.actiton.updateBluetoothState)
        }

        override fun onDisconnected() {
            AppLogUtil.printMessage("设备已断开连接")
            CommonUtil.sendBroadcast(CommonConstant.actiton.updateBluetoothState)
        }

        override fun onFailure(error: CgmError) {
            AppLogUtil.printMessage("设备连接失败，code: ${error.code} message: ${error.message}")
            CommonUtil.sendBroadcast(CommonConstant.actiton.updateBluetoothState)
        }
    }

    //最新的序列号
    var latestPackageNumber = 0
        private set
    var activateTimestamp: Long = 0
        private set

    /**
     * These four fields are written together by onSuccess and read and cleared by
     * processPendingData, forming a single-batch hand-off.
     */
    private var hasAbnormalStates: Boolean = false
    private var deviceReset: Boolean = false
    private var pendingBloodSugars: List<CgmBloodSugar>? = null
    private var pendingAbnormalStates: List<DeviceAbnormalState>? = null

    /**
     * Has to be called before any fault unbind can reach the server.
     */
    fun initLifecycleScope(lifecycleCoroutineScope: LifecycleCoroutineScope) {
        lifecycleScope = lifecycleCoroutineScope
    }

    /**
     * 连接设备的回调
     */
    private val connectionCallback = ConnectionCallback()

    /**
     * 通知绑定进度，历史数据同步完成后检查序列号是否一致
     */
    private fun notifyBindingStep(listener: BindingStepListener?, sn: String, step: DeviceBindingStep) {
        // The caller's listener hears every step before the sequence check runs.
        listener?.onResult(step)

        if (step == DeviceBindingStep.DeviceHistoryDataSyncSuccess) {
            //本地最新血糖的序列号
            val latestIndex = CommonCacheManager.getBloodSugarNew().packageNumber
            //设备最新的序列号
            val currentIndex = latestPackageNumber

            // With a stored 120 and a device 130, history is queried from 120. A device value of 0
            // or 1 never triggers a query, and neither do equal values.
            if (currentIndex != latestIndex && currentIndex > 1) {
                AppLogUtil.printMessage("已接收数据的序列号与最新序列号不一致，需要同步历史数据")
                queryHistoryData(sn, latestIndex)
            }
        }

        //绑定数据同步成功，并且序列号不一致，需要同步历史数据
    }
}
