/*
 * HeartbeatManager calls start, which schedules a run one minute later on the main looper. Each
 * run reads the host's current serial and connection state, asks for a reconnect when a serial is
 * known but the link is down, and reschedules itself. The cycle goes on until stop removes the
 * pending run.
 */
package heartbeat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calrofen.blehealth.entity.CgmError;

import app.blebind.BleSdkHost;
import app.blecallback.ConnectionListener;

/**
 * The SDK's keep-alive: every minute, while a sensor is known but not connected, searches for it
 * again and reconnects.
 */
public final class HeartbeatTask implements Runnable {
    static final long INTERVAL_MS = 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    void start() {
        // Removing first keeps repeated starts from stacking several chains of runs.
        handler.removeCallbacks(this);
        handler.postDelayed(this, INTERVAL_MS);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        BleSdkHost host = BleSdkHost.getInstance();
        String sn = host.getCurrentSn();
        if (!TextUtils.isEmpty(sn) && !host.isConnected()) {
            host.log("心跳：设备未连接，重新连接 " + sn);
            host.connectBySn(sn, false, new ConnectionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onDisconnected() {
                }

                @Override
                public void onFailure(CgmError error) {
                    host.log("心跳：重新连接失败，" + error.getMessage());
                }
            });
        }
        handler.postDelayed(this, INTERVAL_MS);
    }
}
