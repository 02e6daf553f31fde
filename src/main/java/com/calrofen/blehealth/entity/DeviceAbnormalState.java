/*
 * Abnormal device states, each with an integer value. The values run from 0 in declaration order,
 * except BatteryReset, which is 99.
 */
package com.calrofen.blehealth.entity;

public enum DeviceAbnormalState {

    LowBattery(0), // 低电量
    TemperatureTooHigh(1), // 温度过高
    TemperatureTooLow(2), // 温度过低
    AfeAbnormal(3), // AFE异常
    CurrentInvalid(4), // 电流无效
    GlucoseChangeTooFast(5), // 血糖变化过快
    StateReserve1(6), // 保留字段1
    StateReserve2(7), // 保留字段2
    BatteryReset(99); // 电池被重置


    public int value;

    DeviceAbnormalState(int state) {
        this.value = state;
    }

    public int getValue() {
        return value;
    }

    /**
     * Changes the shared enum constant itself and returns it for chaining, so the new value is
     * seen everywhere that constant is used.
     */
    public DeviceAbnormalState setValue(int value) {
        this.value = value;
        return this;
    }

}
