/*
 * Batches ICE candidate JSON objects for one call and sends them to the server in a single update
 * request. addCandidate pushes onto pendingCandidates and, through scheduleSend, restarts a 100 ms
 * timer on an Android Handler, so candidates that arrive close together leave in one request once
 * the timer fires. The send task drains the stack, picks a response handler by login type, and on
 * failure pushes the batch back. A later addCandidate, or an internetConnectionEvent from the
 * registration topic, then resends it. stop unsubscribes that receiver.
 */
package com.ixroto.mobile.impl.services.call;

import android.os.Handler;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.NotificationEngine;
import com.ixroto.mobile.TopicMapper;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Helpers;

import java.util.ArrayList;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *Class to send Ice Candidates to server
 */
final class IceCandidateSender {
	/**
	 * Shared by addCandidate, the send task and both onFail handlers; popping yields the newest
	 * candidate first.
	 */
	Stack<JSONObject> pendingCandidates = new Stack<JSONObject>();
	private String callId;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this sender, so
	 * sendUpdateTask runs on that thread.
	 */
	private Handler handler = new Handler();

	private Runnable sendUpdateTask = new Runnable() {
		@Override
		public void run() {
			// With no call id nothing is sent and the candidates stay queued; setCallId does not
			// schedule a send, so they wait for the next addCandidate or connection event.
			if (callId != null) {
				final ArrayList<JSONObject> candidateToSend = new ArrayList<JSONObject>();
				// Draining into a local list gives each request its own batch, which the response
				// handler captures for logging and for re-queueing. Example: pushes A, B, C give
				// the list [C, B, A].
				while (!pendingCandidates.empty()) {
					candidateToSend.add(pendingCandidates.pop());
				}
				if (!candidateToSend.isEmpty()) {
					LogManager.log(Constants.LogLevel.INFO, "ICESender", "Sending update ice candidate request to server");
					RestResponseHandler handler;
					// Both branches behave alike; only the first constructor argument differs,
					// callMeResponse for anonymous logins and callControlResponse otherwise.
					if(Config.loginType==Constants.LoginType.ANONYMOUS){
						handler = new RestResponseHandler("callMeResponse", "UpdateIceCandidateResponse") {
							@Override
							public void onFinish(RestResponse response) {
								LogManager.log(Constants.LogLevel.INFO, "ICESender",
										"Ice candidates sent succesfully to server. Candidates:"
												+ candidateToSend);
							}

							@Override
							public void onFail(final MobileError e) {
								LogManager.log(Constants.LogLevel.ERROR, "ICESender",
										"Could not send ICE Candidates successfully" + " - Error desc"
												+ e.getErrorMessage() + ", Code:" + e.getErrorCode());

								try {
									NotificationEngine.getInstance().publishMessage(
											TopicMapper.getInstance().getTopicNameForEventType(
													"internalError"),
											new NotificationData(Helpers.createInternalErrorJson("ICECandidateUpdateRequest", e)));
								} catch (JSONException e1) {
									LogManager.log(Constants.LogLevel.ERROR, "ICESender",
											"JSON creation failed for Internal Error, reason" + e1.getLocalizedMessage());
								}
								// No new send is scheduled here, so the retry waits for
								// addCandidate or an internetConnectionEvent. Pushing [C, B, A]
								// back in list order makes the next drain yield [A, B, C].
								for(JSONObject candidate : candidateToSend) {
									pendingCandidates.push(candidate);
								}
							}
						};
					}
					else{
						handler = new RestResponseHandler("callControlResponse", "UpdateIceCandidateResponse") {
							@Override
							public void onFinish(RestResponse response) {
								LogManager.log(Constants.LogLevel.INFO, "ICESender",
										"Ice candidates sent succesfully to server. Candidates:"
												+ candidateToSend);
							}
		
							@Override
							public void onFail(final MobileError e) {
								LogManager.log(Constants.LogLevel.ERROR, "ICESender",
										"Could not send ICE Candidates successfully" + " - Error desc"
												+ e.getErrorMessage() + ", Code:" + e.getErrorCode());
		
								try {
									NotificationEngine.getInstance().publishMessage(
											TopicMapper.getInstance().getTopicNameForEventType(
													"internalError"),
											new NotificationData(Helpers.createInternalErrorJson("ICECandidateUpdateRequest", e)));
								} catch (JSONException e1) {
									LogManager.log(Constants.LogLevel.ERROR, "ICESender",
											"JSON creation failed for Internal Error, reason" + e1.getLocalizedMessage());
								}
								for(JSONObject candidate : candidateToSend) {
									pendingCandidates.push(candidate);
								}
							}
						};
					}

					
					RequestAdapterFactory.createRequestAdapter().sendICECandidateUpdateRequest(callId,
							candidateToSend, handler);
				}
			}
		}
	};

	private RegistrationReceiver registrationReceiver;

	/**
	 * Constructor
	 * @param id
	 */
	protected IceCandidateSender(String id) {
		callId = id;
		if (registrationReceiver == null) {
			registrationReceiver = new RegistrationReceiver("registration");
			registrationReceiver.subscribe();
		}
	}

	/**
	 * Add candidate JSONObject to stack
	 * @param obj
	 */
	final protected void addCandidate(JSONObject obj) {
		pendingCandidates.push(obj);
		scheduleSend();
	}

	/**
	 * Schedule send using handler
	 */
	final protected void scheduleSend() {
		// Removing the pending post first makes each call restart the 100 ms delay: three
		// candidates added 30 ms apart produce one send about 100 ms after the third.
		handler.removeCallbacks(sendUpdateTask);
		handler.postDelayed(sendUpdateTask, 100);
	}

	/**
	 * Sets callId
	 * @param id
	 */
	final protected void setCallId(String id) {
		callId = id;
	}

	/**
	 * Removes registration receiver
	 */
	final protected void stop() {
		// Only the receiver is dropped; a send already posted to the handler still runs.
		if (registrationReceiver != null) {
			registrationReceiver.unsubscribe();
		}
		registrationReceiver = null;

	}

	private final class RegistrationReceiver extends MessageReceiver {

		public RegistrationReceiver(String mapperName) {
			super(mapperName);
		}

		@Override
		public void handleNotification(NotificationData notification) {

			String eventType = notification.getDataString("eventType");
			LogManager.log(Constants.LogLevel.INFO, "ICESender", "Notification Event Type is " + eventType);
			// Any other event type is only logged.
			if ("internetConnectionEvent".equals(eventType)) {
				scheduleSend();
			}

		}

	}
}
