/*
 * Wraps one ScanListener and forwards each found device and each scan error to it unchanged, under
 * the ScanListener method names.
 */
package app.blebind;

import android.bluetooth.le.ScanResult;

import app.blecallback.ScanListener;

/**
 * Hands BleManager's scan events to the app's ScanListener.
 */
public final class ScanCallbackRelay {
    private final ScanListener listener;

    public ScanCallbackRelay(ScanListener listener) {
        this.listener = listener;
    }

    public void onDeviceFound(int callbackType, ScanResult result) {
        listener.onScanResult(callbackType, result);
    }

    public void onScanError(int errorCode, String message) {
        listener.onScanFailed(errorCode, message);
    }
}
