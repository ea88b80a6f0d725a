/*
 * Singleton that changes the user's own presence, asks the server for contacts' presence, and
 * starts or stops watching contacts through the renewal-service binder held in Globals. Creating
 * the instance subscribes a Presence_MessageReceiver to "spidr_presence". That receiver turns
 * watcher notifications into Presence objects using getStateByActivityAndStatusAndNote and this
 * service's listener. Each REST call gets a ServiceRestResponseHandler whose RESPONSE_MODE chooses
 * the retrieve or update path. Only the retrieve path reports to the PresenceApplicationListener;
 * update results are only logged. Set the listener before retrieving or watching; without it,
 * retrieve outcomes are only logged.
 */
package com.ixroto.mobile.implementation.services.presence;

import android.util.Log;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.implementation.utilities.Globals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PresenceService - singleton
 * 
 * Contains presence information needed to handle presence states
 * 
 * Exposes necessary methods that are used to control presence states.
 * 
 */

public class PresenceService implements PresenceServiceInterface {

	private static final String TAG = "PresenceService";

	// Strings for different activities
	private static final String unknownActivityString = "unknown";
	/**
	 * "open" is compared with the status field; the other strings are compared with the activity
	 * field.
	 */
	private static final String awayActivityString = "away";
	private static final String lunchActivityString = "lunch";
	private static final String busyActivityString = "busy";
	private static final String vacationActivityString = "vacation";
	private static final String openActivityString = "open";

	/**
	 * Set by setPresenceApplicationListener and read by the handlers and the message receiver; a
	 * null value makes retrieve results be logged instead of reported.
	 */
	private PresenceApplicationListener presenceApplicationListener;
	private static PresenceService instance = null;
	private Presence_MessageReceiver presenceMessageReceiver = null;

	/**
	 * Subscription starts when the first getInstance call creates the instance.
	 */
	private PresenceService() {
		presenceMessageReceiver = new Presence_MessageReceiver("spidr_presence");
		presenceMessageReceiver.subscribe();
	}

	public static PresenceService getInstance() {
		if (instance == null) {
			instance = new PresenceService();
			LogManager.log(Constants.LogLevel.INFO, TAG, "service is initialized");
		}
		return instance;
	}

	@Override
	public void setPresenceApplicationListener(PresenceApplicationListener presenceApplicationListener) {
		this.presenceApplicationListener = presenceApplicationListener;
	}

	@Override
	public void changePresenceStatus(Constants.PresenceStates newStatus, String note) throws MobileException {
		// Update mode only logs failures reported after the request is sent. Failures while
		// building or executing it are rethrown to the caller as code 7.
		ServiceRestResponseHandler responseHandler = new ServiceRestResponseHandler(RESPONSE_MODE.update);

		// The note is set on the shared state constant on every call, so an earlier note is not
		// carried over. createJsonObject omits a null note.
		newStatus.setNote(note);

		try {
			// A JSONException from createJsonObject also ends in the catch below.
			RestPostRequest restPostRequest = new RestPostRequest(createJsonObject(newStatus), "/presence/");
			getRestManager().execute(restPostRequest, responseHandler);
		} catch (Exception e) {
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Failed to change presence. " + e.getMessage());
			throw new MobileException(7, "Failed to change presence.");
		}
	}

	@Override
	public void startWatch(List<String> namesToWatch) {
		// The current listener is handed to the binder along with the names. With no binder,
		// startWatch logs and stopWatch does nothing.
		if (Globals.generalRenewalServiceBinder != null) {
			Globals.generalRenewalServiceBinder.startWatching(namesToWatch,
					presenceApplicationListener);
		} else {
			Log.i("presenceService", "failed to startwatching over binder");
		}
	}

	@Override
	public void stopWatch(List<String> namesToStopWatch) {
		if (Globals.generalRenewalServiceBinder != null) {

			Globals.generalRenewalServiceBinder.stopWatching(namesToStopWatch,
					presenceApplicationListener);
		}
	}

	@Override
	public void retrievePresence(String singleContact) {
		List<String> contactList = new ArrayList<String>();
		contactList.add(singleContact);
		// Delegates to the list overload with a one-element list.
		retrievePresence(contactList);
	}

