package app.blebind;

import android.app.Application;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calrofen.blehealth.entity.CgmBloodSugar;
import com.calrofen.blehealth.entity.CgmDeviceConfigInfo;
import com.calrofen.blehealth.entity.CgmError;
import com.calrofen.blehealth.entity.DeviceAbnormalState;
import com.calrofen.blehealth.entity.DeviceBindingStep;
import com.calrofen.blehealth.heartbeat.CgmHeartbeatStartReceiver;
import com.calrofen.blehealth.heartbeat.CgmHeartbeatStopReceiver;

import java.util.List;

import app.ble.BleManager;
import app.ble.DeviceConnection;
import app.blecallback.AuthListener;
import app.blecallback.BindingStepListener;
import app.blecallback.ConnectStateListener;
import app.blecallback.ConnectionListener;
import app.blecallback.DeviceStateListener;
import app.blecallback.HistoryDataListener;
import app.blecallback.LogListener;
import app.blecallback.ScanListener;
import app.blecallback.SyncProgressListener;
import cgm.sdk.AlgorithmStruct;
import cgm.sdk.BleCommandChannel;
import cgm.sdk.CgmApi;
import cgm.sdk.CgmDeviceSession;
import cgm.sdk.DeviceConnectListener;
import cgm.sdk.ResultCallback;
import cgm.sdk.SdkBloodSugarStore;
import cgm.sdk.SpUtils;
import cgm.sdk.TaskExecutor;

/**
 * The CGM SDK as the app sees it: scan, connect and bind a sensor, its data and progress
 * listeners, its stored readings and configuration, and the licence check. It delegates to
 * BleManager for the radio, to CgmDeviceSession for the protocol and to SpUtils for settings.
 * init must run once before anything else.
 */
public final class BleSdkHost {
    private static final String TAG = "BleSdk";
    /** How long connectBySn searches before it gives up. */
    static final long SCAN_TIMEOUT_MS = 30 * 1000L;

    public static volatile BleSdkHost INSTANCE;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private SdkBloodSugarStore store;
    private volatile LogListener logListener;
    private volatile BindingStepListener bindingStepListener;
    private Runnable scanTimeout;

