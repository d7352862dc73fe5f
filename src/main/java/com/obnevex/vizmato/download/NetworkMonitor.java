/*
 * Gives one shared instance that turns platform connectivity changes into one app broadcast whose
 * "noConnectivity" extra is true when no network is left. register attaches the caller's receiver
 * to that broadcast and starts the platform source: the CONNECTIVITY_CHANGE receiver below
 * Lollipop, or a NetworkCallback from Lollipop on. unregister tears down the same pair, so it must
 * get the receiver that register got.
 */
package com.obnevex.vizmato.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.NonNull;

public class NetworkMonitor {

    private ConnectivityManager connectivityManager;

    private ConnectivityManager.NetworkCallback networkCallback;

    private static NetworkMonitor instance = null;

    private BroadcastReceiver receiver = new NetworkChangeReceiver(this);

    /**
     * Created on first use and then kept for the life of the process.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
        }
        return instance;
    }

    @NonNull
    Intent buildNetworkIntent(boolean hasNetwork) {
        // The extra holds the inverse of hasNetwork, matching the sense of the system extra with
        // the same name, so one reader handles both broadcasts.
        Intent intent = new Intent("com.foo.NETWORK_AVAILABILITY_ACTION");
        intent.putExtra("noConnectivity", !hasNetwork);
        return intent;
    }


    public void register ( Context context, BroadcastReceiver receiver ){
        context.registerReceiver(receiver, new IntentFilter("com.foo.NETWORK_AVAILABILITY_ACTION"));

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            context.registerReceiver(this.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
        else{
            // Network callbacks are available from Lollipop on
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            networkCallback = new ConnectivityCallback(this, context);
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);

        }
    }

    public void unregister( Context context, BroadcastReceiver receiver ){

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            context.unregisterReceiver(this.receiver);
        }
        else{
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        context.unregisterReceiver(receiver);
    }
}
