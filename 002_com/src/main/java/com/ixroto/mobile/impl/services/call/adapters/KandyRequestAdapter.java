/*
 * Builds the gateway REST URL for each call operation and passes it, with the call data, to the
 * request builders inherited from RequestAdapter, which create the JSON body and run the request
 * through RestManager. Each URL starts from getBaseRequestUrl and adds a resource path, then the
 * key parameter from getKandyQueryKey. For operations on an existing session it then adds a
 * session_id parameter. URLs are rebuilt from Config on every request, so a changed server
 * address, version or token takes effect on the next call.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.JoinCall;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.utilities.Config;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter to send out HTTP request
 * <p>
 * Send out HTTP request for Kandy
 *
 */
public class KandyRequestAdapter extends RequestAdapter {
    /**
     * Log tag used for the oversized end-call reason warning.
     */
    private final String TAG = KandyRequestAdapter.class.getSimpleName();

    /**
     * Rest endpoint base for the Kandy gateway
     */
    private static final String KANDY_REST_SERVICE_BASE = "/users/gateway/";
    /**
     * Path segment for call creation and join; per-session URLs append KANDY_CALL after it, giving
     * calls/call.
     */
    private static final String KANDY_CALLS = "calls";
    /**
     * Opens the query string, so it must follow the path and precede KANDY_SESSION_ID, which
     * begins with an ampersand and only works as a second parameter.
     */
    private static final String KANDY_QUERY_KEY = "?key=";
    private static final String KANDY_CALL = "/call";
    private static final String KANDY_SESSION_ID = "&session_id=";
    /**
     * Path segment for rejecting an incoming call; it gets no session_id because the call id
     * travels in the request body.
     */
    private static final String KANDY_CALL_DISPOSITION = "calldisposition";

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendOutGoingCallRequest(OutgoingCall call, String codecsSDP, Map<String,String> customParameters, RestResponseHandler handler) {
        // If the base is B and the token T, this posts a callStart request to B + calls?key=T; no
        // session exists yet, so there is no session_id.
        sendOutGoingCallRequest(getBaseRequestUrl() + KANDY_CALLS + getKandyQueryKey(), call, codecsSDP, customParameters, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendJoinCallRequest(JoinCall call, String codecsSDP, RestResponseHandler handler) {
        sendJoinCallRequest(getBaseRequestUrl() + KANDY_CALLS + getKandyQueryKey(), call, codecsSDP, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendAcceptCallRequest(IncomingCall call, String sdp, RestResponseHandler handler) {
        // Per-session URL: for call id 42 it is B + calls/call?key=T&session_id=42, and the accept
        // body of type callAnswer is sent as a PUT.
        sendAcceptCallRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), call, sdp, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendRingingFeedbackRequest(IncomingCall call, RestResponseHandler handler) {
        sendRingingFeedbackRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendRejectCallRequest(IncomingCall call, RestResponseHandler handler) {
        // Reject posts a callDispositionRequest to B + calldisposition?key=T; the inherited method
        // puts the call id in the body's sessionData field.
        sendRejectCallRequest(getBaseRequestUrl() + KANDY_CALL_DISPOSITION + getKandyQueryKey(), call, handler);
    }

    @Override
    public void sendEndCallRequest(Call call, RestResponseHandler handler, String reason) {
        String urlEndCall= getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId();
        if(reason != null) {
            // the URL already carries a query string, so the reason is appended as a further parameter
            urlEndCall += "&reasonText=" + URLEncoder.encode(reason);
            // Only a warning: the full reason is still encoded into the URL and sent.
            if(reason.length() > 600) {
                LogManager.log(Constants.LogLevel.WARNING, TAG, "End call reason shouldn't be larger than 600 char. Spidr will ignore more than 600 char.");
            }
        }
        // The inherited method sends this URL as a DELETE with no body.
        sendEndCallRequest(urlEndCall, handler);
    }

    @Override
    public void sendStartCallUpdateRequest(Call call, String sdp, RestResponseHandler handler) {
        sendCallUpdateRequest("startCallUpdate", getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), sdp, handler);
    }

    @Override
    public void sendICECandidateUpdateRequest(String sessionId, ArrayList<JSONObject> iceCandidates, RestResponseHandler handler) {
        // Uses the given session id in place of a call's id; the candidates are sent as an array
        // in a PUT of type updateIceCandidate.
        sendICECandidateUpdateRequest("updateIceCandidate", getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + sessionId, iceCandidates, handler);
    }

    @Override
    public void sendRejectCallUpdateRequest(Call call, String sdp, RestResponseHandler handler) {
        // The inherited method answers with type respondCallUpdate, status code 491 and the given
        // SDP.
        sendRejectCallUpdateRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), sdp, handler);
    }

    @Override
    public void sendRespondCallUpdateRequest(Call call, String sdp, RestResponseHandler handler) {
        sendCallUpdateRequest("respondCallUpdate", getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), sdp, handler);
    }

    @Override
    public void sendTransferRequest(Call call, String target, RestResponseHandler handler) {
        // The inherited method prefixes the target with sip: and sends it as the transfer address
        // in a PUT.
        sendTransferRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), target, handler);
    }

    @Override
    public void sendAuditCallRequest(Call call, RestResponseHandler handler) {
        sendAuditCallRequest(getBaseRequestUrl() + KANDY_CALLS + KANDY_CALL + getKandyQueryKey() + KANDY_SESSION_ID + call.getCallId(), handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendAnonymCallRequest(AnonymousCall call, String sdp, RestResponseHandler handler) {
        // Anonymous calls are not supported for Kandy
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getBaseRequestUrl() {
        // Ends with a slash, so callers append path segments such as calls or calldisposition
        // directly; every value is read from Config on each call.
        return Config.getUrlPrefix() + Config.restServerIp + "/" + Config.kandyVersion + KANDY_REST_SERVICE_BASE;
    }

    private String getKandyQueryKey() {
        // Yields ?key= followed by the configured token, which is part of every URL this class
        // builds.
        return KANDY_QUERY_KEY + Config.kandyToken;
    }
}
