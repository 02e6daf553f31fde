/*
 * Broadcast receiver that logs that the scan-stop countdown has finished and tells the shared
 * BleDeviceManager to stop scanning. It ignores context and intent, so every delivery stops the
 * scan.
 */
package com.calrofen.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.compose.runtime.internal.StabilityInferred;

import app.bloodsugar.BleDeviceManager;

import com.calrofen.common.util.AppLogUtil;

import org.jetbrains.annotations.Nullable;

/**
 * 主要任务：
 *  停止蓝牙扫描
 */
@StabilityInferred(parameters = 1)
public final class BluetoothScanStopService extends BroadcastReceiver {
    @Override
    public void onReceive(@Nullable Context context, @Nullable Intent intent) {
        AppLogUtil.INSTANCE.logMessage( "停止蓝牙扫描的倒计时完成，开始直接任务");
        BleDeviceManager.INSTANCE.stopScan();
    }
}
