package com.ixroto.mobile.implementation.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.notificationmanager.NotificationEngine;

/**
 * The network watcher util function will track the network change events and inform the registered corresponding 
 * entities to perform their job.
 *
 */
public class NetworkWatcher extends BroadcastReceiver {
	private static final String TAG = "Utils.NetworkWatcher";

	public volatile boolean connected;
	private Context context;
	private Constants.NetworkType networkType;
	private IntentFilter mNetworkStateChangedFilter;

	/**
	 * The network type read here is the baseline. A later broadcast reporting a different type
	 * counts as a lost connection.
	 */
	public NetworkWatcher(Context context) {
		this.context = context;
		connected = true;
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Network watcher is activated..");
		mNetworkStateChangedFilter = new IntentFilter();
		mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkType = NetworkUtility.getInstance().getNetworkType();
	}
	
	@Override
	public void onReceive(Context context, final Intent intent) {
		Log.i(TAG, "Received action : " + intent.getAction());
		// The state checked below reflects the network 3 seconds after the broadcast arrived,
		// not at the moment it was sent; the check is posted to the main thread, not slept on it.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				Constants.NetworkType networkType = NetworkUtility.getInstance().getNetworkType();

				// A change of network type or an explicit no-connectivity flag marks the link lost, even
				// if some network is still up.
				if (networkType.equals(NetworkWatcher.this.networkType) == false || noConnectivity == true) {
					connected = false;
					LogManager.log(Constants.LogLevel.INFO, TAG, "Network lost!");
				}

				// Reconnects only once some network is present. While offline, connected stays false so
				// that the next broadcast that brings a network retries. Updating the baseline stops the
				// same type from triggering again.
				if (connected == false && networkType.equals(Constants.NetworkType.NETWORK_NOCONNECTION) != true) {
					LogManager.log(Constants.LogLevel.TRACE, TAG, "Notification type was " + networkType + " changed to " + NetworkWatcher.this.networkType);
					NetworkWatcher.this.networkType = networkType;
					NotificationEngine notificationEngine = NotificationEngine.getInstance();
					notificationEngine.connect();
					LogManager.log(Constants.LogLevel.TRACE, TAG, "NotificationEngine connect method was called.");
					connected = true;
				}
			}
		}, 3000);
	}

	/**
	 * Gets the connectivity manager.
	 * 
	 * @return the connectivity manager
	 */
	protected ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Unregister network watcher.
	 */
	public void unregisterNetworkWatcher() {

		// Must follow registerNetworkWatcher on the same context. Unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		context.unregisterReceiver(this);
	}

	/**
	 * Register network watcher.
	 */
	public void registerNetworkWatcher() {
		context.registerReceiver(this, mNetworkStateChangedFilter);
	}
}
