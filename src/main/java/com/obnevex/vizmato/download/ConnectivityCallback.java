package com.obnevex.vizmato.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

/**
 * Turns network callbacks into the app broadcast. Calls come per network, so one network's onLost
 * may arrive while another is still available.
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
        Log.e("NetworkChangeReceiver", "network not available" );
        context.sendBroadcast(this.monitor.buildNetworkIntent(false));
    }
}
