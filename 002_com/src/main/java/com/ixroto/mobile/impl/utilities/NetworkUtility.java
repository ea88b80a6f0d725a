package com.ixroto.mobile.impl.utilities;

import android.content.Context;
import com.ixroto.mobile.implementation.utilities.Globals;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility class for doing network capabilities and rechability checks.
 * 
 */
public class NetworkUtility {

	private static NetworkUtility instance;

	/**
	 * Default Private constructor of this class.
	 */
	private NetworkUtility() {

	}

	/**
	 * Getter of NetworkUtility returns singleton instance of this class.
	 * 
	 * @return instance
	 */
	public static NetworkUtility getInstance() {
		// The instance is created on the first call unless setInstance has already supplied one.
		if (instance == null)
			instance = new NetworkUtility();
		return instance;
	}

	/**
	 * Setter to explicitly provide the instance of NetworkUtility.
	 * 
	 * @param networkUtility the instance to use
	 */
	public static void setInstance(NetworkUtility networkUtility) {
		// This replaces the shared instance for every later getInstance call. Passing null makes
		// the next call create a new instance.
		instance = networkUtility;
	}

	/**
	 * @return true if the network is connected else false.
	 */
	public boolean isNetworkAvailable() {
		// A null active network counts as unavailable, and so does a network that is present but
		// not connected. Globals.applicationContext must be set before this call.
		NetworkInfo activeNetworkInfo = getConnectivityManager().getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
			return true;
		return false;
	}

	/**
	 * @return ConnectivityManager
	 */
	private ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

}
