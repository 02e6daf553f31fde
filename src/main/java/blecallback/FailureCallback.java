package blecallback;

/**
 * Failure of one BLE operation, with a readable reason. BleManager.checkConnected reports through
 * it for every kind of operation.
 */
public interface FailureCallback {
    void onFailure(String failure);
}
