/*
 * Single entry point for network state. One-off questions about the active network are answered
 * through ConnectivityManager. Change notifications go through one shared ConnectivityReceiver.
 * registerListener creates the receiver and registers it with the application context for the
 * first listener, and only adds listeners to it afterwards. unregisterListener removes listeners
 * and unregisters the receiver once none are left. The single instance is created lazily inside a
 * synchronized getInstance.
 */
package com.ixroto.kandy.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyLog;

public class NetworkMonitor {
	private static final String LOG_TAG = NetworkMonitor.class.getSimpleName();
	private static NetworkMonitor instance = null;
	/**
	 * Non-null only from the first registerListener until the unregisterListener call that removes
	 * the last listener; while it is non-null, it is registered for CONNECTIVITY_ACTION
	 * broadcasts.
	 */
	private ConnectivityReceiver connectivityReceiver;
	
	private NetworkMonitor(){
		KandyLog.d(LOG_TAG, "initialize " + LOG_TAG);
	}
	
	public static synchronized NetworkMonitor getInstance() {
		if (instance == null)
			instance = new NetworkMonitor();
		return instance;
	}

	public void registerListener(NetworkChangeListener networkCnangeListener) {
		KandyLog.d(LOG_TAG, "registerNetwortConnectivityChangesListener:  ");
		if(connectivityReceiver == null){
			connectivityReceiver = new ConnectivityReceiver();
			// The listener is added before registerReceiver so that it is already in the set when
			// the receiver gets its first broadcast.
			connectivityReceiver.addListener(networkCnangeListener);
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			Kandy.getApplicationContext().registerReceiver(connectivityReceiver, intentFilter);
			
		} else {
			connectivityReceiver.addListener(networkCnangeListener);
		}
	}
	
	public void unregisterListener(NetworkChangeListener networkCnangeListener) {
		KandyLog.d(LOG_TAG, "unregisterNetwortConnectivityChangesListener:  ");
		// The receiver is unregistered and dropped once the last listener is removed.
		// The next registerListener starts a fresh receiver with no last-network
		// history.
		if(connectivityReceiver != null){
			connectivityReceiver.removeListener(networkCnangeListener);
			if (!connectivityReceiver.hasListeners()) {
				Kandy.getApplicationContext().unregisterReceiver(connectivityReceiver);
				connectivityReceiver = null;
			}
		}
	}

	/**
	 * check internet connection
	 */
	public boolean isConnected() {
		NetworkInfo activeNetwork = getActiveNetworkInfo(Kandy.getApplicationContext());
		
		if (activeNetwork != null)
			return activeNetwork.isConnected();
		else
			return false;

	}
	
	/**
	 * internet connection type
	 */
	public ConnectionType getConnectionType() {
	    NetworkInfo activeNetwork = getActiveNetworkInfo(Kandy.getApplicationContext());
	    if (activeNetwork == null) {
	        return ConnectionType.NONE;
	    }
	    else if (!activeNetwork.isConnectedOrConnecting()) {
	        return ConnectionType.NONE;
	    }
	    else {
	        // Only Wi-Fi and mobile are mapped; any other type of active network is reported as
	        // NONE.
	        switch (activeNetwork.getType()) {
	            case ConnectivityManager.TYPE_WIFI:
	                return ConnectionType.WIFI;
	            case ConnectivityManager.TYPE_MOBILE:
	                return ConnectionType.MOBILE;
	            default:
	                return ConnectionType.NONE;
	        }
	    }
	}
	
	public String getNetworkTypeName() {
		NetworkInfo activeNetwork = getActiveNetworkInfo(Kandy.getApplicationContext());
	    if (activeNetwork == null) {
	        // The literal "NONE" is returned when there is no active network; otherwise the
	        // platform's type name is returned.
	        return "NONE";
	    } else {
	    	return activeNetwork.getTypeName();
	    }
	}
	
	public String getNetworkSubtypeName() {
		NetworkInfo activeNetwork = getActiveNetworkInfo(Kandy.getApplicationContext());
	    if (activeNetwork == null) {
	        return "NONE";
	    } else {
	    	return activeNetwork.getSubtypeName();
	    }
	}

	@SuppressWarnings("deprecation")
	public NetworkInfo getActiveNetworkInfo(Context context) {
		// Looked up from the given context on each call rather than kept in a field.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

}
