package heartbeat;

import android.content.Context;

/**
 * Holds the one keep-alive task; started and stopped by the heartbeat broadcast receivers.
 */
public final class HeartbeatManager {
    public static final HeartbeatManager instance = new HeartbeatManager();

    /** Null until the first start. */
    public volatile HeartbeatTask task;

    private HeartbeatManager() {
    }

    public synchronized void start(Context context) {
        if (task == null) {
            task = new HeartbeatTask();
        }
        task.start();
    }
}
