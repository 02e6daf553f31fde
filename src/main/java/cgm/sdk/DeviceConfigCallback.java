/*
 * Receives fetchDeviceConfigAsync's outcome through BleSdkHost.post; at most one method runs per
 * request.
 */
package cgm.sdk;

import com.calrofen.blehealth.entity.CgmDeviceConfigInfo;
import com.calrofen.blehealth.entity.CgmError;

public interface DeviceConfigCallback {
    void onSuccess(CgmDeviceConfigInfo deviceConfig);
    void onError(CgmError cgmError);
}
