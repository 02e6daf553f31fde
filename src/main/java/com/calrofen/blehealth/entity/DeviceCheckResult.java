/*
 * Result of a device check: whether the device is abandoned, whether an error should be shown, and
 * the abnormal states found. The fields are final references.
 */
package com.calrofen.blehealth.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备合格检测结果类
 */
public class DeviceCheckResult {
    // 是否废弃
    public final boolean isAbandoned;
    // 设备是否展示错误
    public final boolean isErrorShow;

    // 状态列表
    public final List<DeviceAbnormalState> abnormalStates;

    public DeviceCheckResult(boolean isAbandoned, boolean isErrorShow, List<DeviceAbnormalState> abnormalStates) {
        this.isAbandoned = isAbandoned;
        this.isErrorShow = isErrorShow;
        this.abnormalStates = abnormalStates;
    }

    /**
     * This constructor supplies a new empty list, so abnormalStates is never null here. The
     * three-argument form stores whatever list it is given, including null.
     */
    public DeviceCheckResult(boolean isAbandoned, boolean isErrorShow) {
        this.isAbandoned = isAbandoned;
        this.isErrorShow = isErrorShow;
        this.abnormalStates = new ArrayList<>();
    }
}
