/*
 * Handles a failed MTU request issued after connection: it logs the failure, reports bleMtuError,
 * cancels binding and records DeviceEnableServiceFail. It releases the channel last, so
 * reportError runs before release.
 */
package cgm.sdk;

import com.calrofen.blehealth.entity.CgmError;
import com.calrofen.blehealth.entity.DeviceBindingStep;

import app.blebind.BleSdkHost;

public final class MtuErrorCallback implements blecallback.FailureCallback {
    public final BleCommandChannel device;

    public MtuErrorCallback(BleCommandChannel device) {
        this.device = device;
    }

    @Override
    public void onFailure(String failure) {
        String msg = "设置MTU字节长度失败，" + failure;
        BleSdkHost.getInstance().log(msg);
        device.reportError(CgmError.bleMtuError);
        BleSdkHost.getInstance().cancelBinding();
        BleSdkHost.getInstance().setBindingStep(DeviceBindingStep.DeviceEnableServiceFail);
        device.release();
    }
}
