/*
 * Builds the gateway-style REST URLs for each call operation and hands them, with the call data,
 * to the shared body-building methods of RequestAdapter. Every URL starts from getBaseRequestUrl,
 * which reads the URL prefix, server address and version from Config on each call. Every URL is
 * then authenticated with a key query parameter made from the configured token. Operations on an
 * existing session add the call ID as a session_id query parameter, while outgoing calls, joins
 * and rejections carry no session in the URL.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

/**
 * Implements the adapter for the Kandy REST Calling APIs
 *
 */
public class KandyRequestAdapter extends RequestAdapter {

	/* Kandy REST service names etc */
	private static final String		KANDY_REST_SERVICE_BASE	          = 	"/users/gateway/";
	/**
	 * These pieces are joined in a fixed order: the base, then calls or calldisposition, then
	 * optionally /call, then ?key=, then &session_id=. The key must come right after the path
	 * because it is the parameter that opens the query with a question mark.
	 */
	private static final String		KANDY_CALLS	                      = 	"calls";
	private static final String		KANDY_QUERY_KEY	                  = 	"?key=";   
	private static final String		KANDY_CALL	                      = 	"/call";
	private static final String		KANDY_SESSION_ID	              = 	"&session_id=";
	private static final String		KANDY_CALL_DISPOSITION	          = 	"calldisposition";

	
	@Override
	public void sendOutGoingCallRequest(OutgoingCall outgoingCall, String sdp, 
			Map<String, String> customParameters, RestResponseHandler restResponseHandler) {
		// New calls are created on the collection path, base + "calls?key=" + token, with no
		// session ID because the session does not exist yet.
		sendOutGoingCallRequest(getBaseRequestUrl() + KANDY_CALLS + getKandyQueryKey(), 
				outgoingCall, sdp, customParameters, restResponseHandler);
	}

	@Override
	public void sendJoinCallRequest(JoinCall joinCall, String sdp,
			RestResponseHandler restResponseHandler) {
		sendJoinCallRequest(getBaseRequestUrl() + KANDY_CALLS + getKandyQueryKey(), 
				joinCall, sdp, restResponseHandler);
	}

	@Override
	public void sendAcceptCallRequest(IncomingCall incomingCall, String sdp,
			RestResponseHandler restResponseHandler) {
		// For example, call ID abc gives a URL ending in calls/call?key=<token>&session_id=abc.
		// End, update, transfer and audit reuse this same form and differ only in the HTTP verb
		// and the body.
		sendAcceptCallRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + 
				getKandyQueryKey() + KANDY_SESSION_ID + incomingCall.getCallId(), incomingCall, sdp, restResponseHandler);
	}

	@Override
	public void sendRejectCallRequest(IncomingCall incomingCall,
			RestResponseHandler restResponseHandler) {
		// Rejection goes to the disposition endpoint, and the call ID travels in the JSON body as
		// sessionData rather than in the URL.
		sendRejectCallRequest(getBaseRequestUrl() + KANDY_CALL_DISPOSITION + getKandyQueryKey(),
				incomingCall, restResponseHandler);
	}

	@Override
	public void sendEndCallRequest(Call call,
			RestResponseHandler restResponseHandler) {
		sendEndCallRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + 
				getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), restResponseHandler);
	}

	@Override
	public void sendStartCallUpdateRequest(Call call, String sdp,
			RestResponseHandler restResponseHandler) {
		// The type string tells the server which update direction is meant, because starting and
		// responding use the same session URL.
		sendCallUpdateRequest("startCallUpdate", getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + 
				getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), sdp, restResponseHandler);
	}

	@Override
	public void sendRespondCallUpdateRequest(Call call, String sdp,
			RestResponseHandler restResponseHandler) {
		sendCallUpdateRequest("respondCallUpdate", getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + 
				getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), sdp, restResponseHandler);
	}

	@Override
	public void sendTransferRequest(Call call, String callee,
			RestResponseHandler restResponseHandler) {
		sendTransferRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + 
				getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), callee, restResponseHandler);

	}

	@Override
	public void sendAuditCallRequest(Call call,
			RestResponseHandler restResponseHandler) {
		sendAuditCallRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + 
				getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), restResponseHandler);
	}
	
	@Override
	public void sendAnonymCallRequest(AnonymousCall call, String sdp,
			RestResponseHandler restResponseHandler) {
		// Anonymous calls are not sent through the Kandy adapter
	}


	@Override
	protected String getBaseRequestUrl() {
		// Assembled as prefix + server IP + "/" + version + "/users/gateway/". Because Config is
		// read each time, configuration changes apply from the next request.
		return Config.getUrlPrefix() + Config.restServerIp + "/" + Config.kandyVersion + KANDY_REST_SERVICE_BASE;
	}

	private String getKandyQueryKey() {
		// Returns "?key=" followed by the configured token, and callers append any further
		// parameters with &.
		return KANDY_QUERY_KEY + Config.kandyToken;
	}


}
