package com.obnevex.vizmato.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Turns system network callbacks into the monitor's availability broadcast. Any network becoming
 * available sends true, while losing one sends false only if no other network is still connected.
 */
class ConnectivityCallback extends ConnectivityManager.NetworkCallback {

    final NetworkMonitor monitor;
    final Context context;

    ConnectivityCallback(NetworkMonitor monitor, Context context ){
        this.monitor = monitor;
        this.context = context;
    }
    @Override
    public void onAvailable(Network network) {
        context.sendBroadcast(this.monitor.buildNetworkIntent(true) );
        Log.e("NetworkChangeReceiver", " network available" );
    }

    @Override
    public void onLost(Network network) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // The lost network is skipped. Finding any other connected one returns early, so no
            // false broadcast goes out while, for example, mobile data still works after Wi-Fi
            // drops.
            for (Network other : cm.getAllNetworks()) {
                if (other.equals(network)) continue;
                NetworkInfo info = cm.getNetworkInfo(other);
                if (info != null && info.isConnected()) return;
            }
        }
        Log.e("NetworkChangeReceiver", "network not available" );
        context.sendBroadcast(this.monitor.buildNetworkIntent(false));
    }
}