	@Override
	public void retrievePresence(List<String> contactList) {
		RestPostRequest restPostRequest;
		ServiceRestResponseHandler responseHandler = new ServiceRestResponseHandler(RESPONSE_MODE.retrieve);
		// Sends action "get". A null request means building the JSON failed, in which case nothing
		// is sent and the listener is not told.
		restPostRequest = getRestPostRequestForPresence(contactList, "get");
		if (restPostRequest != null) {
			try {
				getRestManager().execute(restPostRequest, responseHandler);
			} catch (Exception e) {
				// Exceptions thrown synchronously by execute are reported as code 4 when a
				// listener is set.
				if (presenceApplicationListener == null) {
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Presence application Listener is null",
							new NullPointerException());
				} else {
					presenceApplicationListener.retrieveFailed(new MobileError(4,
							"Retrieve presence failed :: " + e.getMessage()));
				}
			}
		}
	}

	/**
	 * Utility function for mapping two fields of a JSON presence response to a
	 * single presence state
	 * 
	 * @param activityField
	 *            is the activity field of the JSON presence response
	 * @param statusField
	 *            is the status field of the JSON presence response
	 * @param noteField
	 *            is the note field of the JSON presence response. Note can be
	 *            null.
	 * @return is a presence state which is combination of 2 fields in JSON presence
	 *         response + NOTE
	 */
	protected Constants.PresenceStates getStateByActivityAndStatusAndNote(String activityField, String statusField, String noteField) {
		Constants.PresenceStates presence = null;
		// Status "open" with activity "lunch" gives OUT_TO_LUNCH. Any status other than "open",
		// including null, with activity "vacation" gives ON_VACATION. Activities not listed fall
		// back to BE_RIGHT_BACK or UNAVAILABLE_NOTE.
		if (openActivityString.equals(statusField)) {
			if (unknownActivityString.equals(activityField)) {
				presence = Constants.PresenceStates.CONNECTED;
			} else if (awayActivityString.equals(activityField)) {
				presence = Constants.PresenceStates.AWAY;
			} else if (lunchActivityString.equals(activityField)) {
				presence = Constants.PresenceStates.OUT_TO_LUNCH;
			}

			else {
				presence = Constants.PresenceStates.BE_RIGHT_BACK;
				// The note is set only on the two fallback states; the other states are returned
				// without touching their note.
				presence.setNote(noteField);
			}
		} 

		else {
			if (unknownActivityString.equals(activityField)) {
				presence = Constants.PresenceStates.UNAVAILABLE;
			} else if (busyActivityString.equals(activityField)) {
				presence = Constants.PresenceStates.BUSY;
			} else if (vacationActivityString.equals(activityField)) {
				presence = Constants.PresenceStates.ON_VACATION;
			} else {
				presence = Constants.PresenceStates.UNAVAILABLE_NOTE;
				// The note is stored on the shared constant object, not on a per-contact copy.
				presence.setNote(noteField);
			}
		}

		return presence;
	}

	/**
	 * Produces {"presenceWatcherRequest":{"action":action,"userList":[names...]}} for
	 * "/presenceWatcher". For example, names ["c1","c2"] with "get" give userList ["c1","c2"].
	 * Returns null if a JSON put fails.
	 */
	protected RestPostRequest getRestPostRequestForPresence(List<String> namesToWatch, String action) {
		JSONObject jsonObject = new JSONObject();
		JSONObject securityRequest = new JSONObject();
		JSONArray nameArray = new JSONArray();

		for (String name : namesToWatch) {
			nameArray.put(name);
		}
		try {
			securityRequest.put("action", action);
			securityRequest.put("userList", nameArray);
			jsonObject.put("presenceWatcherRequest", securityRequest);
		} catch (JSONException e) {
			return null;
		}

		return new RestPostRequest(jsonObject, "/presenceWatcher");
	}

	/**
	 * Private Helper method to create the JSON object
	 * to be sent to change users presence.
	 * @param newStatus
	 * @return JSONObject 
	 */
	private JSONObject createJsonObject(Constants.PresenceStates newStatus) throws JSONException {
		// Produces {"presenceRequest":{"status","activity","note"}}, leaving out "note" when it is
		// null.
		JSONObject obj = new JSONObject();
		JSONObject subObj = new JSONObject();
		subObj.put("status", newStatus.getStatus());
		subObj.put("activity", newStatus.getActivity());
		if ((newStatus.getNote()) != null) {
			subObj.put("note", newStatus.getNote());
		}
		obj.put("presenceRequest", subObj);
		return obj;
	}

	/**
	 * Class for handling Rest Responses both for retrieve and update.
	 */
	public class ServiceRestResponseHandler implements RestResponseHandler {

		/**
		 * Fixed at construction, so a single handler serves either retrieve or update, never both.
		 */
		private RESPONSE_MODE mode;

		// C'tor
		public ServiceRestResponseHandler(RESPONSE_MODE mode) {
			this.mode = mode;
		}

		@Override
		public void onFinish(RestResponse response) {
			switch (mode) {
			case retrieve:
				onFinishRetrieve(response);
			break;
			case update:
				onFinishUpdate(response);
			break;
			}

		}

		@Override
		public void onException(Exception newException) {
			// Retrieve failures reach the listener, using the MobileException's own details or
			// code 7 for other exceptions. Update failures are only logged.
			switch (mode) {
			case retrieve:
				if (presenceApplicationListener == null) {
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Presence application Listener is null",
							new NullPointerException());
				} else if (newException instanceof MobileException) {
					presenceApplicationListener.retrieveFailed(new MobileError((MobileException) newException));
				} else {
					presenceApplicationListener.retrieveFailed(new MobileError(7, "Retrieve presence failed : "
							+ newException.getLocalizedMessage()));
				}
			break;
			case update:
				LogManager.log(Constants.LogLevel.ERROR, TAG, "changePresenceStatus() :: Failed to change presence ::"
						+ newException.getLocalizedMessage());
			break;
			}
		}

		private void onFinishRetrieve(RestResponse response) {
			JSONObject in;
			// The listener check comes first, so with no listener even a valid response is only
			// logged.
			if (presenceApplicationListener == null) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "Presence application Listener is null",
						new NullPointerException());
			} else if ((response.getResponseCode()) != 200) {
				presenceApplicationListener.retrieveFailed(new MobileError(4,
						"Retrieve presence failed :: " + response.getReasonPhrase()));
			} else {
				try {
					in = (new JSONObject(response.getResponseBody())).getJSONObject("presenceWatcherResponse");
					// retrieveSucceeded carries no states; per-contact states come separately from
					// watcher notifications handled by Presence_MessageReceiver.
					if ((in.getInt("statusCode")) == 0) {
						presenceApplicationListener.retrieveSucceeded();
					} else {
						presenceApplicationListener.retrieveFailed(new MobileError(4,
								"Retrieve presence failed"));
					}
				} catch (JSONException e) {
					presenceApplicationListener.retrieveFailed(new MobileError(4,
							"Retrieve presence failed :: " + e.getMessage()));
				}
			}
		}

		private void onFinishUpdate(RestResponse response) {
			// Only a non-200 status is logged; the body is not parsed and success is silent.
			if (!(response.getResponseCode() == 200)) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, "changePresenceStatus() :: Failed to change presence ::"
						+ response.getReasonPhrase());
			}

		}

	}

	/**
	 * Public accessor so subclasses can supply another RestManager.
	 */
	public RestManager getRestManager() {
		return RestManager.getInstance();
	}

	/**
	 * Read by Presence_MessageReceiver on every notification.
	 */
	protected PresenceApplicationListener getPresenceApplicationListener() {
		return presenceApplicationListener;
	}

	/**
	 * The Enum RESPONSE_MODE - used to tell the Rest Response Lsitener if
	 * response is for retrieve or changePresence
	 */
	public enum RESPONSE_MODE {
		/**
		 * Picks which response path a ServiceRestResponseHandler takes.
		 */
		update, retrieve
	};

}
