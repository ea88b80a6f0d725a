/*
 * Represents a call offered by the server, which Call_MessageReceiver creates in the INITIAL state
 * with the session id and remote SDP. acceptCall moves to ANSWERING and starts the WebRTC side
 * through WebRTCCallManager.incomingOffer, passing this object as callback.
 * sendCallRequestToServer PUTs the local SDP to the call session. rejectCall POSTs a reject
 * disposition, and ignoreCall only changes the local state. Server results arrive asynchronously
 * in RestResponseHandler callbacks and are passed to the application listener given at
 * construction.
 */
package com.ixroto.mobile.implementation.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallStates;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestPutRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCCallManager;
import com.ixroto.mobile.implementation.utilities.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incoming call is a type of call in which the call object is created due to incoming calls at the endpoint
 * The implementation class uses notifications from the server
 * and enables user to accept/ignore/reject incoming calls
 *
 */
public class IncomingCall extends Call implements IncomingCallInterface {

	private static final String TAG = "IncomingCall";
	private String callerName;


	/**
	 * The session id doubles as call id, both for the REST URLs built here and for getCall lookups
	 * in the service.
	 */
	public IncomingCall(String sessionId, String remoteSDP,CallApplicationListener callApplicationInterface) 
	{
		setCallApplicationInterface(callApplicationInterface);
		setCallId(sessionId);
		this.remoteSDP = remoteSDP;
		setCallState(CallStates.INITIAL);
	}

	/**
	 * Accepts an incoming call on this endpoint
	 * @param videoEnabled
	 */
	@Override
	public void acceptCall(boolean videoEnabled) {
		// The speaker setting receives the same flag as video.
		setCallState(CallStates.ANSWERING);
		setSpeakerEnabled(videoEnabled);	
		createWebRTCIncomingCall(videoEnabled);
	}

	/**
	 * An incoming call is ignored by the endpoint
	 * 
	 */
	@Override
	public void ignoreCall() {
		// Only the local state changes; unlike rejectCall, no request goes to the server.
		setCallState(CallStates.IGNORED);
	}

	/**
	 * Rejects an incoming call on the endpoint
	 */
	@Override
	public void rejectCall() {
		// Sends {"callDispositionRequest":{"action":"reject","sessionData":<call id>}} to
		// /calldisposition. The state becomes REJECTED only after a successful reply, and every
		// failure path leaves it unchanged.
		try
		{
			JSONObject callRejectRequest = new JSONObject();
			callRejectRequest.put("action","reject");
			callRejectRequest.put("sessionData", getCallId());
			JSONObject callRejectRequestWrapper = new JSONObject();
			callRejectRequestWrapper.put("callDispositionRequest", callRejectRequest);

			RestPostRequest restCallRejectRequest = new RestPostRequest(callRejectRequestWrapper, "/calldisposition");

			RestManager.getInstance().execute(restCallRejectRequest, new RestResponseHandler() {

				public void onFinish(RestResponse response) {
					// Any HTTP code other than 200 is reported as error code 3 without reading the
					// body.
					if(response.getResponseCode() != 200)
					{
						LogManager.log(Constants.LogLevel.ERROR, TAG, "Bad request while rejecting call :: "+ response.getResponseCode());
						callApplicationInterface.rejectCallFailed(IncomingCall.this, new MobileError(new MobileException(3, "Cannot reject call !!")));
					}
					else
					{
						JSONObject callRejectJson;
						try {
							callRejectJson = new JSONObject(response.getResponseBody());
							JSONObject callRejectResponse= callRejectJson.getJSONObject("callDispositionResponse");
							// A 200 reply counts as success only when statusCode is 0, and any
							// other value reports failure with error code 3. The listener is
							// told before the state becomes REJECTED.
							if(callRejectResponse.getInt("statusCode") == 0)
							{
								callApplicationInterface.rejectCallSuccedded(IncomingCall.this);
								setCallState(CallStates.REJECTED);
								LogManager.log(Constants.LogLevel.INFO, TAG, "Call was rejected");
							}
							else
							{
								LogManager.log(Constants.LogLevel.ERROR, TAG, "Reject call returned status code :: " + callRejectResponse.getInt("statusCode"));
								callApplicationInterface.rejectCallFailed(IncomingCall.this, new MobileError(new MobileException(3, "Cannot reject call !!")));
							}
						} catch (JSONException e) {
							// An unparsable body, or a missing callDispositionResponse or
							// statusCode key, is reported as error code 10.
							LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occured while creating JSON :: " + e.getMessage());
							callApplicationInterface.rejectCallFailed(IncomingCall.this, new MobileError(new MobileException(10, e.getMessage())));
						}
					}
				}

				public void onException(Exception e) {
					// Transport failures delivered by RestManager map to error code 4.
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occured while rejecting call :: " + e.getMessage());
					callApplicationInterface.rejectCallFailed(IncomingCall.this, new MobileError(new MobileException(4, e.getMessage())));

				}
			});

		}catch(JSONException e)
		{
			// A failure while building the request body uses code 10, the same as an unreadable
			// reply.
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occured while creating JSON :: " + e.getMessage());
			callApplicationInterface.rejectCallFailed(IncomingCall.this, new MobileError(new MobileException(10, e.getMessage())));

		}catch (Exception e) 
		{
			// Any other synchronous failure, for example from execute, maps to code 4, as on the
			// asynchronous exception path.
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occured while rejecting call :: " + e.getMessage());
			callApplicationInterface.rejectCallFailed(IncomingCall.this, new MobileError(new MobileException(4, e.getMessage())));

		}

	}

