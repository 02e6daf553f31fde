package app.blecallback;

/**
 * History sync progress in percent.
 */
public interface SyncProgressListener {
    void onProgress(int progress);
}
