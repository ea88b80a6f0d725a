/*
 * Implements the call service as a lazily created singleton whose working methods build
 * authenticated HTTP requests against the configured host. forwardCall, holdCall and resumeCall
 * each fetch the user access token first and stop with a failure callback when it is missing.
 * Otherwise they put the token and call identifiers into query params, build the path with
 * UrlPathBuilder, and hand the request to HttpRequestHelper with a handler that wraps the caller's
 * listener. isConnected reports the telephony helper's in-call state, while the call-placing,
 * answering, missed-call, settings and orientation methods throw UnsupportedOperationException.
 * CallResponseAdapter turns plain response callbacks into call-aware ones by attaching the call.
 */
package com.ixroto.kandy.core.services;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyOutgoingPSTNCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.listeners.SdpResponseListener;
import com.ixroto.kandy.calls.forward.CallForwardResponseHandler;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.response.handler.UrlPathBuilder;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.telephony.TelephonyHelper;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;

/**
 * Manages the calls implementation.
 */
public final class CallCoreService extends com.ixroto.kandy.calls.core.CallCoreService
{
	/***********************************************************************************************
     * Static members
     **********************************************************************************************/
	
	private static CallCoreService instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized CallCoreService getInstance()
	{
		if (instance == null)
		{
			instance = new CallCoreService();
		}

		return instance;
	}
	 /***********************************************************************************************
     * CTORs
     **********************************************************************************************/

    
	private CallCoreService() 
	{
		KandyLog.d("KandyCallCoreServices", "initialize KandyCallCoreServices");
	}
	
	/***********************************************************************************************
     * Implements public methods
     **********************************************************************************************/
	@Override
	public IKandyOutgoingCall makeVoipCall(
			KandyRecord kandyCaller, KandyRecord kandyCallee, KandyOutgingVoipCallOptions kandyOutgingVoipCallOptions) {

		// Throws on every call, so this service cannot place VoIP calls; callers have to go
		// through another path.
		throw new UnsupportedOperationException();
	}

	@Override
	public IKandyOutgoingCall makePstnCall(
			KandyRecord kandyCaller, String pstnNumber, KandyOutgoingPSTNCallOptions kandyCallOptions) {
		
		throw new UnsupportedOperationException();
	}

	@Override
	public IKandyOutgoingCall makeCall(
			KandyRecord kandyCaller, KandyRecord kandyCallee)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void onMissedCall(KandyMissedCallMessage kandyMissedcallMessage) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setVideoImageOrientation(
			KandyVideoCallImageOrientation kandyOrientation) {
		
        // The requested orientation is logged before the throw, so the attempt still shows up in
        // the debug log.
        KandyLog.d( "KandyCallCoreServices", "rotateCameraOrientationToPosition: orientation: " + kandyOrientation);
        throw new UnsupportedOperationException();
	}

	@Override
	public void forwardCall(final String did, String unique, final SdpResponseListener callback)
	{
		KandyLog.d( "KandyCallCoreServices", "forwardACK call_id: " + did);

        // A missing user token ends the request before any network work. The callback is optional
        // here and receives code 2003 only when it is non-null.
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null)
        {
            KandyLog.e("KandyCallCoreServices", "forwardACK:  invalid accessToken");
            if (callback != null)
            {
                callback.onRequestFailed(2003, " invalid accessToken");
            }
            return;
        }

        QueryParams params = RequestUtils.createParams(accessToken);
        
        // With a null did the request is still sent, carrying only the params from createParams.
        // uniqueId falls back to did when unique is null or empty, so did "c1" with unique ""
        // gives uniqueId "c1".
        if (did!=null)
        {
        	params.add("call_id", did);
        	params.add("uniqueId", TextUtils.isEmpty(unique) ? did: unique);
        }

        String baseUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();

        // Add data to url
        UrlPathBuilder kandyBaseUrlBuilder = new UrlPathBuilder();

        kandyBaseUrlBuilder.appendBase()
				  		   .appendUsers()
				  		   .appendCalls()
						   .appendForward();

