package com.ixroto.kandy.connectivity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.network.NetworkChangeListener;

/**
 * Class that is responsible for monitoring all network changes
 */
public class NetworkMonitor {
	/** Holds the TAG that helps to identify the log origin */
	private static final String TAG = NetworkMonitor.class.getSimpleName();
	
    /** Holds the instance of the class */
    private static NetworkMonitor instance = null;
    
    /**
     * Null means no broadcast receiver is registered. It is created on the first registration and
     * cleared when the last listener unregisters.
     */
    private NetworkChangeReceiver receiver;
    
    /** Empty constructor is private  */
    private NetworkMonitor() {
    	KandyLog.d(TAG, "initialize " + TAG);
    }
    
    /**
     * Lazily creates the one shared monitor. Synchronized so two threads calling at once cannot
     * each build an instance.
     */
    public static synchronized NetworkMonitor getInstance() {
		if (instance == null)
			instance = new NetworkMonitor();

		return instance;
	}
    
    public void registerListener(NetworkChangeListener listener) {
    	KandyLog.d(TAG, "registerNetwortConnectivityChangesListener: " + " ");
		// Only the first listener registers a receiver for connectivity broadcasts. Later
		// listeners join that same receiver, so it is registered with the application context at
		// most once.
		if (receiver == null) {
			receiver = new NetworkChangeReceiver();
			receiver.registerListener(listener);
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	        Kandy.getApplicationContext().registerReceiver(receiver, filter);
		} else {
			receiver.registerListener(listener);
		}
	}
	
    /**
     * Unregistering the last listener also unregisters and clears the whole receiver, so the next
     * registerListener starts over with a new receiver and an empty listener set.
     */
    public void unregisterListener(NetworkChangeListener listener) {
    	KandyLog.d(TAG, "unregisterNetwortConnectivityChangesListener: " + " ");
		if (receiver != null) {
			receiver.unregisterListener(listener);
			if (receiver.hasListeners()) {
				return;
			}
			// Android throws IllegalArgumentException for a receiver that is not registered. That
			// case is only logged, and the reference is still cleared below.
			try {
				Kandy.getApplicationContext().unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				KandyLog.w(TAG, "unregisterNetwortConnectivityChangesListener: " + " reciver was not registered");
			}
			receiver = null;
		}
    }
    
    /**
	 * @return whether we are connected to the network
	 */
	public boolean isConnected() {
		// No active network counts as not connected. A network that is only connecting also
		// returns false here.
		NetworkInfo activeNetwork = getNetworkInfo(Kandy.getApplicationContext());
		if (activeNetwork != null) {
			return activeNetwork.isConnected();
		}
		return false;
	}

	/**
	 * @return the type of network which we are connected to
	 */
	public ConnectionType getConnectionType() {
		NetworkInfo activeNetwork = getNetworkInfo(Kandy.getApplicationContext());

		if (activeNetwork == null) {
			return ConnectionType.NONE;
		} else if (activeNetwork.isConnectedOrConnecting()) {
			switch (activeNetwork.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				return ConnectionType.MOBILE;
			case ConnectivityManager.TYPE_WIFI:
				return ConnectionType.WIFI;
			default:
				return ConnectionType.NONE;
			}
		} else {
			return ConnectionType.NONE;
		}
	}

	/**
	 * @return name of the current active network type
	 */
	public String getNetworkTypeName() {
		NetworkInfo activeNetwork = getNetworkInfo(Kandy.getApplicationContext());

		if (activeNetwork == null) {
			return "NONE";
		} else {
			return activeNetwork.getTypeName();
		}
	}

	/**
	 * @return name of the current active network subtype (if exists)
	 */
	public String getNetworkSubtypeName() {
		NetworkInfo activeNetwork = getNetworkInfo(Kandy.getApplicationContext());

		if (activeNetwork == null) {
			return "NONE";
		} else {
			return activeNetwork.getSubtypeName();
		}
	}
	
	/**
	 * @return the current active NetworkInfo (null if not present)!
	 */
	public NetworkInfo getNetworkInfo(Context applicationContext) {
		// Returns null when the system has no active network, so every caller checks for null.
		ConnectivityManager connMgr = (ConnectivityManager) applicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo;
	}

}
