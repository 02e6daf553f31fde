/*
 * Plain mutable record of a device's status flags, timing values, abnormal states and firmware
 * version, with no behavior and only Java's default values.
 */
package com.calrofen.blehealth.entity;

import java.util.List;

/**
 * 设备信息实体类
 *
 */
public class CgmDeviceInfo {
    public boolean isExpired;

    public boolean isDeviceReset;

    public boolean isInUse;

    public long measurementInterval;

    public long deviceActivateTimestamp;

    public int timeOffset;

    public List<DeviceAbnormalState> abnormalStates;

    public String firmwareVersion;

    public boolean isPreheating;

}