        // Sent as GET with the identifiers as query params, and CallForwardResponseHandler reports
        // the reply to callback.
        HttpRequestHelper.get(baseUrl, kandyBaseUrlBuilder.build(), params,
        				  	  new CallForwardResponseHandler(callback));
		
		
	}

	@Override
	public boolean isConnected() 
	{
		// Reflects the device telephony state from TelephonyHelper rather than any server-side
		// session.
		return TelephonyHelper.getInstance().isInCall();
	}
	
	@Override
	public void holdCall(String did,
			KandyResponseListener callback) 
	{
		KandyLog.d( "KandyCallCoreServices", "associateDID: " + did);

        // Both the token check and the did check report code 60001 through callback without a null
        // test, so callers must pass a non-null callback.
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null)
        {
            KandyLog.e("KandyCallCoreServices", "associateDID:  invalid accessToken");
            callback.onRequestFailed( 60001 , "associateDID:  invalid accessToken");
            return;
        }
        
        // TextUtils.isEmpty rejects both null and "", so an empty did fails locally and never
        // reaches the server.
        if (TextUtils.isEmpty(did))
        {
            KandyLog.e("KandyCallCoreServices", "associateDID:  missing DID");
            callback.onRequestFailed( 60001 , "associateDID:  missing DID");
            return;
        }        
        
        QueryParams params = RequestUtils.createParams(accessToken);
        params.add("did", did);
        String baseUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();

        // Add data to url
        UrlPathBuilder kandyBaseUrlBuilder = new UrlPathBuilder();

        kandyBaseUrlBuilder.appendBase()
				   .appendUsers()
				   .appendDidUsersLists()
				   .appendUsers()
				   .appendUnmute();

        // POST with a null body: the token and did travel only as query params, and
        // ResponseHandler relays the outcome to callback.
        HttpRequestHelper.post(baseUrl, kandyBaseUrlBuilder.build(), params, null,
                               new ResponseHandler(callback));
		
		
	}

	@Override
	public void resumeCall(String did,
			KandyResponseListener callback) 
	{
		KandyLog.d( "KandyCallCoreServices", "disassociateDID: " + did);
		
		 // Uses the same checks, the same 60001 code and the same request shape as holdCall; only
		 // the last path segment built below differs.
		 String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
	        if (accessToken == null)
	        {
	            KandyLog.e("KandyCallCoreServices", "disassociateDID:  invalid accessToken");
	            callback.onRequestFailed( 60001 , "disassociateDID:  invalid accessToken");
	            return;
	        }
	        
	        if (TextUtils.isEmpty(did))
	        {
	            KandyLog.e("KandyCallCoreServices", "disassociateDID:  missing DID");
	            callback.onRequestFailed( 60001 , "disassociateDID:  missing DID");
	            return;
	        }        
	        
	        QueryParams params = RequestUtils.createParams(accessToken);
	        params.add("did", did);
	        String baseUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();

	        // Add data to url
	        UrlPathBuilder kandyBaseUrlBuilder = new UrlPathBuilder();

	        kandyBaseUrlBuilder.appendBase()
					   .appendUsers()
					   .appendDidUsersLists()
					   .appendUsers()
					   .appendMute();

	        HttpRequestHelper.post(baseUrl, kandyBaseUrlBuilder.build(), params, null,
	                               new ResponseHandler(callback));
	}

	@Override
	public KandyCallSettings getCallSettings() 
	{
		KandyLog.d("KandyCallCoreServices", "getSettings");
        throw new UnsupportedOperationException();
	} 
	
	@Override
	public void answerCall(
			KandyIncomingCallMessage kandyIncomingCallMessage,
			KandyResponseListener kandyResponseListener) 
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Adapts a plain KandyResponseListener to a KandyCallResponseListener by passing the stored
	 * call along with each outcome, so the listener knows which call the result concerns.
	 */
	static final class CallResponseAdapter extends KandyResponseListener
	{
		final CallCoreService callService;
		final KandyCallResponseListener listener;
		final IKandyCall call;
	 

		CallResponseAdapter( CallCoreService callService, KandyCallResponseListener listener, IKandyCall call )
		{
			 this.callService = callService;
			 this.listener = listener;
			 this.call = call;
		}

	
		@Override
		public void onRequestFailed( int assignedCode, String text )
		{
			// The failure text is logged even when listener is null, so a failed request is never
			// silently dropped; a success with a null listener produces no trace.
			KandyLog.e("KandyCallCoreServices", "rejectKandyCall: " + text);

	        if (listener != null)
	        {
	        	listener.onRequestFailed( call, assignedCode, text );
	        }
		}

		@Override
		public void onRequestSucceded()
		{
			if (listener != null)
			{
				listener.onRequestSucceeded( call );
			}		
		}
	}
}
