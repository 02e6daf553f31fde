/*
 * Runnable that fails a pending write with a fixed timeout message and then removes its own entry
 * from manager.timeouts using the key it was built with.
 */
package app.ble;

import cgm.sdk.WriteErrorCallback;

public final class ResponseTimeoutTask implements Runnable {
    public final WriteErrorCallback callback;
    public final BleManager manager;
    public final String timeoutKey;

    public ResponseTimeoutTask(BleManager manager, WriteErrorCallback callback, String timeoutKey) {
        this.manager = manager;
        this.callback = callback;
        this.timeoutKey = timeoutKey;
    }

    @Override
    public final void run() {
        this.callback.onFailure("timeout: No response within 10000ms");
        this.manager.timeouts.remove(this.timeoutKey);
    }
}
