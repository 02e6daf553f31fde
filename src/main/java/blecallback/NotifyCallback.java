package blecallback;

/**
 * Kept per characteristic in DeviceConnection.notifyCallbacks while notifications are on.
 */
public interface NotifyCallback extends FailureCallback {
}
