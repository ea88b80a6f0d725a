/*
 * Supplies RequestAdapter with URLs for a REST API whose paths hang off a per-user base.
 * getBaseRequestUrl picks an anonymous or a user path from Config.loginType and appends
 * Config.userName. Each action then adds its own path and calls the inherited builder of the same
 * name, which makes and sends the JSON request. New calls and joins go to callControl, per-call
 * actions to callControl/callSessions/<call id>, rejections to calldisposition and anonymous calls
 * to callMe.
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

public class SPiDRRequestAdapter extends RequestAdapter {

    private static String TAG = "SPiDRRequestAdapter";
    /**
     * Both bases end with a slash so the user name follows directly. Nothing follows the user
     * name, so every action path added later starts with "/".
     */
    private static final String REST_SERVICE_BASE = "/rest/version/1/user/";
    private static final String REST_SERVICE_BASE_ANONYMOUS =
            "/rest/version/1/anonymous/";

    @Override
    public void sendOutGoingCallRequest(OutgoingCall outgoingCall, String sdp,
                                        Map<String, String> customParameters, RestResponseHandler restResponseHandler) {
        // Same URL as sendJoinCallRequest; the body's type field, callStart or join, tells them
        // apart.
        sendOutGoingCallRequest(getBaseRequestUrl() + "/callControl",
                outgoingCall, sdp, customParameters, restResponseHandler);
    }

    @Override
    public void sendJoinCallRequest(JoinCall joinCall, String sdp,
                                    RestResponseHandler restResponseHandler) {
        sendJoinCallRequest(getBaseRequestUrl() + "/callControl",
                joinCall, sdp, restResponseHandler);
    }


    @Override
    public void sendAcceptCallRequest(IncomingCall incomingCall, String sdp,
                                      RestResponseHandler restResponseHandler) {
        // Example: for user u and call id 7 outside anonymous login this builds prefix + base URL
        // + "/rest/version/1/user/u/callControl/callSessions/7", and the body goes out as a PUT.
        sendAcceptCallRequest(getBaseRequestUrl()
                        + "/callControl"
                        + "/callSessions/"
                        + incomingCall.getCallId(),
                incomingCall, sdp,
                restResponseHandler);
    }

    @Override
    public void sendRejectCallRequest(IncomingCall incomingCall, RestResponseHandler restResponseHandler) {
        // No call id in the URL; the inherited builder puts it in the body's sessionData field.
        sendRejectCallRequest(getBaseRequestUrl() + "/calldisposition",
                incomingCall, restResponseHandler);
    }

    @Override
    public void sendEndCallRequest(Call call, RestResponseHandler restResponseHandler) {
        // Same URL as accept, sent as a DELETE with no body.
        sendEndCallRequest(getBaseRequestUrl()
                        + "/callControl"
                        + "/callSessions/"
                        + call.getCallId(),
                restResponseHandler);

    }

    @Override
    public void sendStartCallUpdateRequest(Call call, String sdp,
                                           RestResponseHandler restResponseHandler) {
        // "startCallUpdate" here and "respondCallUpdate" in sendRespondCallUpdateRequest become
        // the body's type; both reuse the call's callSessions URL.
        sendCallUpdateRequest("startCallUpdate", getBaseRequestUrl()
                        + "/callControl"
                        + "/callSessions/"
                        + call.getCallId(),
                sdp, restResponseHandler);
    }

    @Override
    public void sendRejectCallUpdateRequest(Call call, String sdp,
                                            RestResponseHandler restResponseHandler) {
        // The base builder adds the fixed statusCode that sets this apart from an ordinary
        // respondCallUpdate body.
        sendRejectCallUpdateRequest(getBaseRequestUrl()
                        + "/callControl"
                        + "/callSessions/"
                        + call.getCallId(), sdp,
                restResponseHandler);
    }

    @Override
    public void sendRespondCallUpdateRequest(Call call, String sdp,
                                             RestResponseHandler restResponseHandler) {
        sendCallUpdateRequest("respondCallUpdate", getBaseRequestUrl()
                        + "/callControl"
                        + "/callSessions/"
                        + call.getCallId(),
                sdp, restResponseHandler);

    }

    @Override
    public void sendTransferRequest(Call call, String callee, RestResponseHandler restResponseHandler) {
        // callee is passed as given; the base builder prefixes it with "sip:" and PUTs it to this
        // call's session URL.
        sendTransferRequest(getBaseRequestUrl()
                        + "/callControl"
                        + "/callSessions/"
                        + call.getCallId(),
                callee, restResponseHandler);

    }

    @Override
    public void sendAuditCallRequest(Call call, RestResponseHandler restResponseHandler) {
        sendAuditCallRequest(getBaseRequestUrl()
                        + "/callControl"
                        + "/callSessions/"
                        + call.getCallId(),
                restResponseHandler);
    }

    @Override
    public void sendAnonymCallRequest(AnonymousCall call, String sdp,
                                      RestResponseHandler restResponseHandler) {
        // Unlike the other actions, this one does not go through callControl. With an anonymous
        // login the base uses the anonymous path, giving ".../anonymous/<user name>/callMe".
        sendAnonymCallRequest(getBaseRequestUrl() +
                        "/callMe", call, sdp,
                restResponseHandler);
    }

    /**
     * @see com.ixroto.mobile.impl.services.call.adapters.RequestAdapter#getBaseRequestUrl()
     */
    @Override
    protected String getBaseRequestUrl() {
        String restUrl;
        // Any login type other than ANONYMOUS, including null, takes the user path.
        if (Constants.LoginType.ANONYMOUS == Config
                .loginType) {
            // Rebuilt on every call from Config, so a change of login type or user name applies to
            // the next request.
            restUrl = Config.getUrlPrefix()
                    + Config
                    .getBaseUrl()
                    + REST_SERVICE_BASE_ANONYMOUS //construct base url for http based
                    // requests
                    + Config.userName;
        } else {
            restUrl = Config.getUrlPrefix()
                    + Config
                    .getBaseUrl()
                    + REST_SERVICE_BASE //construct base url for http based requests
                    + Config.userName;
        }
        return restUrl;
    }

}
