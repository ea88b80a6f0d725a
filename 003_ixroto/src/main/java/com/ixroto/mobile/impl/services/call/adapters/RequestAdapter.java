/*
 * Defines the call operations a backend adapter must provide and implements the request bodies
 * they share. Each public abstract method is implemented by a subclass that only builds the
 * endpoint URL. The subclass then calls the protected overload of the same kind, which assembles a
 * JSON body, wraps it in a POST, PUT or DELETE from RestRequestFactory, and submits it to the
 * RestManager singleton with the caller's handler. In every protected sender, an exception raised
 * inside the try block while building or submitting is delivered to the handler's onException
 * instead of propagating.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.core.RestManager.RestDeleteRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class for various REST Call APIs request adapters
 *
 */
public abstract class RequestAdapter {

	/**
	 * Send an outgoing call request to the REST interface.
	 */
	public abstract void sendOutGoingCallRequest(
			OutgoingCall outgoingCall, String sdp, 
			Map<String, String> customParameters, RestResponseHandler restResponseHandler);

	/**
	 * Send a call-join request to the REST interface.
	 */
	public abstract void sendJoinCallRequest(JoinCall joinCall,
			String sdp, RestResponseHandler restResponseHandler);

	/**
	 * Send a call-accept request to the REST interface.
	 */
	public abstract void sendAcceptCallRequest(IncomingCall incomingCall,
			String sdp, RestResponseHandler restResponseHandler);

	/**
	 * Send a call-reject request to the REST interface.
	 */
	public abstract void sendRejectCallRequest(IncomingCall incomingCall,
			RestResponseHandler restResponseHandler);

	/**
	 * Send a call-end request to the REST interface.
	 */
	public abstract void sendEndCallRequest(Call call,
			RestResponseHandler restResponseHandler);

	/**
	 * Send a call-start-update request to the REST interface.
	 */
	public abstract void sendStartCallUpdateRequest(Call call,
			String sdp, RestResponseHandler restResponseHandler);

	/**
	 * Send a call-respond-update request to the REST interface.
	 */
	public abstract void sendRespondCallUpdateRequest(Call call,
			String sdp, RestResponseHandler restResponseHandler);

	/**
	 * Send a blind-transfer request to the REST interface.
	 */
	public abstract void sendTransferRequest(Call call, String callee,
			RestResponseHandler restResponseHandler);

	/**
	 * Send a call-info-audit request to the REST interface.
	 */
	public abstract void sendAuditCallRequest(Call call,
			RestResponseHandler restResponseHandler);
	
	/**
	 * Send an outgoing anonymous call request to the REST interface.
	 */
	public abstract void sendAnonymCallRequest(AnonymousCall call, String sdp,
			RestResponseHandler restResponseHandler);
	
	
	
	/**
	 * Returns the base URL part common to all REST requests.  The SPiDR and Kandy REST interfaces
	 * each use a slightly different one.
	 * @return The base URL string
	 */
	protected abstract String getBaseRequestUrl();


	/**
	 * Sends a new-call request by POST to serviceUrl, and the handler receives either the response
	 * or any exception raised while building or sending it.
	 */
	protected void sendOutGoingCallRequest(String serviceUrl,
			OutgoingCall outgoingCall, String sdp, 
			Map<String, String> customParameters, RestResponseHandler restResponseHandler) {

		// The to field wraps the terminator in angle brackets, so terminator x gives <sip:x>. The
		// from field is chosen in order. An originator address goes in front of the configured
		// username URI. Failing that, a caller name goes in front of the fixed anonymous URI.
		// Failing both, only the anonymous URI is sent.
		String to = "<sip:"+outgoingCall.getTerminatorAddress()+">";
		String from = null;
		if(outgoingCall.getOriginatorAddress() != null)
			from = outgoingCall.getOriginatorAddress() + "<sip:" + Configuration.getInstance().getUsername() + ">";
		else if(outgoingCall.getCallerName() != null)
			from = outgoingCall.getCallerName() + "<sip:anonymous@invalid.net>";
		else
			from = "<sip:anonymous@invalid.net>";


		try {
			// creating request content
			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("type", "callStart");
			callControlRequest.put("from", from);
			callControlRequest.put("to", to);
			// With a null map the customParameters key is left out entirely, while an empty map
			// still sends an empty array. Each entry becomes an object with name and value, so
			// {a=1} gives [{"name":"a","value":"1"}], in the map's own iteration order.
			if (null != customParameters) {
				JSONArray customParametersArray = new JSONArray();

				for (String name : customParameters.keySet()) {
					JSONObject keyValue = new JSONObject();
					keyValue.put("name", name);
					keyValue.put("value", customParameters.get(name));
					customParametersArray.put(keyValue);
				}

				callControlRequest.put("customParameters", customParametersArray);
			}
			callControlRequest.put("sdp", sdp);

			JSONObject requestContent = new JSONObject();
			// Call-control bodies are nested under a single callControlRequest key.
			requestContent.put("callControlRequest", callControlRequest);

			RestPostRequest postRequest = RestRequestFactory.createRestPostRequest(requestContent,serviceUrl);
			RestManager.getInstance().execute(postRequest, restResponseHandler);

		} catch (Exception e) {
			restResponseHandler.onException(e);
		}
	}
	
