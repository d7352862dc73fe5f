/*
 * Receives the system connectivity-change broadcast and re-sends it as the monitor's own
 * availability broadcast. Both use the "noConnectivity" extra, so a missing extra reads as false
 * and counts as network available.
 */
package com.obnevex.vizmato.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

class NetworkChangeReceiver extends BroadcastReceiver {

    final NetworkMonitor monitor;

    NetworkChangeReceiver(NetworkMonitor monitor){
        this.monitor = monitor;
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
        Log.e("NetworkChangeReceiver", "onReceive: " );
        if ( intent.getBooleanExtra("noConnectivity", false) ) {
            context.sendBroadcast(this.monitor.buildNetworkIntent(false));
            Log.e("NetworkChangeReceiver", "no network available" );
        } else {
            Log.e("NetworkChangeReceiver", "network available" );
            context.sendBroadcast(this.monitor.buildNetworkIntent(true));
        }
    }
}
