package cgm.sdk;

import android.os.Handler;
import android.os.Looper;

import com.calrofen.blehealth.entity.CgmError;

import app.ble.BleManager;
import app.blebind.BleSdkHost;
import app.blecallback.ConnectionListener;

/**
 * The link to one sensor: its address, its sn and the app's connection listener. The newest
 * channel is the one the session writes to. After each successful write the sensor has 10 s to
 * answer before timeoutTask reports bleNotifyTimeout and drops the link.
 */
public final class BleCommandChannel {
    private static volatile BleCommandChannel current;

    public final String mac;
    /** The sensor's sn, which the session is activated with. */
    public final String device;
    public final ConnectionListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable timeoutTask = () -> {
        BleSdkHost.getInstance().log("设备回应超时");
        reportError(CgmError.bleNotifyTimeout);
        disconnect();
    };

    public BleCommandChannel(String mac, String device, ConnectionListener listener) {
        this.mac = mac;
        this.device = device;
        this.listener = listener;
        current = this;
    }

    public static BleCommandChannel getInstance() {
        return current;
    }

    public void disconnect() {
        handler.removeCallbacks(timeoutTask);
        BleManager.getInstance().disconnect(mac);
    }

    /** Ends the link after a failure or a disconnect; no response timer stays armed. */
    public void release() {
        disconnect();
    }

    public void reportError(CgmError error) {
        BleSdkHost.getInstance().post(() -> {
            if (listener != null) {
                listener.onFailure(error);
            }
        });
    }
}