    public static BleSdkHost getInstance() {
        if (INSTANCE == null) {
            synchronized (BleSdkHost.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BleSdkHost();
                }
            }
        }
        return INSTANCE;
    }

    public static BleSdkHost instance() {
        return getInstance();
    }

    public void init(Application application) {
        context = application.getApplicationContext();
        SpUtils.instance = new SpUtils(application);
        store = new SdkBloodSugarStore(context);
        BleManager.getInstance().init(application);
    }

    public Context getContext() {
        return context;
    }

    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    public void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public void log(String message) {
        Log.i(TAG, message);
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog(message);
        }
    }

    public void logDebug(String message) {
        Log.d(TAG, message);
        LogListener listener = logListener;
        if (listener != null) {
            listener.onLog(message);
        }
    }

    public void setBindingStepListener(BindingStepListener listener) {
        bindingStepListener = listener;
    }

    /** Passes the step to the binding-step listener on the main thread. */
    public void updateBindingStep(DeviceBindingStep step) {
        log("绑定步骤：" + step);
        if (step == DeviceBindingStep.DeviceConnectSuccess) {
            context.sendBroadcast(new Intent(context, CgmHeartbeatStartReceiver.class));
        }
        runOnMainThread(() -> {
            BindingStepListener listener = bindingStepListener;
            if (listener != null) {
                listener.onResult(step);
            }
        });
    }

    public void setBindingStep(DeviceBindingStep step) {
        updateBindingStep(step);
    }

    public void setSyncProgressListener(SyncProgressListener listener) {
        CgmDeviceSession.getInstance().progressListener = listener;
    }

    public void setDeviceDataListener(DeviceStateListener listener) {
        CgmDeviceSession.getInstance().deviceListener = listener;
    }

    /** Keeps the server's coefficients for the sensor, which becomes the current one. */
    public void setDeviceConfigInfo(String sn, CgmDeviceConfigInfo config) {
        SpUtils.getInstance().saveDeviceConfig(sn, config);
        SpUtils.getInstance().saveDeviceSn(sn);
    }

    public String getCurrentSn() {
        SpUtils sp = SpUtils.getInstance();
        return TextUtils.isEmpty(sp.deviceSn) ? sp.prefs.getString("deviceSn", "") : sp.deviceSn;
    }

    /** The current sensor's coefficients as sent to it, or null while none are known. */
    public AlgorithmStruct getAlgorithmCoefficients() {
        CgmDeviceConfigInfo c = SpUtils.getInstance().getDeviceConfig(getCurrentSn());
        if (c == null) {
            return null;
        }
        return new AlgorithmStruct(c.getK1(), c.getB1(), c.getT1(), c.getKv(), c.getB0(), c.getTc(), c.getE1());
    }

    public SdkBloodSugarStore getBloodSugarDao() {
        return store;
    }

    public String getDeviceFirmwareVersionStr() {
        return CgmDeviceSession.getInstance().firmwareVersion;
    }

    public void startScan(ScanListener listener) {
        BleManager.getInstance().startScan(new ScanCallbackRelay(listener));
    }

    public void stopScan() {
        BleManager.getInstance().stopScan();
    }

    /** The advertised name, else the device's own name; null for an unnamed advertiser. */
    public String getScanDeviceName(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        String name = record != null ? record.getDeviceName() : null;
        return name != null ? name : result.getDevice().getName();
    }

    /**
     * Searches for the sensor whose advertised name contains sn and connects to it. Without a
     * match within SCAN_TIMEOUT_MS the search stops with DeviceNotFound and bleScanTimeout.
     */
    public void connectBySn(String sn, Boolean isSync, ConnectionListener listener) {
        cancelBinding();
        updateBindingStep(DeviceBindingStep.DeviceSearching);
        scanTimeout = () -> {
            scanTimeout = null;
            stopScan();
            updateBindingStep(DeviceBindingStep.DeviceNotFound);
            listener.onFailure(CgmError.bleScanTimeout);
        };
        mainHandler.postDelayed(scanTimeout, SCAN_TIMEOUT_MS);
        startScan(new ScanListener() {
            @Override
            public void onScanFailed(int errorCode, String errorMessage) {
                cancelBinding();
                updateBindingStep(DeviceBindingStep.DeviceNotFound);
                listener.onFailure(CgmError.bleScanError);
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = getScanDeviceName(result);
                if (name != null && name.contains(sn)) {
                    updateBindingStep(DeviceBindingStep.DeviceFound);
                    connectByScanResult(result, sn, isSync, listener);
                }
            }
        });
    }

    public void connect(String sn, Boolean isSync, ConnectStateListener listener) {
        connectBySn(sn, isSync, listener);
    }

    /** Stops searching and connects to the scanned sensor, which becomes the current one. */
    public void connectByScanResult(ScanResult result, String sn, Boolean isSync, ConnectionListener listener) {
        cancelBinding();
        SpUtils.getInstance().saveDeviceSn(sn);
        updateBindingStep(DeviceBindingStep.DeviceConnecting);
        BleCommandChannel channel = new BleCommandChannel(result.getDevice().getAddress(), sn, listener);
        BleManager.getInstance().connect(channel.mac, isSync, new DeviceConnectListener(channel, listener));
    }

    /** Ends the search of a bind in progress and its timer. */
    public void cancelBinding() {
        clearStatus();
        stopScan();
    }

    /** The bind has reached the sensor: no search timer is left armed. */
    public void clearStatus() {
        if (scanTimeout != null) {
            mainHandler.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
    }

    public boolean isConnected() {
        BleCommandChannel channel = BleCommandChannel.getInstance();
        if (channel == null) {
            return false;
        }
        DeviceConnection connection = BleManager.getInstance().connections.get(channel.mac);
        return connection != null && connection.state == 3;
    }

    public void disconnect() {
        context.sendBroadcast(new Intent(context, CgmHeartbeatStopReceiver.class));
        BleCommandChannel channel = BleCommandChannel.getInstance();
        if (channel != null) {
            channel.disconnect();
        }
    }

    /** Forgets the current sensor, as at logout. */
    public void clearDevice() {
        disconnect();
        SpUtils.getInstance().saveDeviceSn("");
    }

    /** Stored readings of the sensor after index, oldest first. */
    public void queryHistoryData(String sn, int index, HistoryDataListener listener) {
        TaskExecutor.getInstance().runAsync(() -> store.queryAfter(sn, index), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                listener.onSuccess((List<CgmBloodSugar>) data);
            }

            @Override
            public void onError(Exception e) {
                listener.onFailure(CgmError.dataDBQueryError);
            }
        });
    }

    /** The licence check; its outcome reaches the listener on the main thread. */
    public void authenticate(String appId, String appSecret, AuthListener listener) {
        CgmApi.fetchTokenAsync(appId, appSecret, listener);
    }

    // A reading's status byte: bit n is set when the DeviceAbnormalState of ordinal n applies.

    /** AFE fault or invalid current: the value can't be trusted. */
    public boolean isInvalidStatus(int status) {
        return hasState(status, DeviceAbnormalState.AfeAbnormal) || hasState(status, DeviceAbnormalState.CurrentInvalid);
    }

    public boolean isGlucoseChangeTooFast(int status) {
        return hasState(status, DeviceAbnormalState.GlucoseChangeTooFast);
    }

    public boolean isTempAbnormal(int status) {
        return hasState(status, DeviceAbnormalState.TemperatureTooHigh);
    }

    public boolean isTempWarning(int status) {
        return hasState(status, DeviceAbnormalState.TemperatureTooLow);
    }

    /** The first reserved bit marks a reading taken while the sensor calibrates. */
    public boolean isCalibration(int status) {
        return hasState(status, DeviceAbnormalState.StateReserve1);
    }

    private static boolean hasState(int status, DeviceAbnormalState state) {
        return (status >> state.ordinal() & 1) == 1;
    }
}
