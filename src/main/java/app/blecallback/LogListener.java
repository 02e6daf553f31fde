package app.blecallback;

/**
 * Receives the SDK's log lines.
 */
public interface LogListener {
    void onLog(String message);
}