	/**
	 * Posts a join request that names the two sessions to merge, taken from the join call's
	 * getters, together with the local SDP for the merged call.
	 */
	protected void sendJoinCallRequest(String serviceUrl, JoinCall joinCall, 
			String sdp, RestResponseHandler restResponseHandler) {
		try {

			JSONObject requestContent = new JSONObject();

			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("firstSessionData", joinCall.getFirstCall());
			callControlRequest.put("secondSessionData", joinCall.getSecondCall());
			callControlRequest.put("sdp", sdp);
			callControlRequest.put("type", "join");

			requestContent.put("callControlRequest", callControlRequest);

			RestPostRequest postRequest = RestRequestFactory.createRestPostRequest(requestContent,serviceUrl);
			RestManager.getInstance().execute(postRequest, restResponseHandler);
			 
		} catch (Exception e) {
			restResponseHandler.onException(e);
		}
		
	}

	/**
	 * Answers by PUT to the session URL the subclass supplies. The body carries only the local SDP
	 * and the type callAnswer, because the URL already identifies the session.
	 */
	protected void sendAcceptCallRequest(String serviceUrl, IncomingCall incomingCall,
			String sdp, RestResponseHandler restResponseHandler) {
		try {

			// create the payload
			JSONObject requestContent = new JSONObject();
			JSONObject callControlRequest = new JSONObject();

			callControlRequest.put("sdp", sdp);
			callControlRequest.put("type", "callAnswer");     
			requestContent.put("callControlRequest", callControlRequest);

			RestPutRequest putRequest = RestRequestFactory.createRestPutRequest(requestContent, serviceUrl);
			RestManager.getInstance().execute(putRequest, restResponseHandler);

		} catch (Exception e) {
			restResponseHandler.onException(e);
		}
	}

	/**
	 * Posts a reject disposition. Unlike the call-control requests, the body is wrapped in
	 * callDispositionRequest and names the session by its call ID in sessionData.
	 */
	protected void sendRejectCallRequest(String serviceUrl, IncomingCall incomingCall,
			RestResponseHandler restResponseHandler) {
		try {
			JSONObject callDispositionRequest = new JSONObject();
			JSONObject requestContent = new JSONObject();

			callDispositionRequest.put("action", "reject");
			callDispositionRequest.put("sessionData", incomingCall.getCallId());
			requestContent.put("callDispositionRequest", callDispositionRequest);

			RestPostRequest postRequest = RestRequestFactory.createRestPostRequest(requestContent,serviceUrl);
			RestManager.getInstance().execute(postRequest, restResponseHandler);

		} catch (Exception e) {
			restResponseHandler.onException(e);
		}
	}

	/**
	 * Ends a call with a DELETE to the session URL, and no body is sent.
	 */
	protected void sendEndCallRequest(String serviceUrl, RestResponseHandler restResponseHandler) {
		
		try {
			RestDeleteRequest deleteRequest = RestRequestFactory.createRestDeleteRequest(serviceUrl);
			RestManager.getInstance().execute(deleteRequest, restResponseHandler);
		} catch (Exception e) {
			restResponseHandler.onException(e);
		}
		
		


	}

