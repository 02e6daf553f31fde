package app.blecallback;

import com.calrofen.blehealth.entity.CgmBloodSugar;
import com.calrofen.blehealth.entity.CgmError;

import java.util.List;

/**
 * Readings read back from the SDK's store by BleSdkHost.queryHistoryData.
 */
public interface HistoryDataListener {
    void onFailure(CgmError error);

    void onSuccess(List<CgmBloodSugar> list);
}
