/*
 * Broadcast receiver that restarts the notification connection after connectivity changes. It
 * keeps the last network type seen and a connected flag. Each connectivity broadcast may clear the
 * flag, and a cleared flag with a usable network calls NotificationEngine.connect and sets the
 * flag again. It hears broadcasts only between registerNetworkWatcher and
 * unregisterNetworkWatcher, and both use the context given at construction.
 */
package com.ixroto.mobile.core.NotificationEngine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.NetworkUtility;

public class NetworkWatcher extends BroadcastReceiver {
    private static final String TAG   = "Utils.NetworkWatcher";

    private Constants.NetworkType networkType;

    /**
     * Volatile so that other threads reading this public flag see the value onReceive last wrote;
     * it starts true, assuming a live connection.
     */
    public volatile boolean     connected;
	private Context             context;
	private IntentFilter 		mNetworkStateChangedFilter;

    public NetworkWatcher(Context ctx) {
        super();

        this.context = ctx;
        this.connected = true;
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Network watcher is activated..");
        
        mNetworkStateChangedFilter = new IntentFilter();
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkType = NetworkUtility.getInstance().getNetworkType();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Received action : " + intent.getAction());
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        Constants.NetworkType networkType1 = NetworkUtility.getInstance().getNetworkType();

        // a changed network type counts as a lost connection that has to be re-established
        if (!networkType.equals(networkType1) || noConnectivity) {
        	
            connected = false;
            LogManager.log(Constants.LogLevel.INFO, TAG, "Network lost!");
            
        }

        // The stored type is replaced only once a usable network appears. With stored type A, a
        // no-connectivity broadcast clears the flag and keeps A; a later broadcast reporting A
        // again finds the flag still false and reconnects.
        if (!connected && !networkType1.equals(Constants.NetworkType.NETWORK_NOCONNECTION)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Notification type was "+networkType1+" changed to " + networkType);
            networkType = networkType1;
            NotificationEngine.getInstance().connect();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "NotificationEngine connect method was called.");
            connected = true;
        }
    }

    protected ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
	
	public void unregisterNetworkWatcher() {
		context.unregisterReceiver(this);
	}

	public void registerNetworkWatcher() {
		context.registerReceiver(this, mNetworkStateChangedFilter);
	}
}
