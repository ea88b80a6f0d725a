package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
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
 * PresenceService is a layer of abstraction to send and receive Presence
 * messages to and from other users.
 * 
 * 
 */
public class PresenceService implements PresenceServiceInterface {
    /**
     * Read when each callback runs rather than captured, so whichever listener is set when a
     * result arrives receives it.
     */
    private PresenceApplicationListener presenceApplicationListener;
    private static PresenceService instance;
    private Presence_MessageReceiver presenceMessageReceiver;
    private PresenceServiceThreadDispatcher threadDispatcher;

    private static final String TAG = "PresenceService";

    /**
     * Compared against the activity and status strings in getStateByActivityAndStatusAndNote.
     */
    private static final String unknownActivityString = "unknown";
    private static final String awayActivityString = "away";
    private static final String lunchActivityString = "lunch";
    private static final String busyActivityString = "busy";
    private static final String onThePhoneActivityString = "on-the-phone";
    private static final String vacationActivityString = "vacation";
    private static final String openActivityString = "open";

    /**
     * Creates and initializes the PresenceService object.
     */
    private PresenceService() {
        // Subscribing at construction means presence notifications are received from the first
        // getInstance call onward.
        presenceMessageReceiver = new Presence_MessageReceiver(
                "spidr_presence");
        presenceMessageReceiver.subscribe();

        threadDispatcher = PresenceServiceThreadDispatcher
                .getInstance();
    }

    /**
     * Returns a new or previously-created instance of PresenceService.
     * 
     * @return The PresenceService Instance.
     */
    public static PresenceService getInstance() {
        if (null != instance) {
            return instance;
        }

        // Created on the first call. Later calls return the same object.
        instance = new PresenceService();
        LogManager.log(Constants.LogLevel.INFO, TAG,
                "service is initialized");
        return instance;
    }

    /**
     * Sets the {@link PresenceApplicationListener}
     * 
     * @param presenceApplicationListener
     *            The application listener.
     */
    @Override
    public void setPresenceApplicationListener(
            PresenceApplicationListener presenceApplicationListener) {
        this.presenceApplicationListener = presenceApplicationListener;
    }

