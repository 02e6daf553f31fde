package app.blecallback;

import com.calrofen.blehealth.entity.CgmError;

/**
 * Outcome of the SDK's licence check.
 */
public interface AuthListener {
    void onSuccess();

    void onFailure(CgmError error);
}
