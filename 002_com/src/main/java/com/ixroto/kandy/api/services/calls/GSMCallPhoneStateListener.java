/*
 * Watches the device's cellular call state through the telephony service and forwards each real
 * change to a notification listener, tagged with the call given when listening began.
 * startToListenState must come first: it subscribes, records the current state as the baseline and
 * stores the call, while stopToListenState unsubscribes and resets to idle. onCallStateChanged
 * maps idle, off-hook and ringing to the disconnected, connected and incoming callbacks, dropping
 * any repeat of the last seen state.
 */
package com.ixroto.kandy.api.services.calls;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.api.utils.KandyLog;

public class GSMCallPhoneStateListener extends PhoneStateListener {

	private static final String TAG = "GSMCallPhoneStateListener";

	private TelephonyManager mTelManager;
	private KandyGSMCallServiceNotificationListener mListener;
	/**
	 * Last telephony state reported; a repeat of it is ignored so each transition fires one
	 * callback.
	 */
	private int mLastState;
	private IKandyCall mCall;

	public GSMCallPhoneStateListener(Context context, KandyGSMCallServiceNotificationListener listener) {

		mListener = listener;
		mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void startToListenState(IKandyCall call) {
		KandyLog.d(TAG, "startToListenState: " + " ");
		mTelManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
		// Seeding the baseline with the current state means a callback reporting that same state
		// is dropped, so starting while already idle yields no disconnect event.
		mLastState = mTelManager.getCallState();
		mCall = call;
	}

	public void stopToListenState() {
		// Listen none to stop monitor
		KandyLog.d(TAG, "stopToListenState: " + " ");
		mTelManager.listen(this, PhoneStateListener.LISTEN_NONE);
		mCall = null;
		// Idle stays the baseline until the next startToListenState reseeds it from the telephony
		// service.
		mLastState = TelephonyManager.CALL_STATE_IDLE;
	}

	public void onCallStateChanged(int state, String incomingNumber) {

		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			KandyLog.i(TAG, "GSM CALL STATE IDLE: onGSMCallDisconnected");
			if (mLastState == state) {
				// No change, debounce extras
				break;
			}
			mLastState = state;
			if (mListener != null) {
				mListener.onGSMCallDisconnected(mCall, incomingNumber);
			}

			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			KandyLog.i(TAG, "GSM CALL STATE OFFHOOK: onGSMCallConnected");
			if (mLastState == state) {
				// No change, debounce extras
				break;
			}
			mLastState = state;
			if (mListener != null) {
				mListener.onGSMCallConnected(mCall, incomingNumber);
			}
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			KandyLog.i(TAG, "GSM CALL STATE RINGING: onGSMCallIncoming");
			if (mLastState == state) {
				// No change, debounce extras
				break;
			}
			mLastState = state;
			if (mListener != null) {
				mListener.onGSMCallIncoming(mCall, incomingNumber);
			}
			break;
		// Any other state value is ignored and leaves mLastState unchanged.
		default:
			break;
		}
	}
}
