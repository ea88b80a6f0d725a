/*
 * Builds the JSON bodies and HTTP requests for call control and hands them to RestManager, leaving
 * the URLs to subclasses. Each public abstract action has a protected overload of the same name
 * that takes a ready service URL as its first argument. Subclasses implement the public method by
 * composing a URL from getBaseRequestUrl and calling that overload. Most bodies wrap their fields
 * in a "callControlRequest" object whose "type" names the action. New calls and joins go out as
 * POST, answers and in-call changes as PUT, and ending a call as DELETE. Exceptions thrown while
 * building or submitting reach the handler's onFail as a MobileError.
 */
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

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state; every builder reads what it needs from its arguments, Config or Configuration at
 * the moment it is called.
 */
public abstract class RequestAdapter {

    public abstract void sendOutGoingCallRequest(OutgoingCall outgoingCall, String sdp,
                                                 Map<String, String> customParameters, RestResponseHandler restResponseHandler);

    public abstract void sendJoinCallRequest(JoinCall joinCall, String sdp,
                                             RestResponseHandler restResponseHandler);

    public abstract void sendAcceptCallRequest(IncomingCall incomingCall, String sdp,
                                               RestResponseHandler restResponseHandler);

    public abstract void sendRejectCallRequest(IncomingCall incomingCall,
                                               RestResponseHandler restResponseHandler);

    public abstract void sendEndCallRequest(Call call, RestResponseHandler restResponseHandler);

    public abstract void sendStartCallUpdateRequest(Call call, String sdp,
                                                    RestResponseHandler restResponseHandler);

    public abstract void sendRejectCallUpdateRequest(Call call, String sdp,
                                                     RestResponseHandler restResponseHandler);

    public abstract void sendRespondCallUpdateRequest(Call call, String sdp,
                                                      RestResponseHandler restResponseHandler);

    public abstract void sendTransferRequest(Call call, String callee, RestResponseHandler restResponseHandler);

    public abstract void sendAuditCallRequest(Call call, RestResponseHandler restResponseHandler);

    public abstract void sendAnonymCallRequest(AnonymousCall anonymCall, String sdp, RestResponseHandler responseHandler);


    /**
     * The prefix each public action extends with its own path; the shown implementations rebuild
     * it from Config on every request.
     */
    protected abstract String getBaseRequestUrl();

    /**
     * Top-level key under which most bodies nest their fields; the reject and anonymous-call
     * bodies use other keys.
     */
    private static final String CALL_CONTROL_REQUEST = "callControlRequest";
    private static final String TYPE = "type";
    private static final String TYPE_TRANSFER = "transfer";
    private static final String CALL_CONTROL_REQ_TYPE_CALLSTART = "callStart";
    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String SDP = "sdp";
    private static final String CUSTOM_PARAM_LIST = "customParameters";

    private static final String CALL_CONTROL_REQ_TYPE_CALLANSWER = "callAnswer";

