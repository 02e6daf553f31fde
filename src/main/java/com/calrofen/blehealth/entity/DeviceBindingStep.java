package com.calrofen.blehealth.entity;

/**
 * Steps in binding order: search, connect, enable service, activate, sync history. Reordering
 * changes ordinal().
 */
public enum DeviceBindingStep {
    DeviceSearching, // 正在搜索设备
    DeviceFound, // 已搜索到设备
    DeviceNotFound, // 未找到设备
    DeviceConnecting, // 正在连接设备
    DeviceConnectSuccess, // 连接设备成功
    DeviceConnectFail, // 连接设备失败
    DeviceEnableServiceIng, // 开启服务
    DeviceEnableServiceSuccess, // 开启服务成功
    DeviceEnableServiceFail, // 开启服务失败
    DeviceActivating, // 开启传感器
    DeviceActivationFail, // 激活失败
    DeviceActivationSuccess, // 传感器激活成功
    DeviceHistoryDataSyncing, // 历史数据同步中
    DeviceHistoryDataSyncSuccess, // 历史数据同步成功
    DeviceHistoryDataSyncFail, // 历史数据同步失败
}
