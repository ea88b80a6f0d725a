/*
 * Keeps the shared state of the call service: the application listener, the list of calls in
 * progress, and two notification receivers that subscribe as soon as an instance is built.
 * Call_MessageReceiver finds the service through CallServiceProvider, reads the listener with
 * getCallApplicationInterface, appends incoming calls to the list and finds later ones by id with
 * getCall. Subclasses supply outgoing call creation and the unregister and binding hooks.
 */
package com.ixroto.mobile.implementation.services.call;

import android.content.Intent;

import com.ixroto.mobile.api.configuration.ScreenOrientation;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.webrtc.utils.Utils;
import com.ixroto.mobile.implementation.utilities.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class works as base class for Call service
 *
 */

public abstract class CallServiceBase implements CallServiceInterface {
	
	private static final String TAG = "CallServiceBase";

	/**
	 * Null until setCallApplication is called; handleError and Call_MessageReceiver check for null
	 * and then only log.
	 */
	private CallApplicationListener callApplicationInterface;
	protected Call_MessageReceiver callMessageReceiver;
	protected Application_MessageReceiver appMessageReceiver;
	/**
	 * Live list shared with subclasses and Call_MessageReceiver; lookups and removals scan it in
	 * insertion order.
	 */
	protected List<Call> calls = new ArrayList<Call>();
	
	public CallServiceBase() {
	    // Subscription happens in the constructor, so building an instance is enough for call and
	    // application notifications to start arriving.
	    callMessageReceiver = new Call_MessageReceiver("spidr_call");
	    appMessageReceiver = new Application_MessageReceiver("application");
        callMessageReceiver.subscribe();
        appMessageReceiver.subscribe();
    }
	
	/**
	 * Sets call application listener
	 * 
	 * @param <b>callApplication</b> - {@link CallApplicationListener} instance
	 */
	public void setCallApplication(CallApplicationListener callApplication) {
		setCallApplicationInterface(callApplication);
	}
	/**
	 *  Error handling mechanism to be used to notify the application of any errors in call operation
	 * <i> May be invoked internally to indicate an error if occurred </i> 
	 * 
	 * @param e is the error that had caused the call related error to occur
	 */
	public void handleError(MobileException e) {
		LogManager.log(Constants.LogLevel.TRACE, TAG , "started handleError");
		// Without a listener the error is logged at WARNING and dropped; a listener that throws is
		// caught and logged, so nothing reaches the caller.
		if(callApplicationInterface !=null )
		{
			try{
				
				callApplicationInterface.errorReceived( new MobileError(e.getErrorCode(),e.getLocalizedMessage()) );
			
			}catch(Exception ex)
			{
				LogManager.log(Constants.LogLevel.ERROR, TAG , "Error on application interface:" + ex.getMessage(), ex);
			}
		}else{
			
			LogManager.log(Constants.LogLevel.WARNING, TAG , "cannot handle error as call application interface is null : "+ e.toString());
		}
	}
	
	
	
	public abstract OutgoingCallInterface createOutgoingCall(String to, String from);
	public abstract OutgoingCallInterface createOutgoingCall(String to);
	
	
	
	/**
	 * Broadcasts the camera rotation in degrees for the given screen orientation
	 * 
	 * @param orientation current screen orientation
	 */
	public void rotateCameraOrientationToPosition(ScreenOrientation orientation){
		// Each ordinal step is 90 degrees. When Utils.getDeviceDefaultOrientation() returns 1 the
		// angle is taken from 270: ordinal 1 gives (270-90)%360 = 180 and ordinal 0 gives 270. In
		// any other case the screen angle is sent as is.
		int deviceScreenOrientation = orientation.ordinal()*90;
		int rotation=0;
		if(Utils.getDeviceDefaultOrientation() == 1){
			rotation = (270-deviceScreenOrientation) % 360;
		}else{
			rotation = deviceScreenOrientation;
		}
		
		// The angle travels as the integer extra DEGREE on a broadcast with action
		// org.webrtc.ROTATE_RECEIVER; Globals.applicationContext must already be set.
		Intent intent =new Intent();
		intent.setAction("org.webrtc.ROTATE_RECEIVER");
		intent.putExtra("DEGREE", rotation);
		Globals.applicationContext.sendBroadcast(intent);
	}
	
	
	
	protected CallApplicationListener getCallApplicationInterface() {
		return callApplicationInterface;
	}
	
	private void setCallApplicationInterface(
			CallApplicationListener callApplicationInterface) {
		this.callApplicationInterface = callApplicationInterface;
		LogManager.log(Constants.LogLevel.TRACE, TAG , "setCallApplicationInterface done");
	}
 
	/**
	 * Returns the first call whose id equals callId, or null. Calls with a null id are skipped,
	 * and a null callId matches nothing.
	 */
	protected Call getCall(String callId) {
		for(Call call: calls) {
			if(null != call.getCallId() && call.getCallId().equals(callId))
			     return call;
		}
		return null;
	}
	
	/**
	 * Removes only the first call with a matching id. When no call has that id it logs and returns
	 * false.
	 */
	protected boolean removeCall(String callId) {
	    for(int i=0; i<calls.size(); i++ ) {
	        if(null != calls.get(i).getCallId() && calls.get(i).getCallId().equals(callId)) {
	             calls.remove(i);
	             LogManager.log(Constants.LogLevel.TRACE, TAG , "removed call from the call list : " + callId);
	             return true;
	        } 
	    }
	    LogManager.log(Constants.LogLevel.TRACE, TAG , "can not remove call from the call list as there is no call related to call id : " +callId);
	    return false;
	}
	
	/**
	 * Uses List.remove(Object), so matching follows Call's equals and only the first match is
	 * removed.
	 */
	protected boolean removeCall(Call c) {
        if(calls.remove(c)) {
             LogManager.log(Constants.LogLevel.TRACE, TAG , "removed call from the call list : " + c.getCallId());
             return true;
        }else {
            LogManager.log(Constants.LogLevel.TRACE, TAG , "can not remove call from the call list as there is no call related : " + c.getCallId());
            return false;
        }
	}
	
	/**
	 * Returns the list itself, not a copy; adding or removing entries changes the service's state
	 * directly.
	 */
	protected List<Call> getActiveCalls() {
	    return calls;
	}
	protected abstract void  unregisterSucceeded();
	protected abstract void unregisterFailed() ;
	protected abstract void notificationAndroidServiceBinded();

}
