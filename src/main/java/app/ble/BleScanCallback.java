/*
 * Forwards scan results to the manager's listener and limits repeats per device address.
 * manager.scanResults maps each address to the last time it was reported, in whole seconds. Scan
 * failures are logged and passed on with the error code and an empty message.
 */
package app.ble;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import app.blebind.BleSdkHost;

public final class BleScanCallback extends ScanCallback {
    public final BleManager manager;

    public BleScanCallback(BleManager manager) {
        this.manager = manager;
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        // Results that arrive without BLUETOOTH_CONNECT or with no listener are dropped before
        // being recorded. The first result after both conditions hold is therefore always
        // reported.
        if (!this.manager.hasPermission("android.permission.BLUETOOTH_CONNECT") || this.manager.callback == null) {
            return;
        }
        long curr_time = System.currentTimeMillis();
        long curr_time_seconds = curr_time / 1000;
        String mac = result.getDevice().getAddress();
        boolean should_update = true;
        // the same device is reported again only after more than 5 seconds
        if (this.manager.scanResults.containsKey(mac)) {
            long last_time_seconds = this.manager.scanResults.get(mac).longValue();
            // Using abs keeps the rule working if the clock moves backwards. For example, with
            // last = 100, a result at 105 gives a diff of 5 and is suppressed, while one at 106 is
            // reported and stored. Truncation to seconds makes the real gap up to just under one
            // second shorter.
            long time_diff_seconds = Math.abs(last_time_seconds - curr_time_seconds);
            should_update = time_diff_seconds > 5;
        }
        if (should_update) {
            this.manager.scanResults.put(mac, Long.valueOf(curr_time_seconds));
            this.manager.callback.onDeviceFound(callbackType, result);
        }
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        String error_message = "扫描失败：错误码=" + errorCode;
        BleSdkHost.instance().log(error_message);
        if (this.manager.callback != null) {
            this.manager.callback.onScanError(errorCode, "");
        }
    }
}
