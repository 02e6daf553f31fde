/*
 * Scan callbacks: a failure with its code and message, or an advertising result.
 */
package app.blecallback;

import android.bluetooth.le.ScanResult;

/**
 * Results of BleSdkHost.startScan.
 */
public interface ScanListener {
    void onScanFailed(int errorCode, String errorMessage);

    void onScanResult(int callbackType, ScanResult result);
}
