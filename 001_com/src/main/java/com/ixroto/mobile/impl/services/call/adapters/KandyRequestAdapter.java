/*
 * Maps each call action of RequestAdapter onto a URL for the gateway this adapter targets. It
 * passes that URL to the inherited builder of the same name, which forms the JSON body, sends it
 * through RestManager and reports build or send exceptions to the handler. Every URL starts with
 * getBaseRequestUrl, which reads the server prefix, address and version from Config. The token
 * from getKandyQueryKey is always the first query parameter. Per-call actions add the call id as a
 * second query parameter, while new calls and joins post to the shared calls path.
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

public class KandyRequestAdapter extends RequestAdapter {

    /**
     * Ends with a slash, so the path pieces appended after the base (KANDY_CALLS,
     * KANDY_CALL_DISPOSITION) start without one.
     */
    private static final String KANDY_REST_SERVICE_BASE = "/users/gateway/";
    private static final String KANDY_CALLS = "calls";
    /**
     * Opens the query string; KANDY_SESSION_ID begins with an ampersand, so it must come after
     * this in every URL.
     */
    private static final String KANDY_QUERY_KEY = "?key=";
    private static final String KANDY_CALL = "/call";
    private static final String KANDY_SESSION_ID = "&session_id=";
    private static final String KANDY_CALL_DISPOSITION = "calldisposition";



    @Override
    public void sendOutGoingCallRequest(OutgoingCall outgoingCall, String sdp,
                                        Map<String, String> customParameters, RestResponseHandler restResponseHandler) {
        // Posts to base + "calls?key=" + token with no session id. The protected overload is
        // chosen because the first argument is the URL string.
        sendOutGoingCallRequest(getBaseRequestUrl() + KANDY_CALLS +
                        getKandyQueryKey(),
                outgoingCall, sdp, customParameters, restResponseHandler);

    }

    @Override
    public void sendJoinCallRequest(JoinCall joinCall, String sdp,
                                    RestResponseHandler restResponseHandler) {
        // Join uses the same URL as an outgoing call; only the body's type field, "join" rather
        // than "callStart", tells the two apart.
        sendJoinCallRequest(getBaseRequestUrl() + KANDY_CALLS +
                        getKandyQueryKey(),
                joinCall, sdp, restResponseHandler);
    }

    @Override
    public void sendAcceptCallRequest(IncomingCall incomingCall, String sdp,
                                      RestResponseHandler restResponseHandler) {
        // Example: with token T and call id 7 this builds base + "calls/call?key=T&session_id=7".
        // The key must come before the session id because only the first parameter may begin with
        // "?".
        sendAcceptCallRequest(getBaseRequestUrl() + KANDY_CALLS +
                        KANDY_CALL + getKandyQueryKey()
                        + KANDY_SESSION_ID
                        + incomingCall.getCallId(),
                incomingCall, sdp, restResponseHandler);

    }

    @Override
    public void sendRejectCallRequest(IncomingCall incomingCall, RestResponseHandler restResponseHandler) {
        // Reject puts no call id in the URL; the inherited builder places it in the body's
        // sessionData field instead.
        sendRejectCallRequest(getBaseRequestUrl() + KANDY_CALL_DISPOSITION
                        + getKandyQueryKey(),
                incomingCall, restResponseHandler);

    }

    @Override
    public void sendEndCallRequest(Call call, RestResponseHandler restResponseHandler) {
        // Same URL form as accept; the base builder sends it as a DELETE with no body.
        sendEndCallRequest(getBaseRequestUrl() + KANDY_CALLS +
                        KANDY_CALL
                        + getKandyQueryKey()
                        + KANDY_SESSION_ID + call.getCallId(),
                restResponseHandler);
    }

    @Override
    public void sendStartCallUpdateRequest(Call call, String sdp,
                                           RestResponseHandler restResponseHandler) {
        // The literal "startCallUpdate" becomes the body's type field;
        // sendRespondCallUpdateRequest reuses the same builder with "respondCallUpdate".
        sendCallUpdateRequest("startCallUpdate", getBaseRequestUrl() + KANDY_CALLS +
                        KANDY_CALL
                        + getKandyQueryKey() + KANDY_SESSION_ID
                        + call.getCallId(),
                sdp, restResponseHandler);
    }

    @Override
    public void sendRejectCallUpdateRequest(Call call, String sdp,
                                            RestResponseHandler restResponseHandler) {
        // Shares the per-call URL with the other update calls; the base builder, not a type
        // argument, adds the fixed status code that sets this body apart.
        sendRejectCallUpdateRequest(getBaseRequestUrl() + KANDY_CALLS +
                        KANDY_CALL + getKandyQueryKey()
                        + KANDY_SESSION_ID + call.getCallId(),
                sdp, restResponseHandler);

    }

    @Override
    public void sendRespondCallUpdateRequest(Call call, String sdp,
                                             RestResponseHandler restResponseHandler) {
        sendCallUpdateRequest("respondCallUpdate",
                getBaseRequestUrl() + KANDY_CALLS +
                        KANDY_CALL + getKandyQueryKey() +
                        KANDY_SESSION_ID + call.getCallId(), sdp, restResponseHandler);

    }

    @Override
    public void sendTransferRequest(Call call, String callee, RestResponseHandler restResponseHandler) {
        // callee is passed as given; the base builder adds the "sip:" prefix.
        sendTransferRequest(getBaseRequestUrl() + KANDY_CALLS +
                KANDY_CALL+ getKandyQueryKey() +
                KANDY_SESSION_ID+call.getCallId(),
                callee, restResponseHandler);
    }

    @Override
    public void sendAuditCallRequest(Call call, RestResponseHandler restResponseHandler) {
        // The audit body holds only a type field; if building or sending throws a MobileException,
        // its error code is kept.
        sendAuditCallRequest(getBaseRequestUrl() + KANDY_CALLS +
                        KANDY_CALL +
                        getKandyQueryKey() +
                        KANDY_SESSION_ID +
                        call.getCallId(),
                restResponseHandler);
    }

    /**
     * No request is built and restResponseHandler is not called.
     */
    @Override
    public void sendAnonymCallRequest(AnonymousCall call, String sdp,
                                      RestResponseHandler restResponseHandler) {
        //anonymous mode isn't available for Kandy
    }

    /**
     * @see com.ixroto.mobile.impl.services.call.adapters.RequestAdapter#getBaseRequestUrl()
     */
    @Override
    protected String getBaseRequestUrl() {
        // Example: with prefix P, address A and version V this gives P + A + "/" + V +
        // "/users/gateway/". It is rebuilt on every call, so changes to Config apply to the next
        // request.
        String restUrl = Config.getUrlPrefix() + Config.restServerIp
                + "/" + Config.kandyVersion + KANDY_REST_SERVICE_BASE;
        return restUrl;
    }

    private String getKandyQueryKey() {
        // Reads Config.kandyToken on each call rather than caching it, so a replaced token is used
        // by the next request.
        String kandyQueryKey = KANDY_QUERY_KEY
                + Config.kandyToken;
        return kandyQueryKey;
    }

}
