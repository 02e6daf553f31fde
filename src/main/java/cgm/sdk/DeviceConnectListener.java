/*
 * Handles the connection outcome for one BleCommandChannel and moves the binding flow on. A
 * failure logs, releases the channel, cancels binding, records DeviceConnectFail and reports
 * bleConnectError. A disconnect notifies the listener and releases the channel. On connect it
 * records DeviceConnectSuccess, posts onSuccess and then requests the MTU, whose failure goes to
 * MtuErrorCallback.
 */
package cgm.sdk;

import com.calrofen.blehealth.entity.CgmError;
import com.calrofen.blehealth.entity.DeviceBindingStep;

import app.ble.BleManager;
import app.blebind.BleSdkHost;

public final class DeviceConnectListener implements blecallback.FailureCallback {
    public final BleCommandChannel device;
    public final app.blecallback.ConnectionListener callback;

    public DeviceConnectListener(BleCommandChannel device, app.blecallback.ConnectionListener callback) {
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void onFailure(String failure) {
        String msg = "设备连接失败，" + failure;
        BleSdkHost.getInstance().log(msg);
        device.release();
        BleSdkHost.getInstance().cancelBinding();
        BleSdkHost.getInstance().setBindingStep(DeviceBindingStep.DeviceConnectFail);
        CgmError error = CgmError.bleConnectError;
        device.reportError(error);
    }

    public void onDisconnected() {
        BleSdkHost.getInstance().log("设备已断开");
        // onDisconnected is posted, so it may run after release below has already happened.
        BleSdkHost.getInstance().post(() -> callback.onDisconnected());
        device.release();
    }

    public void onConnected() {
        BleSdkHost.getInstance().log("设备已连接");
        BleSdkHost.getInstance().setBindingStep(DeviceBindingStep.DeviceConnectSuccess);
        BleSdkHost.getInstance().post(() -> callback.onSuccess());
        BleSdkHost.getInstance().log("设置MTU字节长度");
        // onSuccess is only queued through post, so the listener may hear of the connection after
        // this MTU request has been issued.
        BleManager.getInstance().requestMtu(device.mac, new MtuErrorCallback(device));
    }
}
