/*
 * Error catalogue that pairs a numeric code with a display message. Codes are grouped by
 * thousands: 1xxx for cloud requests, 2xxx for Bluetooth, 3xxx for the device, 4xxx for data, and
 * -1 for unknown. The message can be changed, and every user of a constant shares it.
 */
package com.calrofen.blehealth.entity;

public enum CgmError {
    // 远程异常：云端请求异常
    queryNetworkError(1001, "网络异常，请检查网络"),
    queryTimeout(1002,"云端请求超时"),
    queryServerError(1003,"云端请求失败"),
    queryParamError(1004,"参数异常"),
    queryUnauthorized(1005,"鉴权失败"),
    queryUnauthenticated(1006,"SDK未鉴权"),
    queryDeviceNotFound(1007,"未找到设备"),
    queryDeviceExpired(1008,"设备已过期"),
    queryAuthExpired(1009,"鉴权已失效"),

    // 本地异常：蓝牙相关
    bleScanError(2002,"蓝牙扫描失败"),
    bleScanTimeout(2003,"蓝牙扫描超时"),
    bleConnectTimeout(2004,"蓝牙连接超时"),
    bleConnectError(2005,"蓝牙连接失败"),
    bleMtuError(2006,"设置MUT失败"),
    bleServerError(2006,"蓝牙服务启动失败"),
    bleWriteError(2007,"蓝牙命令写入失败"),
    bleNotifyTimeout(2008,"蓝牙回应超时"),
    bleNotifyStateError(2009,"蓝牙回应状态异常"),

    // 设备相关
    deviceSnError(3001,"SN编码异常"),
    deviceAbandoned(3003,"设备故障"),

    // 数据异常：历史数据，数据库问题
    dataDBQueryError(4001,"数据库的数据查询异常"),
    dataBleQueryError(4002,"查询数据，蓝牙请求拒绝"),

    // 未知异常
    unknown(-1,"未知错误"),
    ;

    public int getCode() {
        return code;
    }

    public final int code;
    /**
     * Not final, unlike code. setMessage changes the text for every later reader of that constant,
     * including ApiException objects constructed afterwards.
     */
    public  String message;

    // 构造函数
    CgmError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
