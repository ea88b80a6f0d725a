/*
 * Receives connectivity broadcasts and passes each real network change on to registered listeners.
 * NetworkMonitor creates and registers it. onReceive compares the current active network with the
 * one seen last and skips notifying when both report the same extra info, ignoring case. It then
 * always records the current network for the next comparison.
 */
package com.ixroto.kandy.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.network.NetworkChangeListener;

import java.util.HashSet;
import java.util.Set;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private static final String TAG = NetworkChangeReceiver.class.getSimpleName();
	
    /** keeps track of currently listening objects for network changes */
    private Set<NetworkChangeListener> listeners;
    
    /** holds last received networkInfo  */
    NetworkInfo lastNetworkInfo; 

    /**
     * register callback for network changes
     * 
     * @param listener
     */
	public void registerListener(NetworkChangeListener listener) {
    	KandyLog.d(TAG, "registerNetwortConnectivityChangesListener: " + " ");
		// The set is created on first registration; a HashSet ignores a listener that is already
		// present.
		if (listeners == null) {
			listeners = new HashSet<NetworkChangeListener>();
		}
		listeners.add(listener);
	}

    /**
     * unregister callbacks for network change
     * 
     * @param listener
     */
	public void unregisterListener(NetworkChangeListener listener) {
    	KandyLog.d(TAG, "unregisterNetwortConnectivityChangesListener: " + " ");
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/** Whether any listener is still registered */
	public boolean hasListeners() {
		// NetworkMonitor calls this after each unregister to decide whether to drop the whole
		// receiver.
		return listeners != null && !listeners.isEmpty();
	}

    public void onReceive(Context context, Intent intent) {
      NetworkInfo networkInfo = NetworkMonitor.getInstance().getNetworkInfo(context);
      KandyLog.d(TAG, "onReceive: networkInfo: " + networkInfo);
      if (isSameNetwork(networkInfo, lastNetworkInfo)) {
    	  KandyLog.w(TAG, "onReceive: " + " ignore network change event cause we are in the same network");
      } else if (listeners != null) {
    	  KandyLog.d(TAG, "onReceive: " + " network change event received, notify listeners");
    	  for (NetworkChangeListener listener : listeners) {
			listener.onNetworkChanged(networkInfo);
    	  }
      }
      // Stored even when the event was skipped or is null, so the next broadcast is compared with
      // this one.
      lastNetworkInfo = networkInfo;
    }
    
    private boolean isSameNetwork(NetworkInfo newNetworkInfo, NetworkInfo currentNetworkInfo) {
    	KandyLog.d(TAG, "isSameNetwork: newNetworkInfo");
		// A null new or previous network, or a null new extra info, counts as a different network,
		// so listeners are notified. For example, losing the network gives null and still triggers
		// a notification.
		if (newNetworkInfo != null && currentNetworkInfo != null && newNetworkInfo.getExtraInfo() != null) {
	    	KandyLog.d(TAG, "isSameNetwork: newNetworkInfo: " + newNetworkInfo + " currentNetworkInfo: "+ currentNetworkInfo);
			return newNetworkInfo.getExtraInfo().equalsIgnoreCase(currentNetworkInfo.getExtraInfo());
		}
		return false;
    }

	/**
	 * A network that is still connecting also counts as connected; null gives false.
	 */
	public static boolean isConnected(NetworkInfo activeNetwork) {
		KandyLog.d(TAG, "isConnected: activeNetwork: " + activeNetwork);
		boolean result = false;
		if (activeNetwork != null) {
			result = activeNetwork.isConnectedOrConnecting();
		}
		return result;
	}

}
