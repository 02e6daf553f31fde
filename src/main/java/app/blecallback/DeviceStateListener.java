package app.blecallback;

import com.calrofen.blehealth.entity.CgmBloodSugar;
import com.calrofen.blehealth.entity.CgmDeviceInfo;
import com.calrofen.blehealth.entity.CgmError;
import com.calrofen.blehealth.entity.DeviceAbnormalState;

import java.util.List;

/**
 * The app's data listener: saved readings with the sensor's state, device info, and errors.
 */
public interface DeviceStateListener {
    void onFailure(CgmError error);

    void onSuccess(boolean hasAbnormal, boolean reset, List<DeviceAbnormalState> abnormalStates, List<CgmBloodSugar> data);

    void onDeviceInfo(CgmDeviceInfo info);
}
