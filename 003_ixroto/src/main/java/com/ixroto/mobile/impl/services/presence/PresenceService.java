/*
 * Sends presence requests for the configured user and reports the outcomes to a single
 * PresenceApplicationListener. Each public operation queues its work as a Runnable on the shared
 * PresenceServiceThreadDispatcher, and results go back through dispatchCallback. Status changes
 * and retrievals are REST POSTs, and ServiceRestResponseHandler routes each reply by its mode.
 * Starting and stopping a watch are broadcast as JSON messages through the notification engine
 * instead. Incoming state changes arrive through the Presence_MessageReceiver that the constructor
 * subscribes. The startWatch, stopWatch and retrieveFailed callbacks call the listener without a
 * null check, so the listener must be set before those paths run.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenceService implements PresenceServiceInterface {

	/**
	 * Used for class identification in logging
	 */
	private static final String TAG = "PresenceService";

	/**
	 * Presence states REST enum values
	 */

	private static final String unknownActivityString = "unknown";
	private static final String awayActivityString = "away";
	private static final String lunchActivityString = "lunch";
	private static final String busyActivityString = "busy";
	private static final String vacationActivityString = "vacation";
	/**
	 * open is compared against the status field; the other strings are compared against the
	 * activity field.
	 */
	private static final String openActivityString = "open";

	/**
	 * The message receiver also reads this field, through getPresenceApplicationListener, each
	 * time a notification arrives.
	 */
	private PresenceApplicationListener presenceApplicationListener;

	private static PresenceService instance = null;

	/**
	 * Built by the field initializer before the constructor body runs, which then subscribes it to
	 * its topic.
	 */
	private Presence_MessageReceiver presenceMessageReceiver = new Presence_MessageReceiver(
			"spidr_presence");

	private PresenceServiceThreadDispatcher threadDispatcher;

	/**
	 * Private, so getInstance is the only way to build the service; notifications start flowing
	 * from the first getInstance call.
	 */
	private PresenceService() {
		presenceMessageReceiver.subscribe();
		threadDispatcher = PresenceServiceThreadDispatcher.getInstance();
	}

	/**
	 * Creates the service on the first call and returns that same object on every later call.
	 */
	public static PresenceService getInstance() {
		if (instance == null) {
			instance = new PresenceService();
			LogManager.log(Constants.LogLevel.INFO, TAG, "service is initialized");
		}
		return instance;
	}
	
	@Override
	public void setPresenceApplicationListener(
			PresenceApplicationListener presenceApplicationListener) {

		this.presenceApplicationListener = presenceApplicationListener;
	}

	/**
	 * Returns at once while the POST runs on the dispatcher. The URL is built when the task runs,
	 * so it uses Config.userName at that moment; for a user named user1 it ends in
	 * /rest/version/1/user/user1/presence/.
	 */
	@Override
	public void changePresenceStatus(final Constants.PresenceStates presenceState, final String note) throws MobileException {

		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {

				String url = Config.getUrlPrefix()
						+ Config.getBaseUrl()
						+ "/rest/version/1/user/"
						+ Config.userName
						+ "/presence/";

				RestResponseHandler responseHandler = new ServiceRestResponseHandler(
						RESPONSE_MODE.update);
				
				// The note replaces whatever note the state constant already carries.
				presenceState.setNote(note);

				// Errors from building the body or sending the request are only logged; the
				// listener gets no callback for updates.
				try {

					RestPostRequest postRequest = new RestPostRequest(
							createJsonObject(presenceState), url);
					getRestManager().execute(postRequest, responseHandler);

				} catch (Exception e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG,
							"Failed to change presence. " + e.getMessage());
				}
			}
		});

	}

	/**
	 * Makes no REST call. It broadcasts a message of the form
	 * {notificationMessage:{eventType:renewalServiceBinder, eventData:startPresence,
	 * eventDataList:[contacts]}}, and an empty list is still sent as an empty array.
	 */
	@Override
	public void startWatch(final List<String> contactList) {

		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {

				JSONObject params = new JSONObject();
				JSONObject data = new JSONObject();

				try {
					data.put("eventType", "renewalServiceBinder");

					data.put("eventData", "startPresence");

					data.put("eventDataList", new JSONArray());

					for (String contact : contactList) {
						// Each contact is appended to the array already stored under
						// eventDataList, which is fetched back by key.
						data.getJSONArray("eventDataList").put(contact);
					}

					params.put("notificationMessage", data);
					NotificationEngine.notificationServiceBinder
							.sendBroadCastMessage(params.toString());

				} catch (final JSONException e1) {

					// A JSON build error is reported as startWatchFailed with code 10 and the
					// original list.
					threadDispatcher.dispatchCallback(new Runnable() {

						@Override
						public void run() {

							presenceApplicationListener.startWatchFailed(
									new MobileError(10,
											e1.getMessage()), contactList);
						}
					});
				}
			}
		});
	}

	/**
	 * Mirrors startWatch with eventData stopPresence: same message shape and the same code 10
	 * failure path.
	 */
	@Override
	public void stopWatch(final List<String> contactList) {

		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {

				JSONObject params = new JSONObject();
				JSONObject data = new JSONObject();

				try {
					data.put("eventType", "renewalServiceBinder");

					data.put("eventData", "stopPresence");

					data.put("eventDataList", new JSONArray());

					for (String contact : contactList) {
						data.getJSONArray("eventDataList").put(contact);
					}

					params.put("notificationMessage", data);
					NotificationEngine.notificationServiceBinder
							.sendBroadCastMessage(params.toString());

				} catch (final JSONException e1) {

					threadDispatcher.dispatchCallback(new Runnable() {

						@Override
						public void run() {
							presenceApplicationListener.stopWatchFailed(
									new MobileError(10,
											e1.getMessage()), contactList);
						}
					});
				}
			}
		});
	}

	/**
	 * Single-contact retrieval shares the list path through a one-element list.
	 */
	@Override
	public void retrievePresence(String contact) {

		List<String> contactList = new ArrayList<String>();
		contactList.add(contact);

		retrievePresence(contactList);

	}

	/**
	 * Posts a presenceWatcher request with action get. retrieveSucceeded carries no presence data;
	 * per-contact states reach the listener only through onPresenceStateChanged in the message
	 * receiver.
	 */
	@Override
	public void retrievePresence(final List<String> contactList) {

		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {

				RestResponseHandler responseHandler = new ServiceRestResponseHandler(
						RESPONSE_MODE.retrieve);

				RestPostRequest postRequest = getRestPostRequestForPresence(
						contactList, "get");

				// A null request means the JSON body could not be built; then nothing is sent and
				// no callback fires.
				if (postRequest != null) {
					try {

						getRestManager().execute(postRequest, responseHandler);
					} catch (Exception e) {

						// Checked here because retrieveFailed calls the listener directly.
						if (presenceApplicationListener == null) {
							LogManager
									.log(Constants.LogLevel.ERROR,
											TAG,
											"Presence application Listener is null",
											new NullPointerException());
							return;
						}

						PresenceService.this
								.retrieveFailed(new MobileError(
										4,
										"Retrieve presence failed :: "
												+ e.getMessage()));
					}
				}

			}
		});
	}

	/**
	 * Splits on status first. open chooses ACTIVE, AWAY, OUT_TO_LUNCH or BE_RIGHT_BACK, and any
	 * other status, null included, chooses OFFLINE, BUSY, ON_VACATION or UNAVAILABLE_NOTE. Only
	 * the two fallback states receive the note, and the method never returns null. Example: status
	 * open with activity busy falls through to BE_RIGHT_BACK, because busy is only tested in the
	 * non-open branch.
	 */
	protected Constants.PresenceStates getStateByActivityAndStatusAndNote(
			String activity, String status, String note) {

		Constants.PresenceStates state = null;

		if (openActivityString.equals(status)) {

			if (unknownActivityString.equals(activity)) {
				state = Constants.PresenceStates.ACTIVE;
			} else if (awayActivityString.equals(activity)) {
				state = Constants.PresenceStates.AWAY;
			} else if (lunchActivityString.equals(activity)) {
				state = Constants.PresenceStates.OUT_TO_LUNCH;
			} else {
				state = Constants.PresenceStates.BE_RIGHT_BACK;
				state.setNote(note);
			}
		} else {

			if (unknownActivityString.equals(activity)) {
				state = Constants.PresenceStates.OFFLINE;
			} else if (busyActivityString.equals(activity)) {
				state = Constants.PresenceStates.BUSY;
			} else if (vacationActivityString.equals(activity)) {
				state = Constants.PresenceStates.ON_VACATION;
			} else {
				state = Constants.PresenceStates.UNAVAILABLE_NOTE;
				state.setNote(note);
			}
		}

		return state;
	}

	/**
	 * Builds {presenceWatcherRequest:{action, userList:[...]}} with the presenceWatcher URL for
	 * the current user. It returns null instead of throwing when the JSON cannot be built, so
	 * callers must check for null.
	 */
	protected RestPostRequest getRestPostRequestForPresence(
			List<String> contactList, String action) {

		JSONObject params = new JSONObject();
		JSONObject presenceWatcherRequest = new JSONObject();

		JSONArray userList = new JSONArray();

		for (String contact : contactList) {
			userList.put(contact);
		}

		try {
			presenceWatcherRequest.put("action", action);
			presenceWatcherRequest.put("userList", userList);

			params.put("presenceWatcherRequest", presenceWatcherRequest);

		} catch (JSONException e) {
			return null;
		}

		String url = Config.getUrlPrefix() + Config.getBaseUrl()
				+ "/rest/version/1/user/" + Config.userName + "/presenceWatcher";

		return new RestPostRequest(params, url);
	}

	/**
	 * Creates the json object for the rest API
	 * 
	 * @return the presence request body
	 * @throws JSONException if the body can not be built
	 */
	private JSONObject createJsonObject(Constants.PresenceStates state) throws JSONException {
		JSONObject params = new JSONObject();
		JSONObject presenceRequestParams = new JSONObject();
		presenceRequestParams.put("status", state.getStatus());
		presenceRequestParams.put("activity", state.getActivity());
		// The note key is left out when the note is null, so the body then holds only status and
		// activity.
		if(state.getNote() != null) {
			presenceRequestParams.put("note", state.getNote());
		}

		params.put("presenceRequest", presenceRequestParams);

		return params;
	}

	/**
	 * Rest manager singleton instance
	 */
	public RestManager getRestManager() {

		return RestManager.getInstance();
	}

	protected PresenceApplicationListener getPresenceApplicationListener() {
		return presenceApplicationListener;
	}

	/**
	 * Chooses which completion logic a ServiceRestResponseHandler runs: changePresenceStatus uses
	 * update, and retrievePresence uses retrieve.
	 */
	public enum RESPONSE_MODE {

		update, retrieve
	};

	/**
	 * The listener field is read when the queued callback runs, not when it is queued.
	 */
	private void retrieveFailed(final MobileError error) {

		threadDispatcher.dispatchCallback(new Runnable() {

			@Override
			public void run() {
				presenceApplicationListener.retrieveFailed(error);
			}
		});

	}

	/**
	 * A non-static inner class, so it can use the service's listener, dispatcher and
	 * retrieveFailed; each request gets its own instance, with its mode fixed at construction.
	 */
	public class ServiceRestResponseHandler implements RestResponseHandler {

		private RESPONSE_MODE mode;

		public ServiceRestResponseHandler(RESPONSE_MODE mode) {
			this.mode = mode;
		}

		@Override
		public void onFinish(RestResponse response) {

			/* Select action depending on mode */
			switch (mode) {
			case retrieve:
				onFinishRetrieve(response);
				break;
			case update:
				onFinishUpdate(response);
				break;
			}

		}

		/**
		 * HTTP 200 alone is not success: presenceWatcherResponse.statusCode in the body must also
		 * be 0. A 200 reply with statusCode 5 gives code 4 with no detail. A non-200 reply appends
		 * the reason phrase, and a body that cannot be parsed appends the JSON error.
		 */
		private void onFinishRetrieve(RestResponse response) {

			if (presenceApplicationListener == null) {
				LogManager.log(Constants.LogLevel.ERROR, TAG,
						"Presence application Listener is null",
						new NullPointerException());
				return;
			}

			if (response.getResponseCode() != 200) {
				retrieveFailed(new MobileError(4,
						"Retrieve presence failed :: "
								+ response.getReasonPhrase()));

				return;
			}

			try {

				JSONObject js = new JSONObject(response.getResponseBody());
				JSONObject presenceWatcherResponseJSON = js
						.getJSONObject("presenceWatcherResponse");

				int presenceWatcherResponseStatusCode = presenceWatcherResponseJSON
						.getInt("statusCode");

				if (presenceWatcherResponseStatusCode == 0) {

					threadDispatcher.dispatchCallback(new Runnable() {

						@Override
						public void run() {

							presenceApplicationListener.retrieveSucceeded();
						}
					});

				} else {
					retrieveFailed(new MobileError(
							4,
							"Retrieve presence failed"));
				}

			} catch (JSONException e) {
				retrieveFailed(new MobileError(4,
						"Retrieve presence failed :: " + e.getMessage()));
			}

		}

		/**
		 * Only a non-200 reply is acted on, and only by logging; a 200 does nothing.
		 */
		private void onFinishUpdate(RestResponse response) {

			if (response.getResponseCode() != 200) {

				LogManager.log(Constants.LogLevel.ERROR, TAG,
						"changePresenceStatus() :: Failed to change presence ::"
								+ response.getReasonPhrase());

				return;
			}
		}

		/**
		 * Failures to get any reply. For retrieve, a MobileException keeps its own error, and
		 * anything else becomes code 7 with its localized message. For update, the failure is only
		 * logged.
		 */
		@Override
		public void onException(Exception exception) {

			switch (mode) {
			case retrieve:

				if (exception instanceof MobileException) {

					retrieveFailed(new MobileError((MobileException) exception));
				} else {

					retrieveFailed(new MobileError(
							7,
							"Retrieve presence failed : "
									+ exception.getLocalizedMessage()));
				}

				break;
			case update:
				LogManager.log(Constants.LogLevel.ERROR, TAG,
						"changePresenceStatus() :: Failed to change presence ::"
								+ exception.getLocalizedMessage());
				break;
			}

		}

	}

}
