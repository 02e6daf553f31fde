package cgm.sdk;

import app.blebind.BleSdkHost;

/**
 * Receives the newest index already stored for the sensor. History is asked for from there,
 * unless the store already holds everything up to indexMax.
 */
public final class HistoryOffsetCallback implements ResultCallback {
    private final CgmDeviceSession session;

    public HistoryOffsetCallback(CgmDeviceSession session) {
        this.session = session;
    }

    @Override
    public void onSuccess(Object data) {
        session.indexStart = (Integer) data;
        if (session.indexStart >= session.indexMax) {
            session.finishHistorySync();
            return;
        }
        session.queryHistory();
    }

    /** The store could not be read: everything is asked for again. */
    @Override
    public void onError(Exception e) {
        BleSdkHost.getInstance().log("读取已保存的序号失败：" + e);
        session.indexStart = 1;
        session.queryHistory();
    }
}