    /**
     * Posts a callStart body. The to field wraps the terminator address in angle brackets, while
     * from depends on which caller detail is set: the originator address first, then the caller
     * name, then neither.
     */
    protected void sendOutGoingCallRequest(String serviceUrl,
                                           OutgoingCall outgoingCall, String sdp, Map<String, String> customParameters,
                                           RestResponseHandler restResponseHandler) {

        String to = "<sip:" + outgoingCall.getTerminatorAddress() + ">";
        String from;

        if (outgoingCall.getOriginatorAddress() != null) {
            // With an originator address, that address becomes the display part and the configured
            // username fills the SIP address, so the shown name and the signed-in account can
            // differ.
            from = outgoingCall.getOriginatorAddress() +
                    "<sip:" + Configuration.getInstance().getUsername() + ">";
        } else if (outgoingCall.getCallerName() != null) {
            // Without an originator, the caller name is placed directly before the fixed anonymous
            // address. Example: caller name "Guest" gives "Guest" followed by that bracketed
            // address. With no name either, only the address is sent.
            from = outgoingCall.getCallerName() + "<sip:anonymous@invalid.net>";
        } else {
            from = "<sip:anonymous@invalid.net>";
        }
        try {
            JSONObject callControlRequest = new JSONObject();

            callControlRequest.put(TYPE,
                    CALL_CONTROL_REQ_TYPE_CALLSTART);
            callControlRequest.put(FROM, from);
            callControlRequest.put(TO, to);

            //construct Custom Parameter List
            if (null != customParameters) {
                // A null map leaves customParameters out of the body entirely, while an empty map
                // sends an empty array. Each entry becomes an object such as
                // {"name":"k","value":"v"}, in the map's own key iteration order.
                JSONArray customParameterList = new JSONArray();
                Iterator<String> parameters = customParameters.keySet().iterator();
                while (parameters.hasNext()) {
                    String paramName = parameters.next();
                    JSONObject jsonParam = new JSONObject();
                    jsonParam.put("name", paramName);
                    jsonParam.put("value", customParameters.get(paramName));
                    customParameterList.put(jsonParam);
                }
                callControlRequest.put(CUSTOM_PARAM_LIST,
                        customParameterList);
            }

            // Under org.json's put rules, a null sdp leaves the key out rather than storing null.
            callControlRequest.put(SDP, sdp);
            // Features are read from Config at send time and listed under "supported" only when
            // the array is non-null and non-empty, so an empty array adds no key.
            String[] supportedFeatures = Config.supportedCallFeatures;
            if (supportedFeatures != null && supportedFeatures.length > 0) {
                JSONArray features = new JSONArray();
                for (String feature : supportedFeatures) {
                    features.put(feature);
                }
                callControlRequest.put("supported", features);
            }

            JSONObject postData = new JSONObject();
            // The body sent is {"callControlRequest":{...}}. The inner object carries type, from,
            // to, the optional customParameters, sdp and the optional supported list.
            postData.put(CALL_CONTROL_REQUEST, callControlRequest);
            RestPostRequest restPostRequest = RestRequestFactory.
                    createRestPostRequest(postData,
                            serviceUrl);

            RestManager.getInstance().execute(restPostRequest,
                    restResponseHandler);
        } catch (Exception e) {
            // Catches JSON errors and any exception thrown while the request is created or
            // submitted, and reports them with code 4006 and the exception's message; the other
            // builders follow the same pattern.
            restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }

    }

    protected void sendJoinCallRequest(String serviceUrl,
                                       JoinCall joinCall, String sdp,
                                       RestResponseHandler restResponseHandler) {

        try {
            JSONObject callRequest = new JSONObject();
            JSONObject callControlRequest = new JSONObject();
            // Stores the values returned by getFirstCall and getSecondCall under firstSessionData
            // and secondSessionData. The body's type is "join", and the request is POSTed to the
            // same URL as a new call in both shown subclasses.
            callControlRequest.put("firstSessionData", joinCall.getFirstCall());
            callControlRequest.put("secondSessionData", joinCall.getSecondCall());
            callControlRequest.put(SDP, sdp);
            callControlRequest.put(TYPE, "join");
            callRequest.put(CALL_CONTROL_REQUEST, callControlRequest);
            RestPostRequest restPostRequest = RestRequestFactory.
                    createRestPostRequest(callRequest,
                            serviceUrl);
            RestManager.getInstance().execute(restPostRequest,
                    restResponseHandler);
        } catch (Exception e) {
            restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }

    }

    protected void sendAcceptCallRequest(String serviceUrl,
                                         IncomingCall incomingCall, String sdp,
                                         RestResponseHandler restResponseHandler) {

        try {
            JSONObject callAnswerRequest = new JSONObject();
            JSONObject callControlRequest = new JSONObject();
            // Accept sends only the local sdp and the callAnswer type, as a PUT; the call is
            // identified by the URL alone.
            callControlRequest.put(SDP, sdp);
            callControlRequest.put(TYPE,
                    CALL_CONTROL_REQ_TYPE_CALLANSWER);
            callAnswerRequest.put(CALL_CONTROL_REQUEST, callControlRequest);
            RestPutRequest restPutRequest = RestRequestFactory.
                    createRestPutRequest(callAnswerRequest,
                            serviceUrl);
            RestManager.getInstance().execute(restPutRequest,
                    restResponseHandler);
        } catch (Exception e) {
            restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }
    }


