package app.blecallback;

import com.calrofen.blehealth.entity.CgmError;

/**
 * Outcome of a connection to the sensor.
 */
public interface ConnectionListener {
    void onSuccess();

    void onDisconnected();

    void onFailure(CgmError error);
}
