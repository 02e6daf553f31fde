/*
 * Serializable set of device parameters stored as strings, with getters that turn them into
 * fixed-point numbers. Most getters parse the string, scale it, round it and cast it to short or
 * byte. They throw on null or non-numeric text, and they keep only the low bits when the scaled
 * result is outside the target type's range.
 */
package com.calrofen.blehealth.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * SDK内部持久化配置结构
 */
public class CgmDeviceConfigInfo implements Serializable
{
    // 设备连接码
    public String connCode;
    // 设备连接码
    public String getConnCode() {
        return connCode;
    }
    public void setConnCode(String connCode) {
        this.connCode = connCode;
    }

    public String addition;

    public String getAddition() {
        return addition;
    }

    public void setAddition(String addition) {
        this.addition = addition;
    }

    public String k2;

    public String k1;

    public String b1;

    public String t1;

    public String kv;

    public String b0;

    public String e1;

    public String tc;

    public float getCalibration()
    {
        // Any non-empty k2 returns 1 without reading tc. Otherwise tc must parse, and a tc of 0
        // also gives 1.
        if(!TextUtils.isEmpty( k2 ))
            return 1;

        float calibration = Float.parseFloat( tc );
        return calibration == 0 ? 1 : calibration;
    }

    public short getK1() {
        // Two-decimal fixed point: "1.23" times 100 rounds to 123.
        return (short) Math.round(  Double.parseDouble( k1 ) * 100);
    }

    public void setK1(String k1) {
        this.k1 = k1;
    }

    public void setB1(String b1) {
        this.b1 = b1;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public void setKv(String kv) {
        this.kv = kv;
    }

    public void setB0(String b0) {
        this.b0 = b0;
    }

    public void setE1(String e1) {
        this.e1 = e1;
    }

    public void setK2(String k2) {
        this.k2 = k2;
    }


    public void setTc(String tc) {
        this.tc = tc;
    }

    public short getB1() {
        return (short) Math.round(  Double.parseDouble( b1 ) * 100);
    }

    public short getT1() {
        // Unlike the other short getters, this one is not scaled: "25.6" rounds to 26.
        return (short) Math.round(  Double.parseDouble( t1 ));
    }
    public short getKv() {
        return (short) Math.round(  Double.parseDouble( kv ) * 100);
    }
    public short getB0() {
        return (short) Math.round(  Double.parseDouble( b0 ) * 100);
    }
    public short getE1() {
        float e1f = Float.parseFloat( e1 );
        // A zero e1 is treated as 1, so "0" gives 100 rather than 0.
        return (short) Math.round(  (e1f != 0 ? e1f : 1) * 100.0);
    }
    public byte getTc() {
        // Three-decimal fixed point cast to a byte: "0.05" gives 50, while "0.2" gives 200, whose
        // low 8 bits read as -56.
        return (byte) ( Math.round(Double.parseDouble( tc ) *1000));
    }
}
