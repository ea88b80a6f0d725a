/*
 * Reads carrier and call-state information from the platform TelephonyManager. A single lazily
 * created instance looks up that manager once, through the application context. getMcc returns the
 * first three characters of the network operator code, and isInCall checks for the off-hook call
 * state.
 */
package com.ixroto.kandy.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

public class TelephonyHelper {
	private static final String LOG_TAG = TelephonyHelper.class.getSimpleName();
	private static TelephonyHelper instance = null;
	private TelephonyManager telephonyManager;
	
	private TelephonyHelper() {
		telephonyManager = (TelephonyManager)Kandy.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public synchronized static TelephonyHelper getInstance() {
		if(instance == null)
			instance = new TelephonyHelper();
		return instance;
	}
	
	public String getNetworkOperator() {
		return telephonyManager.getNetworkOperator();
	}
	
	public String getMcc() {
		String mcc = null;
		String networkOperator = getNetworkOperator();
		if(networkOperator != null && !TextUtils.isEmpty(networkOperator)) {
			try { 
				int mccLength = 3;	
				// For an operator string such as "310260" the result is "310". A string shorter
				// than three characters throws; the exception is logged and mcc stays null.
				mcc = networkOperator.substring(0, mccLength);
			} catch (StringIndexOutOfBoundsException e) {
				KandyLog.e(LOG_TAG, "getMCC:  " + e.getLocalizedMessage(), e);
			}
		}

		return mcc;
	}
	
	public boolean isInCall(){
		int callState = telephonyManager.getCallState();
		
		// Off-hook means a call is active or being dialed, so a phone that is only ringing returns
		// false.
		return callState == TelephonyManager.CALL_STATE_OFFHOOK;
	}
	
}
