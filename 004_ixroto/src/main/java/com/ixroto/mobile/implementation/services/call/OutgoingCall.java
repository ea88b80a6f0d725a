/*
 * Places an outgoing call in two steps. establishCall turns on the speaker for video calls and
 * asks WebRTCCallManager to create an offer with the inherited video views, passing this object as
 * the listener. sendCallRequestToServer then sets the state to DIALING and posts a callStart
 * request to /callControl, carrying SIP from and to addresses and the local SDP. An anonymous
 * response handler parses the reply into CallControlWrapper, stores the returned session data as
 * the call id, and tells the call application interface whether the call was established.
 */
package com.ixroto.mobile.implementation.services.call;

import com.ixroto.mobile.api.services.call.CallStates;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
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
import com.ixroto.mobile.implementation.utilities.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OutgoingCall class is responsible for establishing call to a party.
 *
 */
public class OutgoingCall extends Call implements OutgoingCallInterface
{	
	/** The Constant TAG. */
	private static final String TAG = "OutgoingCall";

	/**
	 * originatorAddress represents address of the outgoing call originator.
	 */
	protected String	originatorAddress;

	/**
	 * terminatorAddress represents address of the outgoing call terminator.
	 */
	protected String	terminatorAddress;

	/**
	 * This constructor is responsible for initializing OutgoingCall class members.
	 *
	 * @param originatorAddress
	 *            String
	 * @param terminatorAddress
	 *            String
	 */
	protected OutgoingCall(String originatorAddress, String terminatorAddress)
	{
		super();

		this.originatorAddress = originatorAddress;
		this.terminatorAddress = terminatorAddress;

		// The state begins at INITIAL; sendCallRequestToServer moves it to DIALING.
		setCallState(CallStates.INITIAL);
	}

	/**
	 * This method is responsible for starting the outgoing call by creating a WebRTC offer.
	 *
	 * @param videoCall
	 *            boolean
	 * @see com.ixroto.mobile.api.services.call.OutgoingCallInterface#establishCall(boolean)
	 */
	@Override
	public void establishCall(boolean videoCall)
	{
		// The speaker is enabled exactly when the call has video, so an audio call starts with it
		// disabled.
		setSpeakerEnabled(videoCall);
		createOutgoingCall(videoCall);
	}

    private void createOutgoingCall(boolean videoCall) 
    {
        // The offer is built from the video flag, both video views and this call as listener; the
        // WebRTC call it returns is stored on this object.
        setWebRTCCall(WebRTCCallManager.getInstance().createOffer(videoCall,localVideoView,remoteVideoView,false,this));
    }
	
	

