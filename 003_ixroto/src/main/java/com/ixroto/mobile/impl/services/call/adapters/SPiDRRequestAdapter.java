/*
 * Builds the user-scoped REST URLs for each call operation and delegates the request bodies to
 * RequestAdapter. Each URL starts from getBaseRequestUrl, which picks the anonymous or the user
 * path from the configured login type and appends the configured user name. Operations on an
 * existing call address /callControl/callSessions/ followed by the call ID. New calls and joins
 * post to /callControl, rejections go to /calldisposition and anonymous calls go to /callMe.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

/**
 * Implements the adapter for the SPiDR REST Calling APIs
 *
 */
public class SPiDRRequestAdapter extends RequestAdapter {

	private static String	TAG	                                = 	"SPiDRRequestAdapter";
	/* REST service names etc */
	private static final String		REST_SERVICE_BASE	              = 	"/rest/version/1/user/";
	private static final String		REST_SERVICE_BASE_ANONYMOUS	      = 	"/rest/version/1/anonymous/";
	
	@Override
	public void sendOutGoingCallRequest(OutgoingCall outgoingCall, String sdp,
			Map<String, String> customParameters,
			RestResponseHandler restResponseHandler) {
		// New calls go to the collection endpoint because no session ID exists for them yet.
		sendOutGoingCallRequest(getBaseRequestUrl() + "/callControl", outgoingCall, sdp, customParameters, restResponseHandler);
	}


	@Override
	public void sendJoinCallRequest(JoinCall joinCall, String sdp,
			RestResponseHandler restResponseHandler) {
		// A join also posts to the collection endpoint; the two sessions being merged are named in
		// the body.
		sendJoinCallRequest(getBaseRequestUrl() + "/callControl", joinCall, sdp, restResponseHandler);
	}



	@Override
	public void sendAcceptCallRequest(IncomingCall incomingCall, String sdp,
			RestResponseHandler restResponseHandler) {
		// For example, user u1 and call ID c9 give
		// <prefix><base>/rest/version/1/user/u1/callControl/callSessions/c9. End, update, transfer
		// and audit reuse this URL and differ only in the verb and the body.
		sendAcceptCallRequest(getBaseRequestUrl() + "/callControl" + "/callSessions/" + incomingCall.getCallId(),
				incomingCall, sdp, restResponseHandler);
	}

	@Override
	public void sendRejectCallRequest(IncomingCall incomingCall,
			RestResponseHandler restResponseHandler) {
		// The rejected session is named in the request body, so the URL stops at /calldisposition.
		sendRejectCallRequest(getBaseRequestUrl() + "/calldisposition", incomingCall, restResponseHandler);
	}

	@Override
	public void sendEndCallRequest(Call call, RestResponseHandler restResponseHandler) {
		sendEndCallRequest(getBaseRequestUrl() + "/callControl" + "/callSessions/" + call.getCallId(),
				restResponseHandler);
	}

	@Override
	public void sendStartCallUpdateRequest(Call call, String sdp,
			RestResponseHandler restResponseHandler) {
// Both update kinds share the session URL, and only the type string passed first tells them apart.
sendCallUpdateRequest("startCallUpdate", getBaseRequestUrl() + "/callControl" + "/callSessions/" + call.getCallId(), 
		sdp, restResponseHandler);
	}

	@Override
	public void sendRespondCallUpdateRequest(Call call, String sdp,
			RestResponseHandler restResponseHandler) {
sendCallUpdateRequest("respondCallUpdate", getBaseRequestUrl() + "/callControl" + "/callSessions/" + call.getCallId(), 
	sdp, restResponseHandler);
	}

	@Override
	public void sendTransferRequest(Call call, String callee,
			RestResponseHandler restResponseHandler) {
		sendTransferRequest(getBaseRequestUrl() + "/callControl" + "/callSessions/" + call.getCallId(),
				callee, restResponseHandler);
	}
	
	@Override
	public void sendAuditCallRequest(Call call,
			RestResponseHandler restResponseHandler) {
sendAuditCallRequest(getBaseRequestUrl() + "/callControl" + "/callSessions/" + call.getCallId(), 
				restResponseHandler);
	}

	
	@Override
	public void sendAnonymCallRequest(AnonymousCall call, String sdp,
			RestResponseHandler restResponseHandler) {
		// /callMe is appended to whichever base the login type selects, so it sits under the
		// anonymous path only when the login type is ANONYMOUS.
		sendAnonymCallRequest(getBaseRequestUrl() + "/callMe", call, sdp, restResponseHandler);
	}

	@Override
	protected String getBaseRequestUrl() {
		String url;
		// Config is read on every call, so a change of login type or user name applies from the
		// next request. The user name follows the trailing slash of the chosen base path directly.
		if(Constants.LoginType.ANONYMOUS == Config.loginType) {
			url = Config.getUrlPrefix() + Config.getBaseUrl() +  REST_SERVICE_BASE_ANONYMOUS + Config.userName;
		}
		else {
			url = Config.getUrlPrefix() + Config.getBaseUrl() +  REST_SERVICE_BASE + Config.userName;
		}
		return url;
	}

}
