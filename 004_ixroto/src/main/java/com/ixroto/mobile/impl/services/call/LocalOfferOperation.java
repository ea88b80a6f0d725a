package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for call operations that are done by generating a local offer,
 * such as 'Hold Call'.
 */
public abstract class LocalOfferOperation {

	/**
	 * Subclasses set the id, the description (also used as the log tag) and the allowed states in
	 * their constructors.
	 */
	String operationID;
	String operationDescription;
	ArrayList<CallStates> allowedCallStates;
	Call call;

	/**
	 * Initializes the Local Offer Operation. Creates the list of allowed
	 * call states for the operation
	 * 
	 */
	protected LocalOfferOperation(Call call) {
		this.call = call;
		allowedCallStates = new ArrayList<CallStates>();
	}

	/**
	 * Check the Call status to determine if the operation can be performed.
	 * 
	 * @return True if the Operation can be performed, false otherwise
	 */
	protected abstract boolean isValidOperation();

	/**
	 * Sends a startCallUpdate request with the local SDP to the server using REST API.
	 * 
	 * @param restResponseHandler
	 *            the rest response handler
	 * @throws MobileException
	 *             the mobile exception
	 */
	protected void sendStartCallUpdateToServer(String localSDP,
			RestResponseHandler restResponseHandler) throws MobileException {
		// The body is {"callControlRequest": {"type": "startCallUpdate", "sdp": localSDP}}, sent
		// as a PUT to /callControl/callSessions/ followed by the call id.
		JSONObject jsonBody = new JSONObject();
		JSONObject jsonBodyContent = new JSONObject();

		LogManager.log(Constants.LogLevel.TRACE, operationDescription,
				"SDP will be sent for startCallUpdate:\n" + localSDP);
		try {
			jsonBodyContent.put("type", "startCallUpdate");
			jsonBodyContent.put("sdp", localSDP);

			jsonBody.put("callControlRequest", jsonBodyContent);
			RestPutRequest restRequest = RestRequestFactory
					.createRestPutRequest(
							jsonBody,
							"/callControl/callSessions/"
									+ call.getCallId());
			RestManager.getInstance().execute(restRequest, restResponseHandler);
		} catch (JSONException e) {
			// A JSON building error becomes MobileException code 6; any other exception in the
			// block, including from the REST call, becomes code 12.
			throw new MobileException(6,
					"Exception description :" + e.getMessage());
		} catch (Exception e) {
			throw new MobileException(12,
					"Exception description :" + e.getMessage());
		}
	}

	/**
	 * This function creates the local offer
	 * 
	 */
	protected abstract void createOutgoingOffer(WebRTCHandler webRTCHandler);

	/**
	 * This function applies the remote answer to the WebRTC call
	 * 
	 */
	protected void setIncomingAnswer(String remoteAnswer,
			WebRTCHandler webRTCHandler) {
		call.webRTCCall.incomingAnswer(remoteAnswer, false, webRTCHandler);
	}

	protected void webRTCRollback(WebRTCHandler webRTCHandler) {
		call.webRTCCall.rollback(webRTCHandler);
	}

	/**
	 * Subclasses update the call state and report to the application here; HoldLocalOfferOperation
	 * sends its reports through the call's thread dispatcher.
	 */
	protected abstract void callSuccessOperationCallBack();

	protected abstract void callFailOperationCallBack(MobileError error);

}