	/**
	 * Shared by the start and respond update operations. The type is written into the body
	 * verbatim, so the caller's string decides which update the server performs.
	 */
	protected void sendCallUpdateRequest(String type, String serviceUrl, String sdp,
			RestResponseHandler restResponseHandler) {
		try {
			JSONObject requestContent = new JSONObject();
			JSONObject callControlRequest = new JSONObject();

			callControlRequest.put("type", type);
			callControlRequest.put("sdp", sdp);

			requestContent.put("callControlRequest", callControlRequest);

			RestPutRequest putRequest = RestRequestFactory.createRestPutRequest(requestContent, serviceUrl);
			RestManager.getInstance().execute(putRequest, restResponseHandler);

		} catch (Exception e) {
			restResponseHandler.onException(e);
		}
		
	}

	/**
	 * Builds a refer request sent by PUT. The from field is sip: plus the configured user name and
	 * the to field is sip: plus callee, both without angle brackets, so callee x gives to = sip:x.
	 */
	protected void sendReferRequest(String serviceUrl, String callee,
			RestResponseHandler restResponseHandler) {
		try {

			// Build the request content
			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("type", "refer");
			callControlRequest.put("from", "sip:" + Config.userName);
			callControlRequest.put("to", "sip:" + callee);
			JSONObject outerObject = new JSONObject();
			outerObject.put("callControlRequest", callControlRequest);
			RestPutRequest putRequest = RestRequestFactory.createRestPutRequest(outerObject, serviceUrl);
			RestManager.getInstance().execute(putRequest, restResponseHandler);

		} catch (Exception e) {
			restResponseHandler.onException(e);
		}
	}

	
	/**
	 * Blind transfer by PUT, with the target sent in the address field as sip: followed by callee.
	 */
	protected void sendTransferRequest(String serviceUrl, String callee,
			RestResponseHandler restResponseHandler) {
		try {

			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("type", "transfer");
			callControlRequest.put("address", "sip:" + callee);
			JSONObject outerObject = new JSONObject();
			outerObject.put("callControlRequest", callControlRequest);
			RestPutRequest putRequest = RestRequestFactory.createRestPutRequest(outerObject, serviceUrl);
			RestManager.getInstance().execute(putRequest, restResponseHandler);
		} catch (Exception e) {
			restResponseHandler.onException(e);
		}
		
	}

	/**
	 * Requests a call-state audit by PUT. The body holds only the type, because the URL names the
	 * session.
	 */
	protected void sendAuditCallRequest(String serviceUrl,
			RestResponseHandler restResponseHandler) {
		try {

			// Build the request content
			JSONObject requestContent = new JSONObject();
			JSONObject callControlRequest = new JSONObject();
			callControlRequest.put("type", "audit");
			requestContent.put("callControlRequest", callControlRequest);

			RestPutRequest putRequest = RestRequestFactory.createRestPutRequest(requestContent, serviceUrl);
			RestManager.getInstance().execute(putRequest, restResponseHandler);
			 
		} catch (Exception e) {
			restResponseHandler.onException(e);
		}
		
	}

	/**
	 * Posts an anonymous call under a callMeRequest key rather than callControlRequest, and adds
	 * the configured notification channel ID to the body.
	 */
	protected void sendAnonymCallRequest(String serviceUrl, AnonymousCall call,
			String sdp, RestResponseHandler restResponseHandler) {

		// Building the request content
		JSONObject requestContent = new JSONObject();
		JSONObject callMeRequest = new JSONObject();
		String anonymousAddress = "<sip:anonymous@invalid.net>";
		String to = "sip:"+call.getTerminatorAddress();
		try {
			callMeRequest.put("type", "callStart");
			// The caller name is joined directly in front of the anonymous URI. Unlike in the
			// outgoing-call request, the to field uses sip: without angle brackets.
			callMeRequest.put("from", call.getCallerName()+anonymousAddress);
			callMeRequest.put("to", to);
			callMeRequest.put("sdp", sdp);
			callMeRequest.put("notifyChannelId", Config.notificationChannelID);

			requestContent.put("callMeRequest", callMeRequest);

			RestPostRequest postRequest = RestRequestFactory.createRestPostRequest(requestContent,serviceUrl);
			RestManager.getInstance().execute(postRequest, restResponseHandler);

		} catch (Exception e) {
			restResponseHandler.onException(e);
		}
		
	}



}
