/*
 * Reports whether the device has an active, connected network by asking Android's
 * ConnectivityManager. It does this through a single shared instance that is created on first use
 * or supplied through setInstance.
 */
package com.ixroto.mobile.impl.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtility {

	private static NetworkUtility instance = null;
	
	private NetworkUtility(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards, unless
	 * setInstance has replaced it.
	 */
	public static NetworkUtility getInstance(){
		if(instance == null)
			instance = new NetworkUtility();
		return instance;
	}
	
	/**
	 * Later getInstance calls return the given object; passing null makes the next getInstance
	 * create a fresh one.
	 */
	public static void setInstance(NetworkUtility instance){
		NetworkUtility.instance = instance;
	}
	
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = getConnectivityManager();

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// Gives false both when no network is active (null info) and when one exists but is not
		// yet connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();		
	}
	
	private ConnectivityManager getConnectivityManager() {
		// Needs Globals.applicationContext to be set before the first availability check, since
		// the service is looked up from it on every call.
		return (ConnectivityManager) Globals.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
