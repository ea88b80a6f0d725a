/*
 * Builds an instant message, either from a target address and body or as a reply to an IncomingIM,
 * and posts it as JSON to the user's instantmessage REST endpoint. The request runs on the IM
 * thread dispatcher, and the listener gets its callbacks through the dispatcher too. On a
 * successful response the server's messageId is matched against IMService's sent list, which
 * IM_MessageReceiver also writes when an IMResponse notification arrives. This lets success be
 * reported whichever of the two arrives first. Every failure path goes through sendFailure.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An OutgoingIM object contains the properties specific to an outgoing im.
 * 
 * 
 */
public class OutgoingIM extends IMEntity implements OutgoingImInterface {

    /**
     * Stays null until a successful send response supplies messageId; it is then the key of this
     * IM in IMService's sent list.
     */
    private String id;
    /**
     * Reported with code 4007 when the JSON body cannot be built.
     */
    private final String imCreationError = "Outgoing IM creation error";
    private final String imResponseError = "Invalid response for outgoing IM";

    private static final String TAG = "OutgoingIM";

    /**
     * Both constructors set this; send uses it for the network task and sendFailure uses it for
     * listener callbacks.
     */
    private IMServiceThreadDispatcher threadDispatcher;

    /**
     * Creates an OutgoingIM object.
     * 
     * @param toUserAddress
     *            Used to identify the proper destination entity for messages.
     * @param message
     *            The body of the IM.
     */
    public OutgoingIM(String toUserAddress, String message) {
        super();
        setToAddress(toUserAddress);
        setMessage(message);
        threadDispatcher = IMServiceThreadDispatcher
                .getInstance();
    }

    /**
     * This constructor is reserved for SDK usage.
     * 
     * @param incomingIM
     *            reference of the IncomingIM
     * @param message
     *            The body of the outgoing message
     */
    public OutgoingIM(IncomingIM incomingIM, String message) {
        super();

        // A reply swaps the incoming addresses: an IM from X to Y produces a reply from Y to X,
        // with the same charset and client type.
        setFromAddress(incomingIM.getToAddress());
        setToAddress(incomingIM.getFromAddress());
        setCharSet(incomingIM.getCharSet());
        setMessage(message);
        setClientType(incomingIM.getClientType());
        // The reply reports success or failure to the listener that IM_MessageReceiver attached to
        // the incoming IM.
        setImApplicationListener(incomingIM.getImApplicationListener());

        threadDispatcher = IMServiceThreadDispatcher
                .getInstance();
    }

