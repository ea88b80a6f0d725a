package com.ixroto.kandy.network;

import android.net.NetworkInfo;

public interface NetworkChangeListener {
	
	/**
	 * Receives the new active network, or null when none is active.
	 */
	public void onNetworkChanged(NetworkInfo networkInfo);

}
