package blecallback;

/**
 * Kept per characteristic in DeviceConnection.writeCallbacks for the write in flight.
 */
public interface WriteCallback extends FailureCallback {
}
