/*
 * Handles a failure to enable notifications with the same steps as an MTU failure: log, report
 * bleServerError, cancel binding, record DeviceEnableServiceFail and release the channel. Only the
 * error code tells these two failures apart.
 */
package cgm.sdk;

import com.calrofen.blehealth.entity.CgmError;
import com.calrofen.blehealth.entity.DeviceBindingStep;

import app.blebind.BleSdkHost;

public final class NotifyErrorCallback implements blecallback.NotifyFailureCallback {
    public final BleCommandChannel device;

    public NotifyErrorCallback(BleCommandChannel device) {
        this.device = device;
    }

    @Override
    public void onFailure(String notifyFailure) {
        String msg = "通知启动失败，" + notifyFailure;
        BleSdkHost.getInstance().log(msg);
        device.reportError(CgmError.bleServerError);
        BleSdkHost.getInstance().cancelBinding();
        BleSdkHost.getInstance().setBindingStep(DeviceBindingStep.DeviceEnableServiceFail);
        device.release();
    }
}
