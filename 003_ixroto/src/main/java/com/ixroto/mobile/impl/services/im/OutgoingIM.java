/*
 * Builds an instant message and posts it to the REST instantmessage endpoint for the configured
 * user, then reports the outcome to the IM application listener. send hands the request to the IM
 * dispatcher, and ServiceRestResponseHandler reads the reply. Success needs both the REST reply
 * and the push IMResponse, so the handler either reports success at once or stores the message in
 * IMService's map for IM_MessageReceiver to finish. Every failure path goes through sendFailure,
 * which calls the listener through the dispatcher.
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
 * OutgoingIM is an object that can be populated and then sent.
 *
 */
public class OutgoingIM extends IMEntity implements OutgoingImInterface {

  private static final String TAG = "OutgoingIM";

  private IMServiceThreadDispatcher threadDispatcher;

  /**
   * One handler is created for each send. As an inner class it also uses the enclosing message's
   * dispatcher and listener.
   */
  public class ServiceRestResponseHandler implements RestResponseHandler {

    private OutgoingIM im;

    public ServiceRestResponseHandler(OutgoingIM im) {
      this.im = im;
    }

    @Override
    public void onFinish(RestResponse restResponse) {
      int statusCode = restResponse.getResponseCode();

      // A non-200 code is passed on as the error code with the HTTP reason phrase; for example,
      // 500 becomes MobileError(500, phrase).
      if (statusCode == 200) {

        String messageId = null;
        try {
          // The expected body is an imResponse object with messageId and statusCode. Bad JSON or a
          // missing key ends in the JSONException branch with code 10.
          JSONObject rootJson = new JSONObject(restResponse.getResponseBody());
          JSONObject imResponse = rootJson.getJSONObject("imResponse");
          messageId = imResponse.getString("messageId");

          int jsonStatusCode = imResponse.getInt("statusCode");

          // Success at the server level needs statusCode 0; any other value fails with code 7.
          if (jsonStatusCode == 0 && null != messageId) {
            // If the id is already present, IM_MessageReceiver saw the IMResponse first and left a
            // placeholder, so success is reported now.
            if (IMService.getInstance().isIMinSentMessageList(messageId)) {
              // IM Response is received before the Rest response
              LogManager.log(Constants.LogLevel.INFO, TAG,
                      "send(IMApplicationListener listener) :: Message was sent");
              threadDispatcher.dispatchCallback(new Runnable() {
                @Override
                public void run() {
                  getImApplicationListener().sendSucceeded(im);
                }
              });

            } else {
              // Otherwise the id is recorded and the message stored, so the later IMResponse can
              // find it and report success.
              im.setId(messageId);
              IMService.getInstance().addIMtoList(im);
            }
          } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG,
                    "send(IMApplicationListener listener) :: Message failed to send");
            sendFailure(new MobileError(7, "Invalid response for outgoing IM"));
          }
        } catch (JSONException je) {
          LogManager.log(Constants.LogLevel.ERROR, TAG,
                  "send(IMApplicationListener listener) :: Message failed to send with exception ");
          sendFailure(new MobileError(10,
                  "Response cannot be parsed."));
        }

      } else {
        LogManager.log(Constants.LogLevel.ERROR, TAG,
                "send(IMApplicationListener listener) :: Message failed to send");
        sendFailure(new MobileError(statusCode, restResponse.getReasonPhrase()));
      }
    }

    @Override
    public void onException(Exception exception) {
      // A MobileException keeps its own code; any other exception becomes code 7 with its
      // localized message.
      if (exception instanceof MobileException) {
        sendFailure(new MobileError((MobileException) exception));
      } else {
        sendFailure(new MobileError(7, exception.getLocalizedMessage()));
      }
    }
  }

  /**
   * id for the outgoing IM message
   */
  private String id;

  private final String imCreationError = "Outgoing IM creation error";
  private final String imResponseError = "Invalid response for outgoing IM";

  /**
   * Constructor to create the outgoing IM object
   */
  public OutgoingIM(String toAddress, String message) {
    setToAddress(toAddress);
    setMessage(message);
    threadDispatcher = IMServiceThreadDispatcher.getInstance();
  }

  /**
   * Creates a reply to the given incoming IM, taking its fields
   *
   * @param incomingIM incoming IM object
   * @param message    the reply message
   */
  public OutgoingIM(IncomingIM incomingIM, String message) {
    // The reply swaps the addresses, so the incoming recipient becomes the sender; charset, client
    // type and listener are copied.
    setFromAddress(incomingIM.getToAddress());
    setToAddress(incomingIM.getFromAddress());
    setCharSet(incomingIM.getCharSet());
    setMessage(message);
    setClientType(incomingIM.getClientType());
    setImApplicationListener(incomingIM.getImApplicationListener());
    threadDispatcher = IMServiceThreadDispatcher.getInstance();
  }

  /**
   * This method sends an OutgoingIM instant message
   */
  @Override
  public void send() {
    threadDispatcher.dispatchTask(new Runnable() {
      @Override
      public void run() {
        // The URL is built inside the task from Config, so the values current when the task runs
        // are the ones used.
        String url = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName + "/instantmessage/";
        RestPostRequest restReq = new RestPostRequest(createJSONRequest(),
                url);
        ServiceRestResponseHandler restHandlr = new ServiceRestResponseHandler(OutgoingIM.this);
        try {
          // Exceptions thrown directly by execute are reported as code 4.
          getRestManager().execute(restReq, restHandlr);
        } catch (Exception e) {
          sendFailure(new MobileError(4,
                  e.getMessage()));
          LogManager.log(Constants.LogLevel.ERROR, "OutgoingIM", "Internal Server Error : "
                  + e.getLocalizedMessage());
        }
      }
    });
  }

  public JSONObject createJSONRequest() {
    JSONObject json = new JSONObject();

    JSONObject imRequest = new JSONObject();
    try {
      // This runs first, so an overriding test can force the JSONException branch before any field
      // is written.
      dummyExceptionTester(); // hook for tests to trigger the JSON exception path
      imRequest.put("toUrl", this.getToAddress());
      imRequest.put("type", this.getClientType());
      imRequest.put("message", this.getMessage());
      imRequest.put("charset", this.getCharSet());
      json.put("imRequest", imRequest);
    } catch (JSONException je) {
      // On failure the listener is notified, and the returned object may lack imRequest.
      sendFailure(new MobileError(7,
              imCreationError));
      LogManager.log(Constants.LogLevel.ERROR, "OutgoingIM", "JsonException");
    }
    return json;
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String messageId) {
    this.id = messageId;
  }

  public RestManager getRestManager() {
    return RestManager.getInstance();
  }

  // Tests may override this to trigger the JSON exception block
  public void dummyExceptionTester() throws JSONException {
  }

  /**
   * The callback runs on the dispatcher with whatever listener is set when it runs; the given
   * error is passed through as is.
   */
  public void sendFailure(final MobileError error) {
    threadDispatcher.dispatchCallback(new Runnable() {
      @Override
      public void run() {
        getImApplicationListener().sendFailure(OutgoingIM.this, error);
      }
    });
  }

}
