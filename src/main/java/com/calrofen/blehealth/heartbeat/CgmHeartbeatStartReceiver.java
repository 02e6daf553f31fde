/*
 * Broadcast receiver that, whatever intent it gets, starts the shared HeartbeatManager instance
 * with the receiving context.
 */
package com.calrofen.blehealth.heartbeat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import heartbeat.HeartbeatManager;

public class CgmHeartbeatStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HeartbeatManager.instance.start(context);
    }
}
