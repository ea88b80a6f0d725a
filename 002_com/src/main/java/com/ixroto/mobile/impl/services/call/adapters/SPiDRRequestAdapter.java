/*
 * Maps each call operation to a URL under the user's or anonymous user's REST path and passes it
 * to the shared request builders in RequestAdapter, which build the JSON body and send it through
 * RestManager. Creating, joining and anonymous calls target the service-type path itself.
 * Operations on an existing call append /callSessions/ and the call or session id, and rejection
 * uses /calldisposition. getBaseRequestUrl reads Config on every request, so the login type and
 * user name in effect at that moment choose the path.
 */
package com.ixroto.mobile.impl.services.call.adapters;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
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
 * Send out HTTP request for SPiDR
 *
 */
public class SPiDRRequestAdapter extends RequestAdapter {

    /**
     * Log tag for the oversized end-call reason warning.
     */
    private final String TAG = SPiDRRequestAdapter.class.getSimpleName();

    /**
     * getBaseRequestUrl picks this path or the anonymous one by login type and appends the user
     * name straight after the trailing slash.
     */
    private static final String REST_SERVICE_BASE = "/rest/version/1/user/";
    private static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendOutGoingCallRequest(OutgoingCall call, String codecsSDP, Map<String,String> customParameters, RestResponseHandler handler) {
        // Posts a callStart request; the inherited method adds any custom parameters to the body
        // as name/value pairs.
        sendOutGoingCallRequest(getBaseRequestUrl() + CallService.getServiceTypeName(), call, codecsSDP, customParameters, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendJoinCallRequest(JoinCall call, String codecsSDP, RestResponseHandler handler) {
        sendJoinCallRequest(getBaseRequestUrl() + CallService.getServiceTypeName(), call, codecsSDP, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendAcceptCallRequest(IncomingCall call, String sdp, RestResponseHandler handler) {
        // Session URL: for call id 42 it is base + service type name + /callSessions/42, and the
        // accept is a PUT of type callAnswer.
        sendAcceptCallRequest(getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId(), call, sdp, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendRingingFeedbackRequest(IncomingCall call, RestResponseHandler handler) {
        sendRingingFeedbackRequest(getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId(), handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendRejectCallRequest(IncomingCall call, RestResponseHandler handler) {
        // Rejection skips the service type name and session path; the call id travels in the
        // body's sessionData field.
        sendRejectCallRequest(getBaseRequestUrl() + "/calldisposition", call, handler);
    }

    @Override
    public void sendEndCallRequest(Call call, RestResponseHandler handler, String reason) {
        String urlEndCall= getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId();
        if(reason != null) {
            // The session URL has no query string yet, so the reason opens one with a question
            // mark; encoding keeps spaces or ampersands in the text from breaking the URL.
            urlEndCall += "?reasonText=" + URLEncoder.encode(reason);
            // Only a warning: the full reason is still sent.
            if(reason.length() > 600) {
                LogManager.log(Constants.LogLevel.WARNING, TAG, "End call reason shouldn't be larger than 600 char. Spidr will ignore more than 600 char.");
            }
        }
        // Sent as a DELETE with no body.
        sendEndCallRequest(urlEndCall, handler);
    }

    @Override
    public void sendStartCallUpdateRequest(Call call, String sdp, RestResponseHandler handler) {
        sendCallUpdateRequest("startCallUpdate", getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId(), sdp, handler);
    }

    @Override
    public void sendICECandidateUpdateRequest(String sessionId, ArrayList<JSONObject> iceCandidates, RestResponseHandler handler) {
        // Uses the given session id directly rather than a Call's id.
        sendICECandidateUpdateRequest("updateIceCandidate", getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + sessionId, iceCandidates, handler);
    }

    @Override
    public void sendRejectCallUpdateRequest(Call call, String sdp, RestResponseHandler handler) {
        // The inherited method answers with type respondCallUpdate, status code 491 and the given
        // SDP.
        sendRejectCallUpdateRequest(getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId(), sdp, handler);
    }

    @Override
    public void sendRespondCallUpdateRequest(Call call, String sdp, RestResponseHandler handler) {
        sendCallUpdateRequest("respondCallUpdate", getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId(), sdp, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendTransferRequest(Call call, String target, RestResponseHandler handler) {
        sendTransferRequest(getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId(), target, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendAuditCallRequest(Call call, RestResponseHandler handler) {
        // The inherited audit sender keeps a MobileException's own error code on failure, while
        // other exceptions are reported as 4006.
        sendAuditCallRequest(getBaseRequestUrl() + CallService.getServiceTypeName() + "/callSessions/" + call.getCallId(), handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendAnonymCallRequest(AnonymousCall call, String codecsSDP, RestResponseHandler handler) {
        // Posts a callMeRequest, which carries the notification channel id, to the same path used
        // for outgoing calls.
        sendAnonymCallRequest(getBaseRequestUrl() + CallService.getServiceTypeName(), call, codecsSDP, handler);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getBaseRequestUrl() {
        // With ANONYMOUS login and user guest the base is prefix + base URL +
        // /rest/version/1/anonymous/guest; any other login type uses the /user/ path with the same
        // user name.
        if (Constants.LoginType.ANONYMOUS == Config.loginType) {
            return Config.getUrlPrefix() + Config.getBaseUrl() + REST_SERVICE_BASE_ANONYMOUS + Config.userName;
        } else {
            return Config.getUrlPrefix() + Config.getBaseUrl() + REST_SERVICE_BASE + Config.userName;
        }
    }

}
