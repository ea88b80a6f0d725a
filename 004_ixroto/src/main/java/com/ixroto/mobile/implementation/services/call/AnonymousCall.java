/*
 * Places an outgoing call to a fixed anonymous caller identity through the CallMe REST service.
 * establishCall stores the video flag and starts registration. registrationSucceeded then posts
 * work to the main looper that sets the speaker and creates a WebRTC offer.
 * sendCallRequestToServer posts a callStart request carrying the local SDP to /callMe. The
 * response handler turns the reply into a call id plus an establishCallSucceeded or
 * establishCallFailed callback, and registrationFailed reports error 2. Hold and unhold throw, and
 * video start/stop only log and return false.
 */
package com.ixroto.mobile.implementation.services.call;

import android.os.Handler;
import android.util.Log;

import com.ixroto.mobile.api.services.call.CallStates;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCCallManager;
import com.ixroto.mobile.implementation.utilities.Globals;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Implementation of AnonymousCall that extends OutgoingCall
 */
public class AnonymousCall extends OutgoingCall {
	private static final String TAG = "AnonymousCall";
	
	/**
	 * Set by establishCall and read later on the main looper by registrationSucceeded, where it
	 * chooses both the speaker mode and whether the offer includes video.
	 */
	private boolean videoEnabled;

	/**
	* Constructor for anonymous call
	* 
	* @param originatorName
	* @param terminatorName
	*/
	protected AnonymousCall(String originatorName,
			String terminatorName) {
		super(originatorName, terminatorName);
		// Writes the callee name into static Config state shared across the process, so each later
		// call built this way overwrites it.
		Config.userName  = terminatorName;
		super.setCallState(CallStates.INITIAL);
	}
	
	/**
	 * Sends call request to server via CallMe service
	 */
	@Override
	@SneakyThrows
	public void sendCallRequestToServer() {
		// Lombok's SneakyThrows lets the MobileExceptions below escape without a throws clause. A
		// null terminatorAddress fails before any JSON or network work is done.
		Log.i(TAG, "ANONIM sendCallRequestToServer");
		JSONObject callMeRequestJson = new JSONObject();
		JSONObject callMeRequest = new JSONObject();
		String callerNumber="<sip:anonymous@invalid.net>";
		String calleeNumber;
		// The callee URI is the terminator address with a sip: prefix, e.g. user@host becomes
		// sip:user@host.
		if(terminatorAddress != null) {
			calleeNumber= "sip:" + this.terminatorAddress;
		} else {
			String errorMessage ="Send call request cannot be done, if terminator address is null";
			LogManager.log(Constants.LogLevel.ERROR, TAG, errorMessage);
			throw new MobileException(7, errorMessage);
		}
		LogManager.log(Constants.LogLevel.INFO, TAG, "toaddress : " + calleeNumber);
		String sdp;
		try {
			sdp = this.getLocalSDP();
			LogManager.log(Constants.LogLevel.TRACE, TAG, "SDP will be sent for Call Start:\n" + sdp);
			callMeRequest.put("type", "callStart");
			callMeRequest.put("from", getCallerName() + callerNumber);
			callMeRequest.put("to", calleeNumber);
			callMeRequest.put("sdp", sdp);
			callMeRequest.put("notifyChannelId", Config.notificationChannelID);
			
			callMeRequestJson.put("callMeRequest", callMeRequest);
			LogManager.log(Constants.LogLevel.INFO, TAG, callMeRequestJson.toString());
		} catch (JSONException e) {
			// JSON build errors become MobileException code 7, the same code used for a missing
			// address and for failures thrown by execute.
			throw new MobileException(7, e.getLocalizedMessage());
		}
		RestPostRequest rpr = new RestPostRequest(callMeRequestJson, "/callMe");
		RestManager manager = getRestManager();
		RestResponseHandler responseHandler = createResponseHandler();
		try
		{
			// The outcome is reported through the handler's onFinish or onException. Only
			// exceptions thrown by execute itself reach this catch.
			manager.execute(rpr, responseHandler);
		}
		catch (Exception e)
		{
			throw new MobileException(7, e.getLocalizedMessage());
		}
	}
	