	/*
	 * This method is responsible for Sending CallControl start request to Server
	 * @see com.ixroto.mobile.implementation.services.call.Call#sendCallRequestToServer()
	 */
	@Override
	public void sendCallRequestToServer()
	{
		try
		{
			// DIALING is set before any check, so it stays set even when the null terminator check
			// below throws.
			setCallState(CallStates.DIALING);

			JSONObject jsonObj = new JSONObject();
			JSONObject jsonObjRspBody = new JSONObject();
			String originatorUananme = null;
			// With no originator given, the configured user name is used: a null originatorAddress
			// and a Config.userName of "alice" give "sip:alice".
			if (this.originatorAddress == null)
			{
				originatorUananme = "sip:" + Config.userName;
			}
			else
			{
				originatorUananme = "sip:" + this.originatorAddress;
			}
			String terminatorUri = null;
			// The terminator is required; when it is null, a MobileException with code 7 goes
			// straight to the outer catch and on to the caller.
			if (this.terminatorAddress != null)
			{
				terminatorUri = "sip:" + this.terminatorAddress;
			}
			else
			{
				throw new MobileException(7, "send call request cannot be done as terminator address is null");
			}
			String sdp = null;
			try
			{
				sdp = getLocalSDP();
				LogManager.log(Constants.LogLevel.TRACE, TAG, "SDP will be sent for Call Start:\n" + sdp);
				jsonObjRspBody.put("type", "callStart");
				jsonObjRspBody.put("from", originatorUananme);
				jsonObjRspBody.put("to", terminatorUri);
				jsonObjRspBody.put("sdp", sdp);
				// The body has the shape
				// {"callControlRequest":{"type":"callStart","from":..,"to":..,"sdp":..}}.
				jsonObj.put("callControlRequest", jsonObjRspBody);
			}
			catch (JSONException e)
			{
				throw new MobileException(7, e.getLocalizedMessage());
			}
			RestPostRequest postRequest = new RestPostRequest(jsonObj, "/callControl");

			RestManager restManager = RestManager.getInstance();
			try
			{
				restManager.execute(postRequest, new RestResponseHandler()
				{
					@Override
					public void onFinish(RestResponse restResponse)
					{
						int resultCode = restResponse.getResponseCode();
						CallControlWrapper callControlResponse = null;
						LogManager.log(Constants.LogLevel.INFO, TAG, "Originator Result Code is " + resultCode);
						// The statusCode stays -1 when the reply body is null or blank, and
						// callControlErrorCheck then judges it together with the HTTP result code.
						int statusCode = -1;
						if (restResponse.getResponseBody() != null && restResponse.getResponseBody().trim().length() > 0)
						{
							callControlResponse = JsonParser.getFromJSON(restResponse.getResponseBody(), CallControlWrapper.class);
							// A body that parses to null, or one that lacks callControlResponse,
							// fails with code 4 and returns at once.
							if (callControlResponse == null || callControlResponse.getCallControlResponse() == null)
							{
								callApplicationInterface.establishCallFailed(OutgoingCall.this, new MobileError(4, "establish call failed because of unexpected rest response body"));
								return;
							}
							statusCode = callControlResponse.getCallControlResponse().getStatusCode();
						}
						LogManager.log(Constants.LogLevel.TRACE, TAG, "Originator Status Code is " + statusCode);
						try
						{
							// callControlErrorCheck comes from the base class. When it throws a
							// MobileException, that exception's code and message go to
							// establishCallFailed; otherwise the session data becomes the call id
							// and establishCallSucceeded follows.
							callControlErrorCheck(resultCode, statusCode);
							LogManager.log(Constants.LogLevel.TRACE, TAG, "setting call id :" + callControlResponse.getCallControlResponse().getSessionData());
							setCallId(callControlResponse.getCallControlResponse().getSessionData());
	                        try
							{
								callApplicationInterface.establishCallSucceeded(OutgoingCall.this);
							}
							catch (Exception ex)
							{
								LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
							}

						}
						catch (MobileException se)
						{
							try
							{
								callApplicationInterface.establishCallFailed(OutgoingCall.this, new MobileError(se.getErrorCode(), se.getLocalizedMessage()));
							}
							catch (Exception ex)
							{
								LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
							}

						}
					}

					@Override
					public void onException(Exception ex)
					{
						// A MobileException is converted with its own details; any other exception
						// is reported with code 7 and its localized message.
						if (ex instanceof MobileException)
						{
							try
							{
								callApplicationInterface.establishCallFailed(OutgoingCall.this, new MobileError((MobileException) ex));
							}
							catch (Exception exception)
							{
								LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + exception.getMessage(), exception);
							}

						}
						else
						{
							try
							{
								callApplicationInterface.establishCallFailed(OutgoingCall.this, new MobileError(7, ex.getLocalizedMessage()));
							}
							catch (Exception exception)
							{
								LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + exception.getMessage(), exception);
							}

						}
					}
				});
			}
			catch (Exception e)
			{
				// Anything thrown by execute itself is rewrapped as a MobileException with code 7,
				// which the outer catch rethrows.
				throw new MobileException(7, e.getLocalizedMessage());
			}
		}
		catch (Throwable throwable)
		{
			// sneakyThrow rethrows checked exceptions without a throws clause; the throw keyword
			// here only satisfies the compiler.
			throw sneakyThrow(throwable);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ixroto.mobile.implementation.services.call.Call#handleException(com.ixroto.mobile.api.utilities.exception.MobileException)
	 */
	@Override
	public void handleException(MobileException se)
	{
		LogManager.log(Constants.LogLevel.TRACE, TAG, "passing exception received to call application interface");
		try
		{
			// Forwards the exception's code and message to errorReceived; a failure inside that
			// callback is only logged.
			this.callApplicationInterface.errorReceived(this, new MobileError(se.getErrorCode(), se.getLocalizedMessage()));
		}
		catch (Exception ex)
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Error on application interface:" + ex.getMessage(), ex);
		}

	}

	/**
	 * Rethrows the given throwable without requiring it to be declared.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is not checked at run time, so any Throwable leaves here unchanged.
		throw (T) thrown;
	}

}
