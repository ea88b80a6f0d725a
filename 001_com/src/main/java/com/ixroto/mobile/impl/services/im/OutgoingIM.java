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
 * An instant message sent through REST. The work runs on the IM dispatcher thread, and results go
 * to the message's listener through dispatchCallback.
 */
public class OutgoingIM extends IMEntity implements OutgoingImInterface {

	private static final String TAG = "OutgoingIM";

	private final String imCreationError = "Outgoing IM creation error";

	private final String imResponseError = "Invalid response for outgoing IM";

	private String id;

	private IMServiceThreadDispatcher threadDispatcher;

	/**
	 * Creates outgoing message.
	 * 
	 * <br>
	 *
	 * @param toAddress
	 *            Destination address.
	 * @param text
	 *            Message text.
	 */
	public OutgoingIM(String toAddress, String text) {
		super();
		setToAddress(toAddress);
		setMessage(text);
		threadDispatcher = IMServiceThreadDispatcher.getInstance();
	}

	/**
	 * Creates reply outgoing message.
	 * 
	 * <br>
	 *
	 * @param incomingMessage
	 *            Incoming IM to reply to.
	 * @param text
	 *            Message text.
	 */
	public OutgoingIM(IncomingIM incomingMessage, String text) {
		super();
		// For a reply, the addresses are swapped: the incoming "to" becomes our "from", and the
		// incoming "from" becomes our "to".
		setFromAddress(incomingMessage.getToAddress());
		setToAddress(incomingMessage.getFromAddress());
		setCharSet(incomingMessage.getCharSet());
		setMessage(text);
		setClientType(incomingMessage.getClientType());
		setImApplicationListener(incomingMessage.getImApplicationListener());
		threadDispatcher = IMServiceThreadDispatcher.getInstance();
	}	


	/**
	 * Sends the Outgoing Instant message. The success or failure of the message is reported
	 * to the application listener. Failure contains an Error object containing error code and message.
	 *
	 */
	@Override
	public void send() {
		// send() returns at once. Building the request and posting it happen on the dispatcher
		// thread.
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
                // The URL is built when the task runs, so Config values are read at send time
                // rather than at creation.
                String sendURL = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" + Config.userName + "/instantmessage/";

                RestPostRequest restPostRequest = new RestPostRequest(createJSONRequest(), sendURL);
				RestResponseHandler handler = new RestResponseHandler("imResponse", "IMSendResponseHandler") {
					@Override
					public void onFinish(RestResponse response) {

						String imId = null;
						try {

							//parsing service response
                            JSONObject jsonObject = new JSONObject(response.getResponseBody()).getJSONObject("imResponse");
							imId = jsonObject.getString("messageId");
							int statusCode = jsonObject.getInt("statusCode");

							// Any non-zero statusCode is reported as a 4007 failure.
							if (statusCode != 0 || imId == null) {//failed
                                LogManager.log(Constants.LogLevel.ERROR, TAG, "send(IMApplicationListener listener) :: Message failed to send");
								sendFailure(new MobileError(4007, imResponseError));
							} else {

								//received status code 0
								IMService im = IMService.getInstance();
								// A messageId not yet in the sent list is only recorded, with no
								// callback. sendSucceeded fires when the list already holds that
								// id.
								boolean IMinSentMessageList = im.isIMinSentMessageList(imId);

                                if(IMinSentMessageList){
                                    LogManager.log(Constants.LogLevel.INFO, TAG, "send(IMApplicationListener listener) :: Message was sent");
									
									// Listener callbacks are always posted through
									// dispatchCallback, never called on the REST thread.
									threadDispatcher.dispatchCallback(new Runnable(){ // run dispatch on GUI thread
										@Override
										public void run() {
											getImApplicationListener().sendSucceeded(OutgoingIM.this);
										}
									});

                                } else {

                                    setId(imId);
                                    im.addIMtoList(OutgoingIM.this);
                                }								
							}

						} catch (JSONException e) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "send(IMApplicationListener listener) :: Message failed to send" +
                                    " with exception " );
							sendFailure(new MobileError(4010, "Response cannot be parsed."));
						}
					}

					@Override
					public void onFail(MobileError error) {
						sendFailure(error);
					}
				};
				try{
					getRestManager().execute(restPostRequest, handler);
				} catch (Exception e) {
					// Exceptions thrown by execute itself are reported as 4004 with the
					// exception's message.
					sendFailure(new MobileError(4004, e.getMessage()));
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Internal Server Error : " + e.getLocalizedMessage());
				}
			}
		});
	}

    /**
     * Creates and returns JSON request object from the outgoing instant message.
     * This request object is used in rest request.
     *
     * @return represents JSON object IM request.
     */
	public JSONObject createJSONRequest() {
		JSONObject IMJsonRequest = new JSONObject();
		JSONObject imRequest = new JSONObject();
		try {
			///used to emulate JSONException
			dummyExceptionTester();
			imRequest.put("toUrl", getToAddress());
			imRequest.put("type", getClientType());
			imRequest.put("message", getMessage());
            imRequest.put("charset",getCharSet());
			IMJsonRequest.put("imRequest", imRequest);
		} catch (JSONException e) {
			// The failure is reported asynchronously, and the method still returns the object
			// built so far.
			sendFailure(new MobileError(4007, imCreationError));
            LogManager.log(Constants.LogLevel.ERROR, TAG, "JsonException");
		}
		return IMJsonRequest;
	}

	//returns unique Id of this OutgoingIM object
	@Override
	public String getId() {
		return id;
	}

	//sets unique Id to this OutgoingIM object
	public void setId(String imID) {
		// Holds the server's messageId. It stays null until a successful response records it.
		this.id = imID;

	}

	//returns RestManager singleton instance
	public RestManager getRestManager(){
		// Kept as an overridable method so a different RestManager can be supplied.
		return RestManager.getInstance();
	}

	//can be overridden to emulate JSONException
	public void dummyExceptionTester() throws JSONException {
	}

	//dispatch error code to GUI thread through ImApplicationClient. 
	public void sendFailure(final MobileError error){
		// The listener is read when the callback runs, not when the failure occurred.
		threadDispatcher.dispatchCallback(new Runnable(){ // run dispatch on GUI thread
			@Override
			public void run() {
				getImApplicationListener().sendFailure(OutgoingIM.this, error);
			}
		});
	}

}
