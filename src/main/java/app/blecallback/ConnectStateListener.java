package app.blecallback;

/**
 * Connection outcome for BleSdkHost.connect; same events as ConnectionListener.
 */
public interface ConnectStateListener extends ConnectionListener {
}