    /**
     * Changes the presence of the User with PresenceStates, PresenceNotes
     * 
     * @param presenceState
     *            which can be in any one of the
     *            {@link Constants.PresenceStates} like connected, offline or
     *            busy online, etc will be specified.
     * @param note
     *            which describes the presence state like "Presence notes" or
     *            any customized notes
     */
    @Override
    public void changePresenceStatus(
            final Constants.PresenceStates presenceState, final String note)
            throws MobileException {

        // The request is built and sent on the task thread, so this method returns before anything
        // is sent.
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                // Example: for user name u the path part is "/rest/version/1/user/u/presence/".
                final String presenceURL = Config.getUrlPrefix()
                        + Config.getBaseUrl() + "/rest/version/1/" + "user/"
                        + Config.userName + "/" + "presence/";

                RestResponseHandler responseHandler = new RestResponseHandler(
                        "presenceResponse", "PresenceResponseHandler") {

                    // A successful change produces no callback.
                    @Override
                    public void onFinish(RestResponse response) {
                    }

                    @Override
                    public void onFail(MobileError error) {
                        // Failures are only logged. The listener is not notified.
                        LogManager.log(Constants.LogLevel.ERROR, TAG,
                                new StringBuilder()
                                        .append("changePresenceStatus() :: Failed to change presence ::")
                                        .append(error.getErrorCode())
                                        .append(" - ")
                                        .append(error.getErrorMessage())
                                        .toString());
                    }
                };
                // The note replaces any earlier note on presenceState, so a null note clears it.
                presenceState.setNote(note);
                try {
                    RestPostRequest rpr = new RestPostRequest(
                            createJsonObject(presenceState), presenceURL);
                    RestManager rm = getRestManager();
                    rm.execute(rpr, responseHandler);
                } catch (Exception e) {
                    // Exceptions from building the body or executing the request are only logged.
                    LogManager.log(Constants.LogLevel.ERROR, TAG,
                            new StringBuilder()
                                    .append("Failed to change presence. ")
                                    .append(e.getMessage()).toString());
                }
            }
        });
    }

    /**
     * Initiates the watch on the given contact list. When the watch message
     * is built, {@link PresenceApplicationListener#startWatchSucceeded(List)}
     * is called on the {@link PresenceApplicationListener}.
     * 
     * @param contactList
     *            list of entities whose presence is watched
     */
    @Override
    public void startWatch(final List<String> contactList) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                JSONObject rootObject = new JSONObject();
                JSONObject messageObject = new JSONObject();
                try {
                    // Example: contacts ["a", "b"] give eventDataList [{"eventKey":"a"},
                    // {"eventKey":"b"}] under "notificationMessage".
                    messageObject.put("eventType", "renewalServiceBinder");
                    messageObject.put("eventData", "startPresence");
                    messageObject.put("eventDataList", new JSONArray());
                    for (String contactName : contactList) {
                        JSONObject jsonObjectName = new JSONObject();
                        jsonObjectName.put("eventKey", contactName);
                        // getJSONArray returns the array stored above, so each put adds to the
                        // message itself.
                        messageObject.getJSONArray("eventDataList").put(
                                                                                        jsonObjectName);
                    }
                    rootObject.put("notificationMessage", messageObject);
                    sendWatchRequest(contactList, "watch");

                    // Success is reported once the watch request has been handed off.
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            presenceApplicationListener
                                    .startWatchSucceeded(contactList);
                        }
                    });

                } catch (final Exception e) {
                    // Error 4010 carries the JSON exception message and the original list.
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            presenceApplicationListener.startWatchFailed(
                                    new MobileError(4010, e
                                            .getMessage()), contactList);
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops the watch on the given contact list. If the watch message cannot
     * be built, {@link PresenceApplicationListener#stopWatchFailed} is called
     * on the {@link PresenceApplicationListener}.
     * 
     * @param contactList
     *            list of contacts whose presence is watched
     */
    @Override
    public void stopWatch(final List<String> contactList) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                JSONObject rootObject = new JSONObject();
                JSONObject messageObject = new JSONObject();
                try {
                    // Unlike startWatch, eventDataList holds plain names here, for example ["a",
                    // "b"].
                    messageObject.put("eventType", "renewalServiceBinder");
                    messageObject.put("eventData", "stopPresence");
                    messageObject.put("eventDataList", new JSONArray());
                    for (String contactName : contactList) {
                        messageObject.getJSONArray("eventDataList").put(
                                contactName);
                    }
                    rootObject.put("notificationMessage", messageObject);
                    sendWatchRequest(contactList, "stopwatch");
                } catch (final Exception e) {
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            presenceApplicationListener.stopWatchFailed(
                                    new MobileError(4010, e
                                            .getMessage()), contactList);
                        }
                    });
                }
            }
        });
    }

    /**
     * This API is intended to retrieve presence for a specific user. If the
     * presence retrieval is successful,
     * {@link PresenceApplicationListener#retrieveSucceeded()} is called on the
     * {@link PresenceApplicationListener}
     * 
     * @param contactName
     *            The name of the contact to be retrieved
     */
    @Override
    public void retrievePresence(final String contactName) {
        // Wraps the single name in a one-element list. Results arrive through the same listener
        // callbacks.
        List<String> contactList = new ArrayList<String>();
        contactList.add(contactName);
        retrievePresence(contactList);
    }

    /**
     * This API is intended to retrieve presence details for given set of users.
     * If the presence retrieval is successful, an instance of
     * {@link PresenceApplicationListener} implementing
     * {@link PresenceApplicationListener#retrieveSucceeded()} callback method
     * attached to {@link PresenceService} is invoked.
     * 
     * @param contactList
     *            List of contacts to be retrieved.
     */
    @Override
    public void retrievePresence(final List<String> contactList) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                RestResponseHandler responseHandler = new RestResponseHandler(
                        "presenceWatcherResponse",
                        "PresenceWatcherResponseHandler") {

                    @Override
                    public void onFinish(RestResponse response) {
                        // With no listener, the response is logged and dropped without being
                        // parsed.
                        if (presenceApplicationListener == null) {
                            LogManager
                                    .log(Constants.LogLevel.ERROR,
                                            TAG,
                                            "Presence application Listener is null",
                                            new NullPointerException());
                            return;
                        } else {
                            try {
                                JSONObject responseBody = new JSONObject(
                                        response.getResponseBody())
                                        .getJSONObject("presenceWatcherResponse");
                                // statusCode 0 means success. Any other value is reported as error
                                // 4004. retrieveSucceeded carries no presence data.
                                if (responseBody.getInt("statusCode") == 0) {
                                    threadDispatcher
                                            .dispatchCallback(new Runnable() {

                                                @Override
                                                public void run() {
                                                    presenceApplicationListener
                                                            .retrieveSucceeded();
                                                }
                                            });
                                } else {
                                    retrieveFailed(new MobileError(
                                            4004,
                                            "Retrieve presence failed"));
                                }
                            } catch (JSONException e) {
                                // An unparsable body or a missing member is reported as error 4004
                                // with the parser message appended.
                                retrieveFailed(new MobileError(
                                        4004,
                                        new StringBuilder()
                                                .append("Retrieve presence failed :: ")
                                                .append(e.getMessage())
                                                .toString()));
                            }
                        }
                    }

                    @Override
                    public void onFail(MobileError error) {
                        retrieveFailed(error);
                    }
                };

                RestPostRequest rpr = getRestPostRequestForPresence(contactList,
                        "get");
                // A null request means the JSON body could not be built. In that case nothing is
                // sent and no callback runs.
                if (rpr != null) {
                    try {
                        RestManager rm = getRestManager();
                        rm.execute(rpr, responseHandler);
                    } catch (Exception e) {
                        // If execution throws and no listener is set, the error is only logged.
                        if (presenceApplicationListener == null) {
                            LogManager
                                    .log(Constants.LogLevel.ERROR,
                                            TAG,
                                            "Presence application Listener is null",
                                            new NullPointerException());
                            return;
                        } else {
                            retrieveFailed(new MobileError(
                                    4004,
                                    new StringBuilder()
                                            .append("Retrieve presence failed :: ")
                                            .append(e.getMessage())
                                            .toString()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns {@link Constants.PresenceStates}
     * 
     * @param activity
     *            activity value
     * @param status
     *            status value
     * @param note
     *            note value
     * 
     * @return {@link Constants.PresenceStates}
     */
    protected Constants.PresenceStates getStateByActivityAndStatusAndNote(
            final String activity, final String status, final String note) {

        Constants.PresenceStates state = null;

        // Status "open" selects the online states. Any other status, including null, selects the
        // offline ones. Calling equals on the constant keeps a null status or activity from
        // throwing.
        if (openActivityString.equals(status)) {

            // Example: status "open" with activity "lunch" gives OUT_TO_LUNCH. Any other status
            // with the same activity gives OUT_TO_LUNCH_OFFLINE.
            if (unknownActivityString.equals(activity)) {
                state = Constants.PresenceStates.CONNECTED;
            } else if (awayActivityString.equals(activity)) {
                state = Constants.PresenceStates.AWAY;
            } else if (lunchActivityString.equals(activity)) {
                state = Constants.PresenceStates.OUT_TO_LUNCH;
            } else if (onThePhoneActivityString.equals(activity)) {
                state = Constants.PresenceStates.ON_THE_PHONE;
            } else if (vacationActivityString.equals(activity)) {
                state = Constants.PresenceStates.ON_VACATION_ONLINE;
            } else if (busyActivityString.equals(activity)) {
                state = Constants.PresenceStates.BUSY_ONLINE;
            } else {
                // An unrecognised activity is treated like "unknown": CONNECTED when online,
                // UNAVAILABLE when offline.
                state = Constants.PresenceStates.CONNECTED;
            }
        } else {
            if (unknownActivityString.equals(activity)) {
                state = Constants.PresenceStates.UNAVAILABLE;
            } else if (awayActivityString.equals(activity)) {
                state = Constants.PresenceStates.AWAY_OFFLINE;
            } else if (lunchActivityString.equals(activity)) {
                state = Constants.PresenceStates.OUT_TO_LUNCH_OFFLINE;
            } else if (onThePhoneActivityString.equals(activity)) {
                state = Constants.PresenceStates.ON_THE_PHONE_OFFLINE;
            } else if (vacationActivityString.equals(activity)) {
                state = Constants.PresenceStates.ON_VACATION;
            } else if (busyActivityString.equals(activity)) {
                state = Constants.PresenceStates.BUSY;
            } else {
                state = Constants.PresenceStates.UNAVAILABLE;
            }
        }

        // Every branch above assigns state, so it is never null here. A null note clears an
        // earlier one.
        state.setNote(note);

        return state;
    }

    /**
     * Returns the rest post request depending on list of contact names and
     * 
     * @param contactList
     *            List of contact names
     * @param action
     *            action to be used for creating the post request
     * @return Rest Post request with given specification
     */
    protected RestPostRequest getRestPostRequestForPresence(
            final List<String> contactList, final String action) {
        // Body example: {"presenceWatcherRequest": {"action": "get", "userList": ["a"]}}.
        JSONObject rootObject = new JSONObject();
        JSONObject presenceWatcherObject = new JSONObject();
        JSONArray userList = new JSONArray();

        for (String contactName : contactList) {
            userList.put(contactName);
        }

        try {
            presenceWatcherObject.put("action", action);
            presenceWatcherObject.put("userList", userList);
            rootObject.put("presenceWatcherRequest", presenceWatcherObject);
        } catch (JSONException e) {
            // Null tells the caller the body could not be built. retrievePresence then sends
            // nothing.
            return null;
        }

        // Example path part: "/rest/version/1/user/u/presenceWatcher". Unlike the presence URL, it
        // has no trailing slash.
        final String presenceWatchURL = Config.getUrlPrefix()
                + Config.getBaseUrl() + "/rest/version/1/" + "user/"
                + Config.userName + "/" + "presenceWatcher";

        RestPostRequest restPostRequest = new RestPostRequest(rootObject,
                presenceWatchURL);
        return restPostRequest;
    }

    /**
     * Sends the presenceWatcher request ("watch" or "stopwatch"). A stop is reported when the
     * server answers; a failure of either reaches the listener.
     */
    private void sendWatchRequest(final List<String> contactList, final String action) throws Exception {
        final boolean start = "watch".equals(action);
        getRestManager().execute(getRestPostRequestForPresence(contactList, action), new RestResponseHandler(
                "presenceWatcherResponse", "PresenceWatcherResponseHandler") {

            @Override
            public void onFinish(RestResponse response) {
                if (!start) {
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            presenceApplicationListener.stopWatchSucceeded(contactList);
                        }
                    });
                }
            }

            @Override
            public void onFail(final MobileError error) {
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        if (start) {
                            presenceApplicationListener.startWatchFailed(error, contactList);
                        } else {
                            presenceApplicationListener.stopWatchFailed(error, contactList);
                        }
                    }
                });
            }
        });
    }

    /**
     * returns the jsonObject
     * 
     * @param presenceState
     *            the PresenceState of the JSONObject
     * @return The created JSONObject
     */
    private JSONObject createJsonObject(Constants.PresenceStates presenceState)
            throws JSONException {
        // Body example: {"presenceRequest": {"status": ..., "activity": ..., "note": ...}}.
        JSONObject rootObject = new JSONObject();
        JSONObject presenceObject = new JSONObject();
        presenceObject.put("status", presenceState.getStatus());
        presenceObject.put("activity", presenceState.getActivity());
        // The note member is omitted when null. Status and activity are always sent.
        if (presenceState.getNote() != null) {
            presenceObject.put("note", presenceState.getNote());
        }
        rootObject.put("presenceRequest", presenceObject);
        return rootObject;
    }

    /**
     * Returns the {@link RestManager}
     */
    public RestManager getRestManager() {
        return RestManager.getInstance();
    }

    /**
     * Returns the {@link PresenceApplicationListener}
     * 
     * @return presenceApplicationListener instance
     */
    protected PresenceApplicationListener getPresenceApplicationListener() {
        return presenceApplicationListener;
    }

    /**
     * Notifies if retrieveFailed
     * 
     * @param error
     *            The cause why retrieve Failed
     */
    private void retrieveFailed(final MobileError error) {
        // Delivered on the callback thread.
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                presenceApplicationListener.retrieveFailed(error);
            }
        });
    }

    /**
     * This enum is used to keep track of the information being asked for the
     * presence
     */
    public enum RESPONSE_MODE {
        update, retrieve
    }
}