    protected void sendRejectCallRequest(String serviceUrl,
                                         IncomingCall incomingCall,
                                         RestResponseHandler restResponseHandler) {

        try {

            JSONObject callControlRequest = new JSONObject();
            JSONObject callDispositionRequest = new JSONObject();
            // Unlike the other bodies, this one nests under "callDispositionRequest" and names the
            // call in sessionData. The call id travels in the body because the disposition URLs in
            // both shown subclasses carry none.
            callControlRequest.put("action", "reject");
            callControlRequest.put("sessionData", incomingCall.getCallId());

            callDispositionRequest.put("callDispositionRequest", callControlRequest);

            //Invoke Rest Post Request
            RestPostRequest restPostRequest = RestRequestFactory.
                    createRestPostRequest(callDispositionRequest, serviceUrl);
            RestManager.getInstance().execute(restPostRequest,
                    restResponseHandler);
        } catch (Exception e) {
            restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }

    }

    protected void sendEndCallRequest(String serviceUrl, RestResponseHandler restResponseHandler) {
        try {
            // Ending a call is a DELETE with no body; the URL alone identifies the call.
            RestDeleteRequest restDeleteRequest = RestRequestFactory.
                    createRestDeleteRequest(serviceUrl);
            RestManager.getInstance().execute(restDeleteRequest,
                    restResponseHandler);
        } catch (Exception e) {
            restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    protected void sendCallUpdateRequest(String type, String serviceUrl, String sdp,
                                         RestResponseHandler restResponseHandler) {
        try {

            JSONObject callControlRequest = new JSONObject();
            JSONObject respondCallUpdateRequest = new JSONObject();
            // The subclasses pass "startCallUpdate" or "respondCallUpdate" as type. The body with
            // that type and the sdp is PUT to the call's URL.
            callControlRequest.put(TYPE, type);
            callControlRequest.put(SDP, sdp);

            respondCallUpdateRequest.put(CALL_CONTROL_REQUEST, callControlRequest);
            RestPutRequest restPutRequest = RestRequestFactory.
                    createRestPutRequest(respondCallUpdateRequest,
                            serviceUrl);
            RestManager.getInstance().execute(restPutRequest,
                    restResponseHandler);
        } catch (Exception e) {
            restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }

    }

    protected void sendRejectCallUpdateRequest(String serviceUrl, String sdp,
                                               RestResponseHandler restResponseHandler) {
        try {

            JSONObject callControlRequest = new JSONObject();
            JSONObject sendUdpdateRequest = new JSONObject();
            // Uses the same respondCallUpdate type as sendCallUpdateRequest. The added statusCode,
            // sent as the string "491" rather than a number, is what sets this body apart.
            callControlRequest.put(TYPE, "respondCallUpdate");
            callControlRequest.put("statusCode", String.valueOf(491));
            callControlRequest.put(SDP, sdp);

            sendUdpdateRequest.put(CALL_CONTROL_REQUEST, callControlRequest);
            // The full body, sdp included, is logged at TRACE level before the request is created.
            LogManager.log(Constants.LogLevel.TRACE, "RejectRequest", sendUdpdateRequest.toString());

            //Making Request
            RestPutRequest restPutRequest = RestRequestFactory.
                    createRestPutRequest(sendUdpdateRequest,
                            serviceUrl);
            RestManager.getInstance().execute(restPutRequest,
                    restResponseHandler);
        } catch (Exception e) {
            restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }
    }


    protected void sendReferRequest(String serviceUrl, String callee,
                                    RestResponseHandler restResponseHandler) {
        try {

            // Builds a PUT whose type is "refer". Its from and to fields are bare "sip:" URIs
            // without angle brackets, unlike sendOutGoingCallRequest. The from value comes from
            // Config.userName at call time.
            JSONObject callControlRequest = new JSONObject();
            callControlRequest.put(TYPE,
                    "refer");
            callControlRequest.put(FROM,
                    "sip:" + Config.userName);
            callControlRequest.put(TO,
                    "sip:" + callee);
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put(CALL_CONTROL_REQUEST, callControlRequest);

            RestPutRequest referRequest = RestRequestFactory.createRestPutRequest(jsonRequest, serviceUrl);
            RestManager.getInstance().execute(referRequest,
                    restResponseHandler);
        } catch (Exception e) {
            restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    /**
     * Will send Blind transfer request to the server
     *
     * @param serviceUrl
     * @param callee
     * @param restResponseHandler
     */
    protected void sendTransferRequest(String serviceUrl, String callee,
                                       RestResponseHandler restResponseHandler) {
        try {

            JSONObject callControlRequest = new JSONObject();
            //building callControlRequest
            callControlRequest.put(TYPE,
                    TYPE_TRANSFER);
            // Unlike sendReferRequest, the target goes in a single address field and no from field
            // is sent. callee only gains the "sip:" prefix, so "x" becomes "sip:x".
            callControlRequest.put("address",
                    "sip:" + callee);

            //building requestJson
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put(CALL_CONTROL_REQUEST, callControlRequest);

            //Making Request
            RestPutRequest transferRequest = RestRequestFactory.createRestPutRequest(jsonRequest, serviceUrl);
            RestManager.getInstance().execute(transferRequest,
                    restResponseHandler);


        } catch (Exception e) {
            restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    protected void sendAuditCallRequest(String serviceUrl, RestResponseHandler restResponseHandler) {

        try {
            JSONObject jsonRequest = new JSONObject();
            JSONObject callControlRequest = new JSONObject();
            // The body holds only the type; the call is named by the URL.
            callControlRequest.put(TYPE, "audit");
            jsonRequest.put(CALL_CONTROL_REQUEST, callControlRequest);

            //Making Request
            RestPutRequest auditRequest = RestRequestFactory.createRestPutRequest(jsonRequest, serviceUrl);
            RestManager.getInstance().execute(auditRequest,
                    restResponseHandler);
        } catch (Exception e) {
            // Only this builder keeps the error code of a MobileException; any other exception,
            // like every failure in the other builders, maps to 4006.
            if (e instanceof MobileException) {
                MobileException mEx = (MobileException) e;
                restResponseHandler.onFail(new MobileError(mEx.getErrorCode(), e.getMessage()));
            } else
                restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }
    }

    protected void sendAnonymCallRequest(String serviceUrl, AnonymousCall call, String sdp,
                                         RestResponseHandler restResponseHandler) {

        // Both JSON objects are created before the try; only the puts and the send inside it are
        // covered by the catch.
        JSONObject postData = new JSONObject();
        JSONObject callMeRequest = new JSONObject();
        // to is a bare "sip:" URI, while from appends the fixed anonymous address in angle
        // brackets directly after the caller name.
        String to = "sip:" + call.getTerminatorAddress();
        String from = "<sip:anonymous@invalid.net>";
        try {
            callMeRequest.put(TYPE,
                    CALL_CONTROL_REQ_TYPE_CALLSTART);
            callMeRequest.put(FROM, call.getCallerName() + from);
            callMeRequest.put(TO, to);
            callMeRequest.put(SDP, sdp);
            // The body nests under "callMeRequest" instead of callControlRequest. It adds the
            // notification channel id, which is read from Config when the request is built.
            callMeRequest.put("notifyChannelId",
                    Config.notificationChannelID);
            postData.put("callMeRequest", callMeRequest);
            RestPostRequest restPostRequest = RestRequestFactory.createRestPostRequest(postData, serviceUrl);
            RestManager.getInstance().execute(restPostRequest,
                    restResponseHandler);
        } catch (Exception e) {
            restResponseHandler.onFail(new MobileError(4006, e.getMessage()));
        }

    }
}
