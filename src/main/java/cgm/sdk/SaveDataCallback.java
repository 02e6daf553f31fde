package cgm.sdk;

import com.calrofen.blehealth.entity.CgmBloodSugar;
import com.calrofen.blehealth.entity.CgmError;
import com.calrofen.blehealth.entity.DeviceAbnormalState;
import com.calrofen.blehealth.entity.DeviceCheckResult;

import app.blebind.BleSdkHost;
import app.blecallback.DeviceStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the filtered readings of saveHistoryToDb: keeps them in the SDK's store, then hands
 * them with the newest reading's state to the app's data listener. A null result (the filter
 * failed) is reported as dataDBQueryError.
 */
public final class SaveDataCallback implements ResultCallback {
    private final CgmDeviceSession session;

    public SaveDataCallback(CgmDeviceSession session) {
        this.session = session;
    }

    @Override
    public void onSuccess(Object data) {
        if (data == null) {
            session.notifyError(CgmError.dataDBQueryError);
            return;
        }
        List<CgmBloodSugar> list = new ArrayList<>((List<CgmBloodSugar>) data);
        if (list.isEmpty()) {
            return;
        }
        BleSdkHost.getInstance().getBloodSugarDao().insert(list);
        DeviceCheckResult check = check(list.get(list.size() - 1).measurementStatus);
        DeviceStateListener listener = session.deviceListener;
        if (listener != null) {
            listener.onSuccess(check.isAbandoned, session.resetDetected, check.abnormalStates, list);
        }
    }

    @Override
    public void onError(Exception e) {
        BleSdkHost.getInstance().log("保存数据失败：" + e);
        session.notifyError(CgmError.dataDBQueryError);
    }

    /**
     * Bit n of the status byte is the DeviceAbnormalState with ordinal n. An AFE fault means the
     * sensor is abandoned; any set bit is shown.
     */
    static DeviceCheckResult check(int status) {
        List<DeviceAbnormalState> states = new ArrayList<>();
        for (DeviceAbnormalState state : DeviceAbnormalState.values()) {
            if (state != DeviceAbnormalState.BatteryReset && (status >> state.ordinal() & 1) == 1) {
                states.add(state);
            }
        }
        return new DeviceCheckResult(states.contains(DeviceAbnormalState.AfeAbnormal), !states.isEmpty(), states);
    }
}
