/*
 * Reports connectivity by asking the system ConnectivityManager again on every call.
 * isNetworkAvailable stores the active NetworkInfo in a static field. getNetworkType and
 * getNetworkSubType call it first and then read that field, so that call must come before any read
 * of activeNetwork. A single lazily created instance is shared through getInstance.
 */
package com.ixroto.mobile.implementation.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * Network utilities defined like which network type is used to get network type 
 * and network subtype.
 * 
 */

public class NetworkUtility {
	
	/** The Constant TAG. */
	private static final String TAG = "Utils.NetworkUtility";
	
	/** The single instance. */
	private static NetworkUtility instance = null;
	
	/** The connectivity manager. */
	private static ConnectivityManager cm;
	
	/** The active network. */
	private static NetworkInfo activeNetwork;
	
	/**
	 * Instantiates a new network utility.
	 */
	private NetworkUtility() {}
	
	/**
	 * Gets the single instance of NetworkUtility.
	 *
	 * @return single instance of NetworkUtility
	 */
	public static NetworkUtility getInstance() {
		// The first call creates the instance; every later call returns that same object.
		if(instance == null) {
			instance = new NetworkUtility();
		}
		
		return instance;
	}
	
	/**
	 * Checks if is network available.
	 *
	 * @return true, if is network available
	 */
	public boolean isNetworkAvailable() {
		// Globals.applicationContext must be set before this runs, because getConnectivityManager
		// calls a method on it.
		cm = getConnectivityManager();
		// getActiveNetworkInfo returns null when there is no default network, and that null is
		// stored.
		activeNetwork = cm.getActiveNetworkInfo();
		LogManager.log(Constants.LogLevel.INFO, TAG, "isNetworkAvailable() :: Method call");
		// The null check short-circuits, so isConnected is never called on a null network.
		return activeNetwork != null
				&& activeNetwork.isConnected();
	}
	
	/**
	 * Gets the network type.
	 *
	 * @return the network type
	 */
	public Constants.NetworkType getNetworkType() {
		// Stays NETWORK_NOCONNECTION when the check below fails.
		Constants.NetworkType nt = Constants.NetworkType.NETWORK_NOCONNECTION;
		// This call also refreshes activeNetwork, which the getType checks below read.
		if(isNetworkAvailable()) {
			if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				nt = Constants.NetworkType.NETWORK_WIFI;
			}else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				nt = Constants.NetworkType.NETWORK_WAN;
			}
		}
		
		LogManager.log(Constants.LogLevel.INFO, TAG, "getNetworkType() :: Network type is " + nt);
		return nt;
	}
		
	/**
	 * Gets the network sub type.
	 *
	 * @return the network sub type
	 */
	public Constants.NetworkSubType getNetworkSubType() {
		// Wi-Fi, no connection and non-mobile types all return UNKNOWN, because only the mobile
		// branch changes the value.
		Constants.NetworkSubType nst = Constants.NetworkSubType.NETWORK_SUBTYPE_UNKNOWN;

		if (isNetworkAvailable()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Each listed TelephonyManager subtype code maps to the constant of the same name;
				// any unlisted code goes to the default.
				switch (activeNetwork.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_EVDO_0;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_EVDO_A;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_EVDO_B;
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_1xRTT;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_HSPAP;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_CDMA;
					break;

				case TelephonyManager.NETWORK_TYPE_GPRS:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_GPRS;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_EDGE;
					break;

				case TelephonyManager.NETWORK_TYPE_IDEN:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_IDEN;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_LTE;
					break;

				case TelephonyManager.NETWORK_TYPE_UMTS:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_UMTS;
					break;

				case TelephonyManager.NETWORK_TYPE_EHRPD:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_EHRPD;
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_HSDPA;
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_HSPA;
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_HSUPA;
					break;

				default:
					nst = Constants.NetworkSubType.NETWORK_SUBTYPE_UNKNOWN;
					break;
				}
			}
		}

		return nst;
	}
	
	/**
	 * Gets the connectivity manager.
	 *
	 * @return the connectivity manager
	 */
	protected ConnectivityManager getConnectivityManager() {
		// A new lookup on each call; the result is not cached.
		return (ConnectivityManager)Globals.applicationContext.
				getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
