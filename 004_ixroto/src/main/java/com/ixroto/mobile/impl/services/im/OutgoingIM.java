/*
 * Builds one outgoing instant message and posts it to the REST endpoint off the caller's thread.
 * send queues a task on the shared IMServiceThreadDispatcher that builds the URL from Config and
 * the body from createJSONRequest, then runs the POST through RestManager with a
 * ServiceRestResponseHandler bound to this message. Failures in building the request, a non-200
 * status, an unparseable body or a transport exception are all reported through sendFailure, which
 * reaches the listener through the dispatcher's callback path. On success the handler either
 * reports completion at once or records the message id with IMService.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class {@code OutgoingIM} implements {@link OutgoingImInterface}. It is responsible for
 * creating and handling outgoing instant messages.
 */
public class OutgoingIM extends IMEntity implements OutgoingImInterface {

    private static final String TAG = "OutgoingIM";
    /**
     * dispatchTask runs the network work and dispatchCallback delivers listener events, both
     * through this one shared instance.
     */
    private IMServiceThreadDispatcher threadDispatcher;
    /**
     * Server-assigned message id. It stays null until the response handler stores it for a message
     * that IMService does not yet list.
     */
    private String id;


    private final String imCreationError = "Outgoing IM creation error";
    private final String imResponseError = "Invalid response for outgoing IM";


    public OutgoingIM(String toAddress, String message) {
        setToAddress(toAddress);
        setMessage(message);
        threadDispatcher = IMServiceThreadDispatcher.getInstance();
    }

    /**
     * Builds a reply: the incoming recipient becomes the sender and the incoming sender the
     * recipient. Charset, client type and listener are carried over, so the reply uses the same
     * settings and reports to the same listener.
     */
    public OutgoingIM(IncomingIM incomingIM, String message) {
        setFromAddress(incomingIM.getToAddress());
        setToAddress(incomingIM.getFromAddress());
        setCharSet(incomingIM.getCharSet());
        setMessage(message);
        setClientType(incomingIM.getClientType());
        setImApplicationListener(incomingIM.getImApplicationListener());
        threadDispatcher = IMServiceThreadDispatcher.getInstance();
    }

    @Override
    public void send() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {

                //EIM creation and sending
                String urlPrefix = Config.getUrlPrefix();
                String url = urlPrefix + Config.getBaseUrl()
                        + "/rest/version/1/user/" + Config.userName
                        + "/instantmessage/";

                JSONObject jsonRequest = createJSONRequest();

                RestPostRequest request = new RestPostRequest(jsonRequest, url);
                ServiceRestResponseHandler handler = new ServiceRestResponseHandler(OutgoingIM.this);

                try {
                    getRestManager().execute(request, handler);
                } catch (Exception e) {
                    // Code 4 marks an exception thrown directly by execute, as distinct from the
                    // handler's onException path.
                    sendFailure(new MobileError(4, e.getMessage()));
                    LogManager.log(Constants.LogLevel.ERROR, TAG,
                            "Internal Server Error : " + e.getLocalizedMessage());
                }

            }
        });


    }

    /**
     * Nests toUrl, type, message and charset under the key imRequest, e.g.
     * {"imRequest":{"toUrl":...,"type":...,"message":...,"charset":...}}.
     */
    public JSONObject createJSONRequest() {
        JSONObject innerRequest = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            dummyExceptionTester(); // lets tests trigger the error path

            innerRequest.put("toUrl", getToAddress());
            innerRequest.put("type", getClientType());
            innerRequest.put("message", getMessage());
            innerRequest.put("charset", getCharSet());
            request.put("imRequest", innerRequest);

        } catch (JSONException exception) {
            sendFailure(new MobileError(7, imCreationError));
            LogManager.log(Constants.LogLevel.ERROR, TAG, "JsonException");
        }
        return request;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RestManager getRestManager(){
        return RestManager.getInstance();
    }

    // does nothing; declared to throw so the JSON error path can be exercised
    public void dummyExceptionTester() throws org.json.JSONException{

    }

    /**
     * Sends the listener call through the dispatcher's callback path, so the listener is reached
     * the same way whichever thread found the failure.
     */
    public void sendFailure(final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                getImApplicationListener().sendFailure(OutgoingIM.this, error);
            }
        });
    }

    public class ServiceRestResponseHandler implements RestResponseHandler {

        private OutgoingIM im;

        public ServiceRestResponseHandler(OutgoingIM im){
            this.im = im;
        }

        @Override
        public void onFinish(RestResponse message) {


            int statusCode = message.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as a failure and
            // carries the HTTP code and reason phrase.
            if(statusCode != 200) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "send(IMApplicationListener listener) :: Message failed to send");
                sendFailure(new MobileError(statusCode, message.getReasonPhrase()));
                return;
            }

            String messageId = null;
            try {
                JSONObject response = new JSONObject(message.getResponseBody()).getJSONObject("imResponse");
                messageId = response.getString("messageId");


                // Success also needs the body's own statusCode to be 0. An HTTP 200 with any other
                // value still fails with code 7.
                if(response.getInt("statusCode") == 0 && messageId != null){
                    // Check if messageId belongs to faster IN message
                    if (IMService.getInstance().isIMinSentMessageList(messageId)) {

                        LogManager.log(Constants.LogLevel.INFO, TAG, "send(IMApplicationListener listener) :: Message was sent");
                        threadDispatcher.dispatchCallback(new Runnable() {
                            @Override
                            public void run() {
                                getImApplicationListener().sendSucceeded(im);
                            }
                        });
                    }
                    // it's not matched, new OIM
                    else{
                        im.setId(messageId);
                        IMService.getInstance().addIMtoList(im);
                    }

                } else {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "send(IMApplicationListener listener) :: Message failed to send");
                    sendFailure(new MobileError(7, imResponseError));
                }
            } catch (JSONException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "send(IMApplicationListener listener) :: Message failed to send with exception ");
                // Code 10 covers a body that is not JSON or that lacks imResponse, messageId or
                // statusCode.
                sendFailure(new MobileError(10, "Response cannot be parsed."));
            }
        }

        @Override
        public void onException(Exception exception) {

            // A MobileException keeps its own error data; any other exception becomes code 7 with
            // its localized message.
            if (exception instanceof MobileException)
                sendFailure(new MobileError((MobileException) exception));
            else
                sendFailure(new MobileError(7, exception.getLocalizedMessage()));

        }


    }
}
