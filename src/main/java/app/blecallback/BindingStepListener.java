package app.blecallback;

import com.calrofen.blehealth.entity.DeviceBindingStep;

/**
 * Each step of search, connect, activation and history sync.
 */
public interface BindingStepListener {
    void onResult(DeviceBindingStep step);
}
