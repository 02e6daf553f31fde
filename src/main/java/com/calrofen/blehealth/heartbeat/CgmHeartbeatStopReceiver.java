/*
 * Broadcast receiver that, whatever intent it gets, stops the task held by the shared
 * HeartbeatManager instance, if there is one.
 */
package com.calrofen.blehealth.heartbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import heartbeat.HeartbeatManager;
import heartbeat.HeartbeatTask;

public class CgmHeartbeatStopReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once into a local so the null check and the stop use the same reference.
        HeartbeatTask heartbeatTask = HeartbeatManager.instance.task;
        if (heartbeatTask != null) {
            heartbeatTask.stop();
        }
    }
}
