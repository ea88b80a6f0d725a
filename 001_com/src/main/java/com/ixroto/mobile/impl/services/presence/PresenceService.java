/*
 * Manages the user's own presence and watches the presence of other users, on behalf of one shared
 * service object. Each request runs as a task on the presence thread dispatcher. Status changes
 * and presence retrieval are POSTed as JSON through RestManager, while start and stop watch
 * requests are broadcast through the notification engine's service binder. Results reach the
 * application listener through dispatchCallback. Presence_MessageReceiver reads the same listener
 * and uses getStateByActivityAndStatusAndNote to turn incoming status and activity strings into a
 * PresenceStates value.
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

/**
* The PresenceService class is implementation of the PresenceServiceInterface interface
* defined in Mobile API.
* <p>
* By using this Presence Service, users can change their own presence status and watch
* the presence status of their contacts.
*
* @see PresenceServiceInterface
*/
public class PresenceService implements PresenceServiceInterface {

	public enum RESPONSE_MODE {
        update, retrieve
    }

	private static final String TAG = "PresenceService";
    /**
     * Activity values matched in getStateByActivityAndStatusAndNote; the "open" string below is
     * compared against the status, not the activity.
     */
    private static final String unknownActivityString = "unknown";
    private static final String awayActivityString = "away";
    private static final String lunchActivityString = "lunch";
    private static final String busyActivityString = "busy";
    private static final String onThePhoneActivityString = "on-the-phone";
    private static final String vacationActivityString = "vacation";
    private static final String openActivityString = "open";

	private PresenceApplicationListener presenceApplicationListener;
	private static PresenceService instance;
    private Presence_MessageReceiver presenceMessageReceiver;
    private PresenceServiceThreadDispatcher threadDispatcher;


	private PresenceService() {
        // Signing up to notification engine to receive presence messages
        presenceMessageReceiver = new Presence_MessageReceiver("spidr_presence");
        // Subscribing here means incoming presence notifications are handled from the moment the
        // singleton first exists.
        presenceMessageReceiver.subscribe();
        threadDispatcher = PresenceServiceThreadDispatcher.getInstance();
	}

	/**
	 * Returns singleton instance of the Presence Service.
	 * There can be only one instance of this service.
	 *
	 * @return PresenceService instance.
	 *
	 */
	public static PresenceService getInstance(){
        // The first call builds the service and its subscribed receiver; later calls return the
        // same object.
        if(instance == null) {
            instance = new PresenceService();
            LogManager.log(Constants.LogLevel.INFO, TAG, "service is initialized");
        }
		return instance;
	}

	/**
	 * Sets the application listener of the Presence Service.
	 *
	 * @param presenceApplicationListener application listener that is a callback interface
	 *
	 */
	@Override
	public void setPresenceApplicationListener(PresenceApplicationListener presenceApplicationListener) {
		// Callbacks in this class read this field when they run, so a listener replaced after a
		// request was dispatched receives that request's results.
		this.presenceApplicationListener = presenceApplicationListener;
	}