	/**
	 * Creates a webrtc incoming call
	 * @param videoEnabled
	 */
	private void createWebRTCIncomingCall(boolean videoEnabled)
	{
		// The WebRTC call returned by incomingOffer is stored on this call. The remote SDP kept
		// from the notification, the video flag and the inherited local and remote video views are
		// passed in, with this object as callback.
		setWebRTCCall(WebRTCCallManager.getInstance().incomingOffer(getCallId(), remoteSDP, videoEnabled,
				localVideoView, remoteVideoView,this));
	}

	/**
	 * Sends {"callControlRequest":{"sdp":<local SDP>,"type":"callAnswer"}} with PUT to
	 * /callControl/callSessions/<call id>. Failures before the request is handed to RestManager
	 * are thrown as MobileException code 7. Failures after that are reported only through
	 * acceptCallFailed.
	 */
	@Override
	public void sendCallRequestToServer() {
		/**
		 * Makes a put request to server for an answer
		 */
		if(getCallId()==null)
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Call ID is NULL! Answer can't be done.");
			throw sneakyThrow(new MobileException(7, "Call ID is NULL! Answer can't be done"));		
		}	


		JSONObject callAnswerRequestBody = new JSONObject();
		JSONObject answerSdp = new JSONObject();

		String finalSdp;
		try {
			finalSdp = getLocalSDP();
			LogManager.log(Constants.LogLevel.TRACE, TAG, "SDP will be sent for Answer:\n" + finalSdp);
			answerSdp.put("sdp",finalSdp);
			answerSdp.put("type", "callAnswer");
			callAnswerRequestBody.put("callControlRequest", answerSdp);	

		} catch (JSONException e) {

			throw sneakyThrow(new MobileException(7, e.getLocalizedMessage()));
		}		

		String callAnswerUrl = "/callControl/callSessions/" + getCallId();
		RestPutRequest callAnswerRequest = new RestPutRequest(callAnswerRequestBody, callAnswerUrl);
		RestManager manager = RestManager.getInstance();
		try {
			manager.execute(callAnswerRequest, new RestResponseHandler() {
				public void onFinish(RestResponse response) {
					int resultCode = response.getResponseCode();
					// statusCode stays -1 when the reply body is empty or blank. Any
					// MobileException from callControlErrorCheck becomes acceptCallFailed with
					// that exception's code and message.
					int statusCode = -1;	

					LogManager.log(Constants.LogLevel.INFO, TAG, "Result Code is " + resultCode);

					if(response.getResponseBody() != null && response.getResponseBody().trim().length() > 0){
						CallControlWrapper callControlWrapper = JsonParser.getFromJSON(response.getResponseBody(), CallControlWrapper.class);
						statusCode = callControlWrapper.getCallControlResponse().getStatusCode();
					}

					LogManager.log(Constants.LogLevel.TRACE, TAG, "Status Code is " + statusCode);

					try
					{
						callControlErrorCheck(resultCode, statusCode);
						// Listener exceptions are caught and logged in every branch, so they never
						// escape the REST callback or turn a success into a failure report.
						try{
							callApplicationInterface.acceptCallSucceed(IncomingCall.this);
						}catch(Exception e)
						{
							LogManager.log(Constants.LogLevel.ERROR, TAG , "Error on application interface:" + e.getMessage(), e);
						}
					}catch(MobileException e)
					{
						try
						{
							callApplicationInterface.acceptCallFailed(IncomingCall.this, new MobileError(e.getErrorCode(),e.getLocalizedMessage()));
						}catch(Exception ex)
						{
							LogManager.log(Constants.LogLevel.ERROR, TAG , "Error on application interface:" + ex.getMessage(), ex);
						}
					}
				}


				@Override
				public void onException(Exception e) {
					// A MobileException keeps its own code; any other exception is reported with
					// code 7.
					if(e instanceof MobileException)
					{
						try
						{
							callApplicationInterface.acceptCallFailed(IncomingCall.this, new MobileError((MobileException)e));

						}catch(Exception ex)
						{
							LogManager.log(Constants.LogLevel.ERROR, TAG , "Error on application interface:" + ex.getMessage(), ex);
						}
					}
					else
					{
						try
						{
							callApplicationInterface.acceptCallFailed(IncomingCall.this, new MobileError(7, e.getLocalizedMessage()));
						}catch(Exception ex)
						{
							LogManager.log(Constants.LogLevel.ERROR, TAG , "Error on application interface:" + ex.getMessage(), ex);
						}
					}


				}

			});


		} catch (Exception e) {
			// Any exception from execute is rewrapped as code 7 and thrown unchecked.
			throw sneakyThrow(new MobileException(7, e.getLocalizedMessage()));
		}

	}

	/* (non-Javadoc)
	 * @see com.ixroto.mobile.implementation.services.call.Call#handleException(com.ixroto.mobile.api.utilities.exception.MobileException)
	 */
	@Override
	public void handleException(MobileException e) {
		LogManager.log(Constants.LogLevel.TRACE, TAG, "passing exception received to call application interface");
		try
		{
			// Reports the error together with this call, whereas CallServiceBase.handleError
			// reports errors without a call.
			callApplicationInterface.errorReceived(this, new MobileError(e.getErrorCode(),e.getLocalizedMessage()));
		}catch(Exception ex)
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG , "Error on application interface:" + ex.getMessage(), ex);
		}

	}

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	/**
	 * Throws a checked exception without declaring it, as the overridden method has no throws clause
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the compiler asks for no throws
		// clause. Because the cast is erased, the original exception is thrown unchanged; the
		// RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

}
