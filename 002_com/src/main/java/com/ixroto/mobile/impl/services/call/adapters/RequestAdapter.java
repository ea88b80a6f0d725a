package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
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

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract Adapter to send out HTTP request
 *
 */
public abstract class RequestAdapter {

    /**
     * Send Outgoing Call Request
     *
     * @param call Outgoing Call object to be sent to the server
     * @param codecsSDP SDP data with the codecs to be set
     * @param handler Callback for processing the status of outgoing call request
     */
    public abstract void sendOutGoingCallRequest(OutgoingCall call, String codecsSDP,Map<String,String> customParameters, RestResponseHandler handler);

    /**
     * Send Join Call request
     *
     * @param call Join call transaction information
     * @param codecsSDP SDP data with the codecs to be set
     * @param handler Callback for processing the status of join call request
     */
    public abstract void sendJoinCallRequest(JoinCall call, String codecsSDP, RestResponseHandler handler);

    /**
     * Send Accept call request
     *
     * @param call The call to be accepted.
     * @param sdp The codecs to be set.
     * @param handler Callback for post processing of the accept call request.
     */
    public abstract void sendAcceptCallRequest(IncomingCall call, String sdp, RestResponseHandler handler);

    /**
     * Send Ringing messages to the server for the incoming call
     *
     * @param call Current incoming call
     * @param handler Callback for processing the status of ringings request
     */
    public abstract void sendRingingFeedbackRequest(IncomingCall call, RestResponseHandler handler);

    /**
     * Send reject call request to the server
     *
     * @param call Incoming call object which has to be rejected
     * @param handler Callback for processing the reject call response
     */
    public abstract void sendRejectCallRequest(IncomingCall call, RestResponseHandler handler);

    /**
     * Send End Call request
     *
     * @param call The call to be ended.
     * @param handler Callback for post processing of the end call request.
     * @param reason Optional reason text for ending the call
     */
    public abstract void sendEndCallRequest(Call call, RestResponseHandler handler, String reason);

    /**
     * Send Start Call Update request
     *
     * @param call The call to be updated.
     * @param sdp SDP data
     * @param handler Callback for post processing of the call update request.
     */
    public abstract void sendStartCallUpdateRequest(Call call, String sdp, RestResponseHandler handler);

    /**
     * Send ICE Call Update request
     *
     * @param sessionId The call to be updated.
     * @param iceCandidates The ICE Candidates to be sent to the server.
     * @param handler Callback for post processing of the call update request.
     */
    public abstract void sendICECandidateUpdateRequest(String sessionId, ArrayList<JSONObject> iceCandidates, RestResponseHandler handler);

    /**
     * Sends the Reject Call Update Request
     *
     * @param call  Call object which is to be rejected
     * @param sdp SDP data
     * @param handler Callback for post processing of the updateReject Request.
     */
    public abstract void sendRejectCallUpdateRequest(Call call, String sdp, RestResponseHandler handler);

    /**
     * Send Respond Call Update request
     *
     * @param call The call to be updated.
     * @param sdp SDP data
     * @param handler Callback for post processing of the call update request.
     */
    public abstract void sendRespondCallUpdateRequest(Call call, String sdp, RestResponseHandler handler);

    /**
     * Send Transfer Call Request
     *
     * @param call Call object on which the transfer has to be sent
     * @param target Target address to be transferred too
     * @param handler  Callback for processing the status of transfer response
     */
    public abstract void sendTransferRequest(Call call, String target, RestResponseHandler handler);

    /**
     * Send Audit Call Request to check both sides state of a call
     * @param call Call object on which we need to check states
     * @param handler Callback for processing the status of audit
     */
    public abstract void sendAuditCallRequest(Call call,RestResponseHandler handler);

    /**
     * Send Anonymous Call request
     *
     * @param call The anonymous call to be started.
     * @param codecsSDP The codecs to be set.
     * @param handler Callback for post processing of the anonymous call request.
     */
    public abstract void sendAnonymCallRequest(AnonymousCall call, String codecsSDP, RestResponseHandler handler);

    /**
     * Returns the base URL for requests
     *
     */
    protected abstract String getBaseRequestUrl();

