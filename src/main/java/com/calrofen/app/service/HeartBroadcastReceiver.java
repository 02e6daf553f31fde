/*
 * Broadcast receiver that keeps a heartbeat going: each delivery runs the heartbeat task once and
 * then schedules the next heartbeat through the shared HeartbeatAlarmManager.
 */
package com.calrofen.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.compose.runtime.internal.StabilityInferred;

import app.bloodsugar.HeartbeatAlarmManager;

import org.jetbrains.annotations.Nullable;

/**
 * 心跳广播接收器
 */
@StabilityInferred(parameters = 1)
public final class HeartBroadcastReceiver extends BroadcastReceiver  {
    @Override
    public void onReceive(@Nullable Context context, @Nullable Intent intent) {
        if (context != null) {
            HeartbeatAlarmManager heartbeatManager = HeartbeatAlarmManager.INSTANCE;
            heartbeatManager.runHeartbeatTask();

            // Rescheduling comes after the task runs. A null context skips both the task and the
            // rescheduling.
            heartbeatManager.scheduleHeartbeat( context,"广播接收器"  );
        }
    }
}
