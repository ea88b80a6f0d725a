/*
 * Handles connectivity broadcasts by looking up the active network through NetworkMonitor. It
 * passes that network to each registered NetworkChangeListener unless the network matches the one
 * seen on the previous broadcast. The NetworkInfo from that previous broadcast is kept between
 * calls so the two can be compared. The listener set is created on the first addListener call.
 */
package com.ixroto.kandy.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashSet;
import java.util.Set;

public class ConnectivityReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = ConnectivityReceiver.class.getSimpleName();
	/**
	 * A HashSet, so adding the same listener twice keeps only one entry, and the order in which
	 * listeners are notified is not fixed.
	 */
	private Set<NetworkChangeListener> listeners;
	/**
	 * Replaced after every broadcast, whether or not listeners were notified.
	 */
	NetworkInfo lastNetworkInfo;

	public void addListener(NetworkChangeListener networkCnangeListener) {
		KandyLog.d(LOG_TAG, "registerNetwortConnectivityChangesListener:  ");
		if(listeners == null){
			listeners = new HashSet<NetworkChangeListener>();
		}
		listeners.add(networkCnangeListener);
	}
	
	public void removeListener(NetworkChangeListener networkCnangeListener) {
		KandyLog.d(LOG_TAG, "unregisterNetwortConnectivityChangesListener:  ");
		if(listeners != null){
			listeners.remove(networkCnangeListener);
		}
	}

	/** Whether any listener is still registered */
	public boolean hasListeners() {
		return listeners != null && !listeners.isEmpty();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo activeNetwork = NetworkMonitor.getInstance().getActiveNetworkInfo(context);
		KandyLog.d(LOG_TAG, "onReceive: networkInfo: " + activeNetwork);
		// On the first broadcast the previous network is null, so the check returns false and
		// listeners are notified.
		if(isSameNetwork(activeNetwork, lastNetworkInfo)){
			KandyLog.w(LOG_TAG, "onReceive:  ignore network change event cause we are in the same network");
		} else {
			if(listeners != null){
				KandyLog.d(LOG_TAG, "onReceive:  network change event received, notify listeners");
				for(NetworkChangeListener networkChangeListener : listeners){
					networkChangeListener.onNetworkChanged(activeNetwork);
				}
			}
		}
		lastNetworkInfo = activeNetwork;
	}
	
	private boolean isSameNetwork(NetworkInfo newNetworkInfo, NetworkInfo currentNetworkInfo) {
		KandyLog.d(LOG_TAG, "isSameNetwork: newNetworkInfo: " + newNetworkInfo + " currentNetworkInfo: " + currentNetworkInfo);
		if(newNetworkInfo == null || currentNetworkInfo == null){
			return false;
		}
		String newExtraInfo = newNetworkInfo.getExtraInfo();
		String currentExtraInfo = currentNetworkInfo.getExtraInfo();
		// Two networks match only when both exist and the new extra info is non-null and equal
		// ignoring case. For example, two infos whose extra info is the same string match, while a
		// null extra info never matches.
		return newExtraInfo != null && newExtraInfo.equalsIgnoreCase(currentExtraInfo);
	}
	
	public static boolean isConnected(NetworkInfo activeNetwork){
		KandyLog.d(LOG_TAG, "isConnected: activeNetwork: " + activeNetwork);
		boolean connected = false;
		if(activeNetwork != null){
			// A network that is still connecting counts as connected here.
			connected = activeNetwork.isConnectedOrConnecting();
		}
		return connected;
	}
}