	/**
	* Changes the status, activity and if exists note of the user's presence.
	*
	* @param presenceState new presence state
	* @param note optional message
	*
	*/
	@Override
	public void changePresenceStatus(final Constants.PresenceStates presenceState, final String note) throws MobileException {
        // The caller returns at once. The outcome is never reported to the listener: onFinish
        // ignores the response, and failures are only logged.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
				// Resolves to prefix + base URL + "/rest/version/1/user/<userName>/presence/".
				String presenceUpdatePresenceRestUrl =
						Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" +
								Config.userName + "/presence/";

				RestResponseHandler responseHandler = new RestResponseHandler("presenceResponse", "PresenceResponseHandler") {

					@Override
					public void onFinish(RestResponse response) {

					}

					@Override
					public void onFail(MobileError error) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "changePresenceStatus() :: Failed to change presence ::" + error.getErrorCode() + " - " + error.getErrorMessage());
					}
				};
				// The note is stored on the presenceState object itself, replacing any earlier
				// note on it.
				presenceState.setNote(note);

				try {
					// createJsonObject can throw JSONException; that and any error from execute
					// end in the catch below and are only logged.
					RestPostRequest restPostRequest = new RestPostRequest(createJsonObject(presenceState), presenceUpdatePresenceRestUrl);
					getRestManager().execute(restPostRequest, responseHandler);
				} catch (Exception e) {
                    //catch all exceptions
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Failed to change presence. " + e.getMessage());
				}
			}
		});
	}

	/**
	* Starts presence listener for users defined in the contact list provided as parameter.
	*
	*
	* @param contactList list of watched users.
	*
	*/
	@Override
	public void startWatch(final List<String> contactList) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				JSONObject notificationMessage = new JSONObject();
				JSONObject notificationMessageParams = new JSONObject();

				try {
					// Builds, for contacts ["u1"],
					// {"notificationMessage":{"eventType":"renewalServiceBinder","eventData":"startPresence","eventDataList":[{"eventKey":"u1"}]}}.
					notificationMessageParams.put("eventType","renewalServiceBinder");
					notificationMessageParams.put("eventData","startPresence");
					notificationMessageParams.put("eventDataList",new JSONArray());

					// Each contact is wrapped in an object under "eventKey", unlike stopWatch,
					// which puts bare strings.
					for (String contact : contactList) {
						JSONObject arrayObject = new JSONObject();
						arrayObject.put("eventKey", contact);
						notificationMessageParams.getJSONArray("eventDataList").put(arrayObject);
					}

					notificationMessage.put("notificationMessage", notificationMessageParams);

                    // Success is reported as soon as the broadcast is handed off; a failure
                    // reported later arrives as a "presenceListener" notification with
                    // "startFailed" and is delivered by Presence_MessageReceiver.
                    NotificationEngine.notificationServiceBinder.sendBroadCastMessage(notificationMessage.toString());

					threadDispatcher.dispatchCallback(new Runnable() {
						@Override
						public void run() {
							presenceApplicationListener.startWatchSucceeded(contactList);
						}
					});

				} catch (JSONException e) {

					threadDispatcher.dispatchCallback(new Runnable() {
						@Override
						public void run() {
							presenceApplicationListener.startWatchFailed(new MobileError(4010, e.getMessage()), contactList);
						}
					});
				}
			}
		});

	}

	/**
	* Stops presence listener for users defined in the contact list provided as parameter.
	*
	*
	* @param contactList list of users to stop watching
	*
	*/
	@Override
	public void stopWatch(final List<String> contactList){
		// Unlike startWatch, only a failure to build the message is reported here; there is no
		// success callback.
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				JSONObject notificationMessage = new JSONObject();
				JSONObject notificationMessageParams = new JSONObject();

				try {
					notificationMessageParams.put("eventType", "renewalServiceBinder");
					notificationMessageParams.put("eventData", "stopPresence");
					notificationMessageParams.put("eventDataList", new JSONArray());

					for (String contact : contactList) {
						// Contacts go in as bare strings, e.g. ["u1","u2"].
						notificationMessageParams.getJSONArray("eventDataList").put(contact);
					}
					notificationMessage.put("notificationMessage", notificationMessageParams);

                    NotificationEngine.notificationServiceBinder.sendBroadCastMessage(notificationMessage.toString());

				} catch (JSONException e) {

					threadDispatcher.dispatchCallback(new Runnable() {
						@Override
						public void run() {
                            presenceApplicationListener.stopWatchFailed(new MobileError(4010, e.getMessage()), contactList);
						}
					});

				}
			}
		});

	}

	/**
	* Makes a presence watcher request for the single user provided as parameter.
	*
	*
	* @param contact user for which presence request is made.
	*
	*/
	@Override
	public void retrievePresence(String contact) {
        // Wraps the single contact in a one-element list so both forms share one request path.
        List<String> l = new ArrayList<String>();
        l.add(contact);
        retrievePresence(l);
	}

	/**
	* Makes a presence watcher request for the list of users provided as parameter.
	*
	*
	* @param contactList list of users for which presence request is made.
	*
	*/
	@Override
	public void retrievePresence(final List<String> contactList) {
		Runnable runnableTask = new Runnable() {
			@Override
			public void run() {
				RestResponseHandler presenceWatcherResponseHandler = new RestResponseHandler("presenceWatcherResponse", "PresenceWatcherResponseHandler") {

					@Override
					public void onFinish(RestResponse response) {

						// Without a listener the response is logged and dropped.
						if (presenceApplicationListener == null) {
							LogManager.log(Constants.LogLevel.ERROR, TAG, "Presence application Listener is null",
								new NullPointerException());
							return;
						}

						String statusCodeTag = "statusCode";

						try {
							// Expects a body like {"presenceWatcherResponse":{"statusCode":0}}; a
							// missing key or malformed body goes to the JSONException branch.
							JSONObject jsonObject = new JSONObject(response.getResponseBody()).getJSONObject("presenceWatcherResponse");
							//get status code 
							int statusCode = jsonObject.getInt(statusCodeTag);

							// Zero means success; retrieveSucceeded carries no data. Any other
							// code becomes error 4004.
							if (statusCode == 0) {

								threadDispatcher.dispatchCallback(new Runnable() {
									@Override
									public void run() {
										presenceApplicationListener.retrieveSucceeded();
									}
								});

                            } else {
                                retrieveFailed(new MobileError(4004, "Retrieve presence failed"));
                            }
						} catch (JSONException e) {
                            retrieveFailed(new MobileError(4004, "Retrieve presence failed :: " + e.getMessage()));
						}
					}

					@Override
					public void onFail(MobileError error) {
						retrieveFailed(error);
					}
				};

				// Uses action "get"; a null request means the JSON could not be built, and then
				// nothing is sent and no callback fires.
				RestPostRequest restPostRequest = getRestPostRequestForPresence(contactList, "get");
				if (restPostRequest != null) {
					try {
						getRestManager().execute(restPostRequest, presenceWatcherResponseHandler);
					} catch (Exception e) {
						// retrieveFailed would call the listener, so a missing listener is logged
						// and the task ends instead.
						if (presenceApplicationListener == null) {
							LogManager.log(Constants.LogLevel.ERROR, TAG, "Presence application Listener is null",
								new NullPointerException());
							return;
						}
                        retrieveFailed(new MobileError(4004, "Retrieve presence failed :: " + e.getMessage()));

					}
				}
			}
		};
		threadDispatcher.dispatchTask(runnableTask);
	}

	/**
	 * Status "open" selects the online mapping and any other status, including null, the offline
	 * one. For example "open"/"busy" gives BUSY_ONLINE, while "closed"/"busy" gives BUSY. An
	 * activity that matches none of the strings, including null, falls back to CONNECTED when the
	 * status is open and to UNAVAILABLE otherwise.
	 */
	protected Constants.PresenceStates getStateByActivityAndStatusAndNote(String activity, String status, String note){
        Constants.PresenceStates toReturn = null;
        if (openActivityString.equals(status)) {
            // status is open
            if (unknownActivityString.equals(activity)) {
                //connected
                toReturn = Constants.PresenceStates.CONNECTED;
            } else if (awayActivityString.equals(activity)) {
                //away
                toReturn = Constants.PresenceStates.AWAY;
            } else if (lunchActivityString.equals(activity)) {
                //out to lunch
                toReturn = Constants.PresenceStates.OUT_TO_LUNCH;
            } else if (onThePhoneActivityString.equals(activity)) {
                //on the phone
                toReturn = Constants.PresenceStates.ON_THE_PHONE;
            } else if (vacationActivityString.equals(activity)) {
                // on vacation
                toReturn = Constants.PresenceStates.ON_VACATION_ONLINE;
            } else if (busyActivityString.equals(activity)) {
                //busy
                toReturn = Constants.PresenceStates.BUSY_ONLINE;
            } else {
                //fallback to connected
                toReturn = Constants.PresenceStates.CONNECTED;
            }
        //status is not open
        } else {
            // Offline mapping: the vacation and busy activities map to the plain states here, and
            // the other activities map to their _OFFLINE forms.
            if (unknownActivityString.equals(activity)) {
                //unavailable
                toReturn = Constants.PresenceStates.UNAVAILABLE;
            } else if (awayActivityString.equals(activity)) {
                //away
                toReturn = Constants.PresenceStates.AWAY_OFFLINE;
            } else if (lunchActivityString.equals(activity)) {
                //out to lunch
                toReturn = Constants.PresenceStates.OUT_TO_LUNCH_OFFLINE;
            } else if (onThePhoneActivityString.equals(activity)) {
                //on the phone
                toReturn = Constants.PresenceStates.ON_THE_PHONE_OFFLINE;
            } else if (vacationActivityString.equals(activity)) {
                //on vacation
                toReturn = Constants.PresenceStates.ON_VACATION;
            } else if (busyActivityString.equals(activity)) {
                //busy
                toReturn = Constants.PresenceStates.BUSY;
            } else {
                //fallback to unavailable
                toReturn = Constants.PresenceStates.UNAVAILABLE;
            }
        }
        // The note replaces any note already set on the returned state object.
        toReturn.setNote(note);
		return toReturn;
    }

	/**
	 * Builds {"presenceWatcherRequest":{"action":actionType,"userList":[...]}} for the
	 * ".../presenceWatcher" URL, which has no trailing slash. An empty list yields an empty
	 * userList. The result is null only when JSON building fails.
	 */
	protected RestPostRequest getRestPostRequestForPresence(List<String> watchList, String actionType) {
		JSONObject presenceWatcherRequest = new JSONObject();
		JSONObject presenceWatcherRequestParams = new JSONObject();

		JSONArray usersArray = new JSONArray();
		for (String user : watchList) {
			usersArray.put(user);
		}

		try {
			presenceWatcherRequestParams.put("action", actionType);
			presenceWatcherRequestParams.put("userList", usersArray);
			presenceWatcherRequest.put("presenceWatcherRequest", presenceWatcherRequestParams);

		} catch (JSONException e) {
            return null;
		}
        String presenceRestUrl = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/" +
                Config.userName + "/presenceWatcher";
        return new RestPostRequest(presenceWatcherRequest, presenceRestUrl);
	}

    /**
     * Produces {"presenceRequest":{"status":...,"activity":...,"note":...}}; "note" is left out
     * when the state carries a null note.
     */
    private JSONObject createJsonObject(Constants.PresenceStates presenceState) throws JSONException {

        JSONObject presenceChangeRequest = new JSONObject();
        JSONObject presenceChangeRequestParams = new JSONObject();

        presenceChangeRequestParams.put("status", presenceState.getStatus());
        presenceChangeRequestParams.put("activity", presenceState.getActivity());
        if(presenceState.getNote() != null){
            presenceChangeRequestParams.put("note", presenceState.getNote());
        }
        presenceChangeRequest.put("presenceRequest", presenceChangeRequestParams);

        return presenceChangeRequest;
    }

	/**
	 * Public and non-static so a subclass can supply a different RestManager.
	 */
	public RestManager getRestManager() {
		return RestManager.getInstance();
	}

	/**
	 * Read by Presence_MessageReceiver on every incoming notification.
	 */
	protected PresenceApplicationListener getPresenceApplicationListener() {
		return presenceApplicationListener;
	}

    /**
     * Reads the listener field when the callback runs, on the callback thread.
     */
    private void retrieveFailed(final MobileError error){
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                presenceApplicationListener.retrieveFailed(error);
            }
        });
    }
}