    /**
     * Send Outgoing Call Request
     *
     * @param url calls URL to send the request
     * @param call Outgoing Call object to be sent to the server
     * @param codecsSDP SDP data with the codecs to be set
     * @param handler Callback for processing the status of outgoing call request
     */
    protected void sendOutGoingCallRequest(String url, OutgoingCall call, String codecsSDP, Map<String, String> customParameters, RestResponseHandler handler) {

        // Wraps each address in angle brackets, e.g. terminator "user@domain" becomes
        // "<sip:user@domain>".
        final String USER_PREFIX = "<sip:";
        final String USER_SUFFIX = ">";

        // The call is read before the try, so a failure here propagates to the caller instead of
        // reaching handler.onFail.
        String termAdd = USER_PREFIX + call.getTerminatorAddress() + USER_SUFFIX;
        String origAdd;
        // Picks "from" in priority order. If an originator is set, its text is followed by the
        // configured user's URI, e.g. "Name" + "<sip:me@domain>"; the user part comes from
        // Configuration, not from the call. Otherwise the caller name goes in front of the fixed
        // anonymous URI. With neither, only that URI is sent.
        if(call.getOriginatorAddress() != null) {
            origAdd = call.getOriginatorAddress() + USER_PREFIX + Configuration.getInstance().getUsername() + USER_SUFFIX;
        } else if(call.getCallerName() != null) {
            origAdd = call.getCallerName() + "<sip:anonymous@invalid.net>";
        } else {
            origAdd = "<sip:anonymous@invalid.net>";
        }

        // Building the body and dispatching it share one try. Any exception, including a null
        // argument read inside it, reaches the caller only through handler.onFail with code 4006
        // and the exception message.
        try {
            JSONObject joSessionData = new JSONObject();
            joSessionData.put("type", "callStart");
            joSessionData.put("from", origAdd);
            joSessionData.put("to", termAdd);
            // A null map leaves "customParameters" out. An empty map sends an empty array. Entries
            // follow the map's iteration order, so a HashMap gives no fixed order.
            if(customParameters != null){
                JSONArray joCustomParameters = new JSONArray();
                for(String key : customParameters.keySet()){
                    JSONObject joParam = new JSONObject();
                    joParam.put("name", key);
                    joParam.put("value", customParameters.get(key));
                    joCustomParameters.put(joParam);
                }
                joSessionData.put("customParameters",joCustomParameters);
            }
            joSessionData.put("sdp", codecsSDP);
            // "supported" is sent only when there is at least one call feature; with an empty list
            // the key is absent.
            if (!Config.supportedFeatures.getCallFeatures().isEmpty()) {
                joSessionData.put("supported", new JSONArray(Config.supportedFeatures.getCallFeatures()));
            }
            JSONObject joData = new JSONObject();
            joData.put("callControlRequest", joSessionData);

            // Call creation is a POST to the collection URL. Later actions on the session use PUT,
            // and ending uses DELETE.
            RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(joData, url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Send Join Call request
     *
     * @param url     calls url to send the request
     * @param call    Join call transaction information
     * @param codecsSDP SDP data with the codecs to be set
     * @param handler Callback for processing the status of join call request
     */
    protected void sendJoinCallRequest(String url, JoinCall call, String codecsSDP, RestResponseHandler handler) {

        try {
            JSONObject joData = new JSONObject();
            JSONObject joSessionData = new JSONObject();
            // Carries both existing session references plus the new SDP in one callStart-free
            // "join" request.
            joSessionData.put("firstSessionData", call.getFirstCall());
            joSessionData.put("secondSessionData", call.getSecondCall());
            joSessionData.put("sdp", codecsSDP);
            joSessionData.put("type", "join");
            joData.put("callControlRequest", joSessionData);

            RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(joData, url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Send Accept call request
     *
     * @param url     Address to which the request should be sent.
     * @param call    The call to be accepted.
     * @param sdp     The codecs to be set.
     * @param handler Callback for post processing of the accept call request.
     */
    protected void sendAcceptCallRequest(String url, IncomingCall call, String sdp, RestResponseHandler handler) {

        try {
            JSONObject data = new JSONObject();
            JSONObject sessionData = new JSONObject();
            sessionData.put("sdp", sdp);
            sessionData.put("type", "callAnswer");
            data.put("callControlRequest", sessionData);

            // Answering modifies an existing session, so it is a PUT to the session URL, not a
            // POST.
            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(data, url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Send Ringing messages to the server for the incoming call
     *
     * @param url     Address to which the request should be sent.
     * @param handler Callback for processing the status of ringings request
     */
    protected void sendRingingFeedbackRequest(String url, RestResponseHandler handler) {

        try {
            JSONObject joData = new JSONObject();
            JSONObject ringing = new JSONObject();
            // Ringing carries only the type and no SDP.
            ringing.put("type", "ringing");
            joData.put("callControlRequest", ringing);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(joData, url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Send reject call request to the server
     *
     * @param url     Address to which the request should be sent.
     * @param call    Incoming call object which has to be rejected
     * @param handler Callback for processing the reject call response
     */
    protected void sendRejectCallRequest(String url, IncomingCall call, RestResponseHandler handler) {

        try {
            JSONObject joSessionData = new JSONObject();
            JSONObject joData = new JSONObject();
            joSessionData.put("action", "reject");
            // The call id travels in the body under "sessionData" because the disposition URLs
            // built by both subclasses name no session. The body uses the "callDispositionRequest"
            // wrapper, not "callControlRequest".
            joSessionData.put("sessionData", call.getCallId());
            joData.put("callDispositionRequest", joSessionData);

            RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(joData, url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Send End Call request
     *
     * @param url     Address to which the request should be sent.
     * @param handler Callback for post processing of the end call request.
     */
    protected void sendEndCallRequest(String url, RestResponseHandler handler) {

        try {
            // DELETE with no body; anything extra, such as the end reason, has to be in the URL
            // already.
            RestDeleteRequest restRequest = RestRequestFactory.createRestDeleteRequest(url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Send Call Update request of the given type
     *
     * @param type    Type of the call update request
     * @param url     Address to which the request should be sent.
     * @param sdp SDP data
     * @param handler Callback for post processing of the call update request.
     */
    protected void sendCallUpdateRequest(String type, String url, String sdp, RestResponseHandler handler) {

        try {
            JSONObject joData = new JSONObject();
            JSONObject joSessionData = new JSONObject();
            // The same body shape serves startCallUpdate and respondCallUpdate; only the type
            // string tells them apart.
            joSessionData.put("type", type);
            joSessionData.put("sdp", sdp);
            joData.put("callControlRequest", joSessionData);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(joData,url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Send ICE Call Update request
     *
     * @param url     Address to which the request should be sent.
     * @param iceCandidates The ICE Candidates to be sent to the server.
     * @param handler Callback for post processing of the call update request.
     */
    protected void sendICECandidateUpdateRequest(String type, String url, ArrayList<JSONObject> iceCandidates, RestResponseHandler handler) {

        try {
            JSONObject joData = new JSONObject();
            JSONObject joSessionData = new JSONObject();
            joSessionData.put("type", type);
            JSONArray array = new JSONArray();
            // Candidates are copied in list order; an empty list sends an empty array. A null list
            // throws inside the try and is reported through onFail.
            for (int i = 0; i < iceCandidates.size(); i++){
                array.put(iceCandidates.get(i));
            }
            joSessionData.put("iceCandidates", array);
            joData.put("callControlRequest", joSessionData);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(joData,url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Sends the Reject Call Update Request
     *
     * @param url     Address to which the request should be sent.
     * @param sdp SDP data
     * @param handler Callback for post processing of the updateReject Request.
     */
    protected void sendRejectCallUpdateRequest(String url, String sdp, RestResponseHandler handler) {

        try {
            JSONObject joData = new JSONObject();
            JSONObject joSessionData = new JSONObject();
            // Rejecting an update is sent as a respondCallUpdate carrying a status code instead of
            // a separate type. The code is a JSON string, not a number.
            joSessionData.put("type", "respondCallUpdate");
            joSessionData.put("statusCode", "491");
            joSessionData.put("sdp", sdp);
            joData.put("callControlRequest", joSessionData);
            // Logs the whole body, SDP included, at trace level.
            LogManager.log(Constants.LogLevel.TRACE, "RejectRequest", joData.toString());

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(joData,url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }


    /**
     * Send Refer request to the 3rd party
     *
     * @param url     refer url to send the request
     * @param target  Target address to be transferred too
     * @param handler Callback for processing the Refer Response
     */
    protected void sendReferRequest(String url, String target, RestResponseHandler handler) {

        try {
            JSONObject joData = new JSONObject();
            JSONObject joCallControlRequest = new JSONObject();
            joCallControlRequest.put("type", "refer");
            // Uses bare "sip:" URIs without angle brackets. "from" comes from Config.userName, not
            // from Configuration as in the outgoing call.
            joCallControlRequest.put("from", "sip:" + Config.userName);
            joCallControlRequest.put("to", "sip:" + target);
            joData.put("callControlRequest", joCallControlRequest);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(joData, url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Send Transfer request to the 3rd party
     *
     * @param url     transfer url to send the request
     * @param target  Target address to be transferred too
     * @param handler Callback for processing the Transfer Response
     */
    protected void sendTransferRequest(String url, String target, RestResponseHandler handler) {

        try {
            JSONObject joData = new JSONObject();
            JSONObject joCallControlRequest = new JSONObject();
            joCallControlRequest.put("type", "transfer");
            // Prefixes "sip:" itself, so callers pass the target without a scheme; a target that
            // already has one would be sent as "sip:sip:...".
            joCallControlRequest.put("address", "sip:" + target);
            joData.put("callControlRequest", joCallControlRequest);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(joData, url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Send Audit call Request
     * @param url Address of the call Session
     * @param handler Callback for processing the audit response
     */
    protected void sendAuditCallRequest(String url,RestResponseHandler handler) {
        try {
            JSONObject joData = new JSONObject();
            JSONObject joSessionData = new JSONObject();
            joSessionData.put("type", "audit");
            joData.put("callControlRequest", joSessionData);

            RestPutRequest restRequest = RestRequestFactory.createRestPutRequest(joData,url);

            RestManager.getInstance().execute(restRequest, handler);

        } catch(Exception e) {
            // Only the audit keeps a MobileException's own error code; every other exception falls
            // back to 4006 as elsewhere.
            if (e instanceof MobileException) {
                MobileException mobileException = (MobileException) e;
                handler.onFail(new MobileError(mobileException.getErrorCode(),e.getMessage()));
            } else {
                handler.onFail(new MobileError(4006, e.getMessage()));
            }
        }
    }

    /**
     * Send Anonymous Call request
     *
     * @param url     Address to which the request should be sent.
     * @param call    The anonymous call to be started.
     * @param codecsSDP The codecs to be set.
     * @param handler Callback for post processing of the anonymous call request.
     */
    protected void sendAnonymCallRequest(String url, AnonymousCall call, String codecsSDP, RestResponseHandler handler) {

        final String USER_PREFIX = "sip:";

        JSONObject data = new JSONObject();
        JSONObject sessionData = new JSONObject();

        // The anonymous caller always appears as the caller name followed by this fixed URI, with
        // no originator choice.
        String origAdd = "<sip:anonymous@invalid.net>";
        // Unlike the outgoing call, the terminator has no angle brackets. Like it, the call is
        // read before the try, so errors here are thrown rather than passed to onFail.
        String termAdd = USER_PREFIX + call.getTerminatorAddress();

        try {
            sessionData.put("type", "callStart");
            sessionData.put("from", call.getCallerName() + origAdd);
            sessionData.put("to", termAdd);
            sessionData.put("sdp", codecsSDP);
            // The anonymous request carries the notification channel id and uses the
            // "callMeRequest" wrapper instead of "callControlRequest".
            sessionData.put("notifyChannelId", Config.notificationChannelID);
            data.put("callMeRequest", sessionData);

            RestPostRequest restRequest = RestRequestFactory.createRestPostRequest(data, url);

            RestManager.getInstance().execute(restRequest, handler);
        } catch (Exception e) {
            handler.onFail(new MobileError(4006, e.getMessage()));
        }
    }
}
