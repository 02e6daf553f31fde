/*
 * Handles a failed DelayedWriteTask write. When the payload has more than 6 bytes, it logs byte 6
 * as the command in two hex digits, e.g. 0x0A as "0A", and records DeviceActivationFail unless
 * that byte is 0x07. In every case it then reports bleWriteError and releases the channel.
 */
package cgm.sdk;

import com.calrofen.blehealth.entity.CgmError;
import com.calrofen.blehealth.entity.DeviceBindingStep;

import app.blebind.BleSdkHost;

public final class WriteErrorCallback implements blecallback.WriteCallback {
    public final DelayedWriteTask request;

    public WriteErrorCallback(DelayedWriteTask request) {
        this.request = request;
    }

    @Override
    public void onFailure(String failInfo) {
        if (request.data.length > 6) {
            String msg = "数据写入失败，命令是:" + String.format("%02X", request.data[6]) + " 异常信息是：" + failInfo;
            BleSdkHost.getInstance().log(msg);
            if (request.data[6] != 0x07) {
                BleSdkHost.getInstance().setBindingStep(DeviceBindingStep.DeviceActivationFail);
            }
        }
        request.device.reportError(CgmError.bleWriteError);
        request.device.release();
    }
}
