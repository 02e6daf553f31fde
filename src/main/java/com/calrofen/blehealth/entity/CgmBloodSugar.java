/*
 * Plain mutable holder for one sensor glucose reading: raw and processed values, electrical
 * readings and a trend that defaults to 1. getPrintMessage builds a one-line log summary of the
 * offset, both glucose values and the trend.
 */
package com.calrofen.blehealth.entity;

/**
 * 血糖数据实体类
 *
 */
public class CgmBloodSugar {
    public String connectCode;

    // 创建时间戳
    public long createTime;

    // 时间偏移
    public int timeOffset;

    // 电流
    public float current;

    // 温度
    public float temperature;

    // 电压
    public float batteryVoltage;

    // 测量状态
    public int measurementStatus;

    // 原始血糖值
    public float originalBloodSugar;

    // 算法处理后的血糖值
    public float processedBloodSugar;

    // 血糖变化趋势
    public int trend = 1;

    public int id;

    // 有效血糖范围
    public static final float cgmValidMim = 2.2f;
    /**
     * The static valid range runs from 2.2 to 25.0. Nothing in this class checks the fields
     * against it.
     */
    public static final float cgmValidMax = 25.0f;

    public int getTimeOffset() {
        return timeOffset;
    }

    public String getPrintMessage(){
        return "timeOffset: "+timeOffset
                + " originalBloodSugar: "+originalBloodSugar
                + " processedBloodSugar: "+ processedBloodSugar
                + " trend: "+ trend;
    }

}
