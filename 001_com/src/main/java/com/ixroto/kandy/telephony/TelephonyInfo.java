package com.ixroto.kandy.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

/** 
 * Class handling all telephony data in the abstraction.
 */
public class TelephonyInfo {

	/** Hold a TAG that helps to identify the log origin */
	private static final String TAG = TelephonyInfo.class.getSimpleName();
	
    /** holds the singleton implementation of the class */
    private static TelephonyInfo instance = null;
    
    /** hold the telephony service system data*/
    private TelephonyManager telephonyManager;
	
	/** Hides the empty constructor */
	private TelephonyInfo() {
		// The manager is fetched once, so the application context must exist before the first
		// getInstance call.
		telephonyManager = (TelephonyManager) Kandy.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
	
	/** Method returns TelephonyInfo instance, if instance is null, creates a new one */
	public static synchronized TelephonyInfo getInstance() {
		if (instance == null) { 
			instance = new TelephonyInfo();
		}
		return instance;
	}

	public String getNetworkOperator() {
		return telephonyManager.getNetworkOperator();
	}

	public String getMcc() {
		String networkOperator = getNetworkOperator();
		// A null or empty operator string gives a null MCC.
		if (networkOperator == null || TextUtils.isEmpty(networkOperator)) {
			return null;
		}
		try {
			// The MCC is the first three characters of the operator string, e.g. "310260" gives
			// "310". Shorter strings throw and return null.
			return networkOperator.substring(0, 3);
		} catch (StringIndexOutOfBoundsException e) {
			KandyLog.e(TAG, "getMCC: " + " " + e.getLocalizedMessage(), e);
			return null;
		}
	}
	
	public boolean isInCall() {
		int callState = telephonyManager.getCallState();
		// Ringing counts as in a call, as does off hook. Only the idle state returns false.
		return callState == TelephonyManager.CALL_STATE_OFFHOOK  || callState == TelephonyManager.CALL_STATE_RINGING;
	}
}