    /**
     * Sends the message asynchronously through REST url.
     */
    @Override
    public void send() {
        // send returns at once; the URL, body and request are all built inside the dispatched
        // task.
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {

                final String imRestUrl = Config.getUrlPrefix()
                                                    + Config.getBaseUrl()
                                                    + "/rest/version/1/"
                                                    + "user/"
                                                    + Config.userName
                                                    + "/"
                                                    + "instantmessage/";

                RestPostRequest rpr = new RestPostRequest(createJSONRequest(),
                                                                    imRestUrl);
                RestResponseHandler responseHandler = new RestResponseHandler(
                                                                                    "imResponse",
                                                                                    "IMSendResponseHandler") {

                    @Override
                    public void onFinish(RestResponse response) {
                        try {
                            // The body must be a JSON object with an "imResponse" object; anything
                            // else throws JSONException and is reported as 4010.
                            JSONObject responseBody = new JSONObject(
                                                                            response.getResponseBody())
                                                                            .getJSONObject("imResponse");
                            // If messageId is absent, getString throws JSONException, which leads
                            // to the same 4010 path.
                            String messageID = responseBody
                                                            .getString("messageId");

                            if (responseBody.getInt("statusCode") == 0 && messageID != null) {
                                IMService imService = IMService
                                                                .getInstance();
                                // IM_MessageReceiver stores the id with a null value when the
                                // IMResponse notification arrives before this reply, so finding it
                                // means delivery is already confirmed and success is reported now.
                                if (imService.isIMinSentMessageList(messageID)) {
                                    LogManager.log(Constants.LogLevel.INFO, TAG,
                                                                        "send(IMApplicationListener listener) :: Message was sent");
                                    threadDispatcher.dispatchCallback(new Runnable() {

                                        @Override
                                        public void run() {
                                            getImApplicationListener().sendSucceeded(OutgoingIM.this);
                                        }
                                    });
                                } else {
                                    // The reply came first, so the IM is registered under its id;
                                    // the later IMResponse notification with a matching callid
                                    // then reports sendSucceeded and removes the entry.
                                    setId(messageID);
                                    imService.addIMtoList(OutgoingIM.this);
                                }
                            } else {
                                LogManager.log(Constants.LogLevel.ERROR, TAG,
                                                                    "send(IMApplicationListener listener) :: Message failed to send");
                                // A non-zero statusCode is reported as 4007.
                                sendFailure(new MobileError(4007, imResponseError));
                            }
                        } catch (JSONException e) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG,
                                                                "send(IMApplicationListener listener) :: Message failed to send with exception ");
                            sendFailure(new MobileError(4010, "Response cannot be parsed."));
                        }
                    }

                    @Override
                    public void onFail(MobileError error) {
                        // Transport errors from RestManager reach the listener unchanged.
                        sendFailure(error);
                    }
                };
                // An exception thrown by execute is reported as 4004, with the exception message
                // as its text.
                try {
                    RestManager rm = getRestManager();
                    rm.execute(rpr, responseHandler);
                } catch (Exception e) {
                    sendFailure(new MobileError(4004, e.getMessage()));
                    LogManager
                            .log(Constants.LogLevel.ERROR,
                                                    TAG,                                                  
                                                    new StringBuilder()
                                                                        .append("Internal Server Error : ")
                                                                        .append(e
                                                                                        .getLocalizedMessage())
                                                                        .toString());
                }
            }

        });
    }

    /**
     * Returns a JSONObject of this IM
     * 
     * @return a JSONObject of this IM
     */
    public JSONObject createJSONRequest() {

        // The body has the form {"imRequest":{"toUrl":…,"type":…,"message":…,"charset":…}};
        // org.json drops a key whose value is null, so a null client type omits "type".
        JSONObject rootObject = new JSONObject();
        JSONObject imObject = new JSONObject();
        try {
            // Does nothing in this class; an override that throws JSONException drives the catch
            // block below.
            dummyExceptionTester();
            imObject.put("toUrl", getToAddress());
            imObject.put("type", getClientType());
            imObject.put("message", getMessage());
            imObject.put("charset", getCharSet());
            rootObject.put("imRequest", imObject);
        } catch (JSONException e) {
            // The failure callback is queued, but the method still returns rootObject, which may
            // lack "imRequest".
            sendFailure(new MobileError(4007, imCreationError));
            LogManager.log(Constants.LogLevel.ERROR, TAG, "JsonException");
        }
        return rootObject;
    }

    /**
     * Returns the id of OutgoingIM object.
     * 
     * @return Unique Identification number(id) of the sent message.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Sets the id of OutgoingIM object
     * 
     * @param id
     *            of message sent
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the {@link RestManager}
     */
    public RestManager getRestManager() {
        // send gets its RestManager through this method, so an override changes the manager used
        // by every send.
        return RestManager.getInstance();
    }
    
    /**
     * Used for testing sendFailure
     * @throws JSONException
     */
    public void dummyExceptionTester() throws JSONException {
    }
    
    /**
     * Used for notifying about failure
     * 
     * @param error
     */
    public void sendFailure(final MobileError error) {
        // The listener is read when the callback runs, so it is the one set on this IM at that
        // moment.
        threadDispatcher.dispatchCallback(new Runnable() {
            
            @Override
            public void run() {
                getImApplicationListener().sendFailure(OutgoingIM.this, error);                
            }
        });
    }
}
