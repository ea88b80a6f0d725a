/*
 * Instant message to be sent. send posts a JSON "imRequest" to "/instantmessage/" through
 * RestManager, and the inner handler reports the outcome to the ImApplicationListener. Success
 * needs both an HTTP 200 reply whose statusCode is 0 and an IMResponse notification for the same
 * messageId. The handler and IM_MessageReceiver pair these through IMService's sent-message map,
 * whichever comes first. Errors raised while the request is built, executed or parsed each become
 * a sendFailure call with their own error code.
 */
package com.ixroto.mobile.implementation.services.im;

import com.ixroto.mobile.impl.services.im.IMEntity;

import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OutgoingIM extends IMEntity implements OutgoingImInterface {

	private static final String TAG = "OutgoingIM";
	private final String imCreationError = "Outgoing IM creation error";
	private final String imResponseError = "Invalid response for outgoing IM";
	private String id;

	public OutgoingIM(String toAddress, String message) {
		super();
		setToAddress(toAddress);
		setMessage(message);
	}

	/**
	 * Reply constructor: the incoming message's recipient becomes the sender and its sender
	 * becomes the recipient.
	 */
	public OutgoingIM(IncomingIM in, String message) {
		super();
		this.setFromAddress(in.getToAddress());
		this.setToAddress(in.getFromAddress());
		this.setCharSet(in.getCharSet());
		this.setMessage(message);
		this.setClientType(in.getClientType());
		this.setImApplicationListener(in.getImApplicationListener());
	}

	@Override
	public void send() {

		RestPostRequest post;
		post = new RestPostRequest(createJSONRequest(), "/instantmessage/");
		// The handler captures the listener held at send time.
		ServiceRestResponseHandler serviceResponseHandler = new ServiceRestResponseHandler(getImApplicationListener(), this);
		try {
			getRestManager().execute(post, serviceResponseHandler);
		} catch (Exception e) {
			// Exceptions thrown synchronously by execute are reported with code 4; failures during
			// the request itself arrive through the handler's onException.
			getImApplicationListener().sendFailure(this, new MobileError(4, e.getMessage()));
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Internal Server Error : "+e.getLocalizedMessage());
		}

	}

	/**
	 * Produces {"imRequest":{"toUrl","type","message","charset"}}. On a JSONException it reports
	 * code 7 and returns the outer object without "imRequest".
	 */
	public JSONObject createJSONRequest() {

		JSONObject imMessage= new JSONObject();
		JSONObject retval = new JSONObject();
		try {

			dummyExceptionTester();

			imMessage.put("toUrl", getToAddress());
			imMessage.put("type", getClientType());
			imMessage.put("message", getMessage());
			imMessage.put("charset", getCharSet());
			retval.put("imRequest", imMessage);
		} catch (JSONException e) {
			getImApplicationListener().sendFailure(this,
					new MobileError(7, imCreationError));
			LogManager.log(Constants.LogLevel.ERROR, TAG, "JsonException");
		}

		return retval;

	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * One handler per send, bound to the listener and message it was created with.
	 */
	public class ServiceRestResponseHandler implements RestResponseHandler {

		private ImApplicationListener listener;
		private OutgoingIM im;

		// C'tor
		public ServiceRestResponseHandler(ImApplicationListener listener, OutgoingIM im) {
			this.listener = listener;
			this.im = im;
		}

		@Override
		public void onFinish(RestResponse response) {

			int responseCode = response.getResponseCode();
			// Any HTTP status other than 200 fails with that status code and reason phrase, and
			// the body is not read.
			if (responseCode != 200) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "send(IMApplicationListener listener) :: Message failed to send");
				listener.sendFailure(im, new MobileError(responseCode,response.getReasonPhrase()));
				return;
			}

			
			JSONObject in;
			in = null;
			try {
				in = new JSONObject(response.getResponseBody());
				in = in.getJSONObject("imResponse");
				String messageId = in.getString("messageId");
				// A statusCode of 0 means the server accepted the message. If the IMResponse
				// notification already left a placeholder under this id, success is reported now.
				// Otherwise the id is stored on the message and the message is added to the map to
				// wait for that notification.
				if (((in.getInt("statusCode")) == 0) && (messageId != null)) {
					if (IMService.getInstance().isIMinSentMessageList(messageId)) {
						LogManager.log(Constants.LogLevel.INFO, TAG, "send(IMApplicationListener listener) :: Message was sent");
						listener.sendSucceeded(im);
					} else {
						im.setId(messageId);
						IMService.getInstance().addIMtoList(im);
					}
				} else {
					LogManager.log(Constants.LogLevel.ERROR, TAG, "send(IMApplicationListener listener) :: Message failed to send");
					listener.sendFailure(im,
							new MobileError(7, imResponseError));
				}

			} catch (JSONException e) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "send(IMApplicationListener listener) :: Message failed to send with exception ");
				// A missing "imResponse", "messageId" or "statusCode", or a body that is not JSON,
				// ends here with code 10.
				listener.sendFailure(im, new MobileError(10, "Response cannot be parsed."));
			}
		}

		@Override
		public void onException(Exception newException) {
			// A MobileException keeps its own error details; any other exception becomes code 7
			// with its message.
			if (newException instanceof MobileException) {
				listener.sendFailure(im, new MobileError((MobileException) newException));
			} else {
				listener.sendFailure(im, new MobileError(7,
						newException.getLocalizedMessage()));
			}

		}

	}

	/**
	 * Public accessor so subclasses can supply another RestManager.
	 */
	public RestManager getRestManager()
	{
		return RestManager.getInstance();
	}
	/**
	 * Empty hook called at the start of createJSONRequest; a subclass can override it to run code
	 * there.
	 */
	public void dummyExceptionTester()
	{
		//we can debug/test here
	}
}
