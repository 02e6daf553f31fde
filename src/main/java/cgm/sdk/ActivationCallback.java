package cgm.sdk;

import com.calrofen.blehealth.entity.DeviceBindingStep;

import app.blebind.BleSdkHost;

/**
 * After the 1 s wait of activate: sends the key (the sn with its first six characters moved to
 * the end) and asks for the firmware version, which starts the activation chain.
 */
public final class ActivationCallback implements ResultCallback {
    private final CgmDeviceSession session;

    public ActivationCallback(CgmDeviceSession session) {
        this.session = session;
    }

    @Override
    public void onSuccess(Object data) {
        String sn = session.sn;
        if (sn.length() >= 6) {
            BleSdkHost.getInstance().log("设置秘钥，sn: " + sn);
            session.sendFrame((byte) 6, (sn.substring(6) + sn.substring(0, 6)).getBytes(), CgmDeviceSession.emptyParam);
        }
        BleSdkHost.getInstance().log("获取设备的固件版本号");
        session.sendFrame((byte) -1, new byte[]{-1}, CgmDeviceSession.emptyParam);
    }

    @Override
    public void onError(Exception e) {
        BleSdkHost.getInstance().log("设备激活失败：" + e);
        BleSdkHost.getInstance().updateBindingStep(DeviceBindingStep.DeviceActivationFail);
    }
}