	/**
	 * Builds the callback that maps the /callMe reply to application callbacks, and is protected
	 * so a subclass can supply its own handler. Each application callback is wrapped so that an
	 * exception thrown by the application is logged instead of escaping the handler.
	 */
	protected RestResponseHandler createResponseHandler() {
		RestResponseHandler rrh = new RestResponseHandler() {
			@Override
			public void onException(Exception e) {
				// A MobileException keeps its own code and message, while any other exception is
				// reported with code 7.
				if (e instanceof MobileException) {
					try {
						callApplicationInterface.establishCallFailed(AnonymousCall.this, new MobileError((MobileException)e));
					} catch (Exception ex) {						
						LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
					}
				} else {
					try {
						callApplicationInterface.establishCallFailed(AnonymousCall.this, new MobileError(7, e.getLocalizedMessage()));
					} catch (Exception ex) {						
						LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
					}
				}
			}

			@Override
			public void onFinish(RestResponse response) {
				int resultCode = response.getResponseCode();
				LogManager.log(Constants.LogLevel.INFO, TAG, "Originator Result Code is " + resultCode);
				LogManager.log(Constants.LogLevel.INFO, TAG, " body : " +  response.getResponseBody());
				try {
					JSONObject resBody = new JSONObject(response.getResponseBody());
					
					// getJSONObject throws JSONException when callMeResponse is absent, which is
					// reported below as error 10. A missing statusCode becomes -1 and a missing
					// sessionData becomes an empty string.
					int statusCode = resBody.getJSONObject("callMeResponse").optInt("statusCode", -1);
					
					String callId = resBody.getJSONObject("callMeResponse").optString( "sessionData");
										
					// Runs before setCallId, so a MobileException from this check skips both the
					// id and the success callback and reports the exception's code through
					// establishCallFailed.
					callControlErrorCheck(resultCode, statusCode);
				
					LogManager.log(Constants.LogLevel.TRACE, TAG, "setting call id :" + callId);
					
					setCallId(callId);					
					try {
						callApplicationInterface.establishCallSucceeded(AnonymousCall.this);
					} catch (Exception e) {
						LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);

					}
				} catch (MobileException e) {
					try {
						callApplicationInterface.establishCallFailed(AnonymousCall.this, new MobileError(e.getErrorCode(), e.getLocalizedMessage()));
					} catch (Exception ex) {						
						LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);

					}
				} catch (JSONException e) {
					try {
						callApplicationInterface.establishCallFailed(AnonymousCall.this, new MobileError(10, "Error when parsin Json Message for Anonymous Call"));
					} catch (Exception ex) {						
						LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
					}
				}
			}
			
		};
		return rrh;
	}
	
	/**
	 * Forwards to errorReceived rather than establishCallFailed, keeping the exception's code and
	 * message.
	 */
	@Override
	public void handleException(MobileException e) {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "passing exception received to call application interface");
		try {
			callApplicationInterface.errorReceived(AnonymousCall.this, new MobileError(e.getErrorCode(), e.getLocalizedMessage()));
		} catch (Exception ex) {						
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Start the process for registering
	 */
	@Override
	public void establishCall(boolean isVideoCall) {
		
		videoEnabled = isVideoCall;
		// The offer is not created here: it waits for registrationSucceeded, which reads the
		// videoEnabled value stored just above.
		getCallMeService().startRegistrationProcess();
	}
	
	/**
	 * Creates anonymous call
	 *
	 * @param isVideoCall the is video call
	 */
	protected void createAnonymousCall(boolean isVideoCall) {
		
		Log.i(TAG , "terminator :: " + terminatorAddress);
		// The offer uses this call's local and remote video views and passes this call as its last
		// argument, and the resulting WebRTC call is stored on this call.
		setWebRTCCall(getWebRTCCallManager()
					.createOffer(isVideoCall, localVideoView, remoteVideoView, false, this));
	}
	
	/**
	 * After registration success. set speaker and perform call
	 */
	public void registrationSucceeded() {
		// Globals.applicationContext must be set before this runs. The Runnable executes later on
		// the main looper's thread, whatever thread reports the registration.
		Handler mainHandler = new Handler(Globals.applicationContext.getMainLooper());
		Runnable runnable = new Runnable() {
		  @Override
		  public void run() {
			// The speaker is turned on for video calls and off for audio calls, before the offer
			// is created.
			setSpeakerEnabled(videoEnabled);
			createAnonymousCall(videoEnabled);
		  }
		};
		mainHandler.post(runnable);
	}
	
	/**
	 * After failure in registration. terminate call
	 */
	public void registrationFailed(){
		try {
			// Reports error 2 to the application, and nothing is sent to the server.
			callApplicationInterface.establishCallFailed(this, new MobileError(2, "Registration failed"));
		} catch (Exception e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + e.getMessage(), e);
		}
		LogManager.log(Constants.LogLevel.ERROR, TAG, "Anonymous Registration Failed!!");
	}

	/**
	 * These accessors return the singletons, and being public and non-final they can be overridden
	 * to substitute other instances.
	 */
	public RestManager getRestManager() {
		return RestManager.getInstance();
	}
	
	public CallMeService getCallMeService() {
		return CallMeService.getInstance();
	}
	
	/**
	 * Gets the WebRTC call manager
	 * 
	 * @return WebRTCCallManager instance
	 */
	public WebRTCCallManager getWebRTCCallManager()
	{
		return WebRTCCallManager.getInstance();
	}
	
	/**
	 * Function not allowed in AnonymousCall
	 * @throws MobileException
	 */
	@Override
	public void holdCall() throws MobileException {
		// Hold and unhold throw MobileException code 5 instead of changing call state.
		throw new MobileException(5,"Hold function is not allowed in AnonymousCall" );
	}
	
	/**
	 * Function not allowed in AnonymousCall
	 * @throws MobileException
	 */
	@Override
	public void unHoldCall() throws MobileException {
	    throw new MobileException(5,"Unhold function is not allowed in AnonymousCall" );
		}
	
	/**
	 * Function not allowed in AnonymousCall
	 */
	@Override
	public boolean videoStart() {
		// Video cannot be toggled here; it is chosen only by the flag passed to establishCall.
		LogManager.log(Constants.LogLevel.ERROR, TAG, "VideoStart function is not allowed in AnonymousCall");
		return false;
	}
	
	/**
	 * Function not allowed in AnonymousCall
	 */
	@Override
	public boolean videoStop() {
		LogManager.log(Constants.LogLevel.ERROR, TAG, "VideoStop function is not allowed in AnonymousCall");
		return false;
	}
}
