package com.ixroto.kandy.account;

import android.text.TextUtils;

import com.ixroto.kandy.analytics.AnalyticsReport;
import com.ixroto.kandy.analytics.AnalyticsReportFactory;
import com.ixroto.kandy.analytics.AnalyticsReporter;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.IKandyUser;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.IKandySumOfConversation;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.services.events.KandyAllConverstionWithMessagesListener;
import com.ixroto.kandy.api.services.events.KandyPullHistoryEventsListner;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.eventhandling.KandyEventDispatcher;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.RequestUtils.AccessTokenType;
import com.ixroto.kandy.base.SimpleResponseHandler;
import com.ixroto.kandy.events.AbstractEventDispatcher;
import com.ixroto.kandy.events.api.EventServiceProvider;
import com.ixroto.kandy.privateconversation.ConversationSummary;
import com.ixroto.kandy.c.c.g.event.PrivateEvent;
import com.ixroto.kandy.c.c.g.event.WakeupItem;
import com.ixroto.kandy.events.handlers.ConversationsAndMessagesListener;
import com.ixroto.kandy.events.handlers.ConversationsResponseHandler;
import com.ixroto.kandy.events.handlers.MessagesListener;
import com.ixroto.kandy.events.handlers.MessagesResponseHandler;
import com.ixroto.kandy.events.handlers.PendingConversationsHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.g.access.KandyAccessImpl;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Our internal class in charge of event management
 */
public class EventManager extends AbstractEventDispatcher {

    private static final String logTag = EventManager.class.getSimpleName();

    // Singleton
    private static EventManager instance = null;
    /**
     * Lazily creates the single shared instance; synchronized so concurrent first callers cannot
     * create two managers.
     */
    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Constructor
     */
    private EventManager() {
        KandyLog.d(logTag, "initialize " + logTag);
    }


    /**
     * @return User Domain URL for requests
     */
    private String getHostUrl() {
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    /**
     * @return Device URL for requests
     */
    private String getDeviceMessagesUrl() {
        return Settings.VERSION + "/devices/messages";
    }

    /**
     * @return USER URL for requests
     */
    private String getConversationUrl() {
        return Settings.VERSION + "/users/messages/conversations/conversation";
    }
    private String getConversationsUrl() {
        return Settings.VERSION + "/users/messages/conversations";
    }
    private String getConversationsWrapperUrl() {
        return Settings.VERSION + "/users/messages/conversations/wrapper";
    }

    private String getEventUrl() {
        return Settings.VERSION + "/users/messages/event";
    }

    // ====================================================================
    // Get the conversation summary (Messages pending list).
    // ====================================================================

    /**
     * Returns all offline messages and their status.
     *
     * @param listener - see {@link KandyResponseListener}
     * @param messagesListener - receives the fetched messages
     */
    private void getPendingMessages(final KandyResponseListener listener,
                             final MessagesListener messagesListener) {
        // Get access-token
        String accessToken = RequestUtils.getAccessToken2(AccessTokenType.USER);
        // Failure codes are fixed per cause: 510 for a missing access token and 501 for a missing
        // device id. Both listeners get the same code, messagesListener first, and no request is
        // sent.
        if (null == accessToken) {
            KandyLog.e(logTag, "getPendingMessages: "
                    + " invalid accessToken");
            if (null != messagesListener) {
                messagesListener.onRequestFailed(510,
                        "invalid access token");
            }
            if (null != listener) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        // Get device-id
        String deviceId = KandyCore.getInstance().getAuthManager().getDeviceInfo().getKandyDeviceId();
        if (null == deviceId) {
            KandyLog.e(logTag, "getPendingMessages: "
                    + " invalid device ID");
            if (null != messagesListener) {
                messagesListener.onRequestFailed(501,
                        "invalid device ID");
            }
            if (null != listener) {
                listener.onRequestFailed(501, "invalid device ID");
            }
            return;
        }

        // Build the query
        String lastTimestamp = Long.toString(System.currentTimeMillis());
        QueryParams params = RequestUtils.createParams(accessToken);
        params.add("device_id", deviceId);
        if (!TextUtils.isEmpty(lastTimestamp)) {
            params.add("client_timestamp", lastTimestamp);
        }

        // Call HTTP GET
        HttpRequests.get(getHostUrl(), getDeviceMessagesUrl(), params, null,
                new MessagesResponseHandler(new MessagesListener() {

            // Failures reach the generic listener first and then messagesListener, the reverse of
            // the early-exit order above.
            @Override
            public void onRequestFailed(int responseCode, String err) {

                if (null != listener) {
                    listener.onRequestFailed(responseCode, err);
                }
                if (null != messagesListener) {
                    messagesListener.onRequestFailed(responseCode, err);
                }

                return;
            }

            // Events are dispatched through onEvents before either listener is told of success, so
            // listeners run after the events have been dispatched.
            @Override
            public void onMessages(boolean hasMore, ArrayList<IKandyEvent> messages) {

                // go over all events and call the EVENT data API function
                // in order to dispatch the event.
                onEvents(messages);

                if (null != listener) {
                    listener.onRequestSucceded();
                }
                if (null != messagesListener) {
                    messagesListener.onMessages(hasMore, messages);
                }

                return;
            }
        }));

        return;
    }


    /**
     * Returns all offline messages and their status.
     *
     * @param listener - see {@link KandyResponseListener}
     */
    public void getConversationsSummary(final KandyResponseListener listener) {
        // Passes no messagesListener, so the caller only learns success or failure. The fetched
        // messages are still dispatched through onEvents.
        getPendingMessages(listener, null);
    }


    // ====================================================================
    // Acknowledge multiple messages.
    // ====================================================================

    /**
     * Acknowledges (deletes) fetched offline messages<br>
     * @param messageIdArray - The message-ids of the messages just fetched.
     * @param listener - see {@link KandyResponseListener}
     */
    public void fetchMessages(ArrayList<UUID> messageIdArray, final KandyResponseListener listener) {

        // Get access-token
        String accessToken = RequestUtils.getAccessToken2(AccessTokenType.USER);
        if (null == accessToken) {
            KandyLog.e(logTag, "sendAckMessages: "
                    + " invalid accessToken");
            if (null != listener) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        // Get device-id
        String deviceId = KandyCore.getInstance().getAuthManager().getDeviceInfo().getKandyDeviceId();
        if (null == deviceId) {
            KandyLog.e(logTag, "sendAckMessages: "
                    + " invalid device ID");
            if (null != listener) {
                listener.onRequestFailed(501,
                        "invalid device ID");
            }
            return;
        }

        // check messageId
        if (null == messageIdArray || messageIdArray.size() < 1) {
            KandyLog.e(logTag, "sendAckMessages: "
                    + " invalid messages ID");
            if (null != listener) {
                listener.onRequestFailed(501,
                        "invalid messages ID");
            }
            return;
        }

        // create the json (array of message IDs)
        JSONArray messages = new JSONArray();
        for (UUID uuid: messageIdArray) {
            messages.put(uuid.toString());
        }
        String body = messages.toString();

        // Build the query
        QueryParams params = RequestUtils.createParams(accessToken);
        params.add("device_id", deviceId);
        params.add("messages", body);

        // Call HTTP DELETE
        HttpRequests.delete(getHostUrl(), getDeviceMessagesUrl(), params, null,
                new SimpleResponseHandler(listener));

        return;
    }

    // ====================================================================
    // Acknowledge a single message.
    // ====================================================================

    /**
     * Acknowledges (deletes) a fetched offline message<br>
     * @param messageId - The message-id of the message just fetched.
     * @param listener - see {@link KandyResponseListener}
     */
    public void fetchMessage(UUID messageId, final KandyResponseListener listener) {

        // check messageId
        if (null == messageId) {
            KandyLog.e(logTag, "ackEvent: "
                    + " invalid event uuid");
            if (null != listener) {
                listener.onRequestFailed(400, "invalid event uuid (null)");
            }
            return;
        }

        // Wraps the id in a one-element list so the single and batch paths share one request
        // format.
        ArrayList<UUID> messageIdArray = new ArrayList<UUID>(1);
        messageIdArray.add(messageId);
        fetchMessages(messageIdArray, listener);

        return;
    }


    // ====================================================================
    // Get historical messages.
    // ====================================================================

    /**
     * Returns the historical messages for one conversation.<br>
     * @param kandyRecord Information about the conversation (a CONTACT or a group record).
     * @param numberOfRecords - Max number of records to return if exists.
     * @param sinceTimestamp - Timestamp in milliseconds to pull the history from.
     * @param order true = backward> Conversation will be retrieved from current timestamp to the past. <br/>
     * 				false = forward> Conversation will be retrieved from past till the Current timestamp
     * @param listener listen for response
     */
    public void pullHistoryEvents(KandyRecord kandyRecord, int numberOfRecords, long sinceTimestamp, boolean order, final KandyPullHistoryEventsListner listener) {
        // Get access-token
        String accessToken = RequestUtils.getAccessToken2(AccessTokenType.USER);
        if (null == accessToken) {
            KandyLog.e(logTag, "getEventsHistory: "
                    + " invalid accessToken");
            if (null != listener) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        // A null record is checked only after the token, so a missing token reports 510 even when
        // the record is also null.
        if(kandyRecord == null) {
            KandyLog.d(logTag, "getEventsHistory: " + " invalid kandyRecord");
            if (null != listener) {
                listener.onRequestFailed(511, "invalid kandyRecord");
            }
            return;
        }

        // Build the query
        QueryParams params = RequestUtils.createParams(accessToken);

        // Only CONTACT records are sent as "single", keyed by URI. Every other record type is sent
        // as "group", keyed by user name.
        if(kandyRecord.getType() == KandyRecordType.CONTACT) {
            params.add("conversation_id", kandyRecord.getUri());
            params.add("conversation_type", "single");
        }
        else {
            params.add("conversation_id", kandyRecord.getUserName());
            params.add("conversation_type", "group");
        }
        // Zero or negative counts and timestamps are left out of the query instead of being sent,
        // so the server applies its own defaults.
        if (numberOfRecords > 0) {
            params.add("number_of_records", numberOfRecords);
        }
        if (sinceTimestamp > 0) {
            params.add("timestamp", Long.toString(sinceTimestamp));
        }
        // The order is always sent: true maps to "backward" and false to "forward".
        params.add("order", order ? "backward" : "forward");

        // Call HTTP GET
        HttpRequests.get(getHostUrl(), getConversationUrl(), params, null,
                new MessagesResponseHandler(true, new MessagesListener() {

                    @Override
                    public void onRequestFailed(int responseCode, String err) {

                        if (null != listener) {
                            listener.onRequestFailed(responseCode, err);
                        }

                        return;
                    }

                    @Override
                    public void onMessages(boolean hasMore, ArrayList<IKandyEvent> messages) {

                        // go over all events and call the EVENT data API function
                        // in order to dispatch the event.
                        EventManager.this.onEvents(messages);

                        if (null != listener) {
                            listener.onResponseSucceded(hasMore);
                        }

                        return;
                    }
                }));

        return;
    }

    // ====================================================================
    // Get all conversations.
    // Function returns the user's list of conversations (single and group)
    // ====================================================================

    /**
     * Returns the user's list of conversations (single and group).
     *
     * @param listener
     *            listen for response
     */
    public void fetchAllConversations(final KandyAllConversationsListener listener) {
        // Get access-token
        String accessToken = RequestUtils.getAccessToken2(AccessTokenType.USER);
        if (null == accessToken) {
            KandyLog.e(logTag, "getAllConversations: "
                    + " invalid accessToken");
            if (null != listener) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        // Build the query
        QueryParams params = RequestUtils.createParams(accessToken);

        // Call HTTP GET
        HttpRequests.get(getHostUrl(), getConversationsUrl(), params, null,
                new ConversationsResponseHandler(new KandyAllConversationsListener() {

                    @Override
                    public void onRequestFailed(int responseCode, String err) {

                        if (null != listener) {
                            listener.onRequestFailed(responseCode, err);
                        }

                        return;
                    }

                    // Conversations are relayed unchanged and are not dispatched through onEvents,
                    // unlike the message-fetching calls.
                    @Override
                    public void onResponseSucceded(IKandySumOfConversation sum,
                                                   ArrayList<IKandyConversation> messages) {

                        if (null != listener) {
                            listener.onResponseSucceded(sum, messages);
                        }

                        return;
                    }

                }));

        return;
    }

    // ====================================================================
    // Get all conversations messages
    // Function returns the user's list of conversations (single and group)
    // ====================================================================


    /**
     * Returns the user's list of conversations (single and group).
     * @param numberOfRecords - Max number of records to return if exists.
     * @param sinceTimestamp - Timestamp in milliseconds to pull the conversations from.
     * @param order true = backward> Conversation will be retrieved from current timestamp to the past. <br/>
     * 				false = forward> Conversation will be retrieved from past till the Current timestamp
     * @param listener listen for response
     */
    public void fetchConversationsWithMessages(int numberOfRecords, long sinceTimestamp, boolean order,
                                               final KandyAllConverstionWithMessagesListener listener) {
        // Get access-token
        String accessToken = RequestUtils.getAccessToken2(AccessTokenType.USER);
        if (null == accessToken) {
            KandyLog.e(logTag, "pullAllConversationsWithMessages: "
                    + " invalid accessToken");
            if (null != listener) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        // Build the query
        QueryParams params = RequestUtils.createParams(accessToken);
        // Same query rules as pullHistoryEvents, but with no conversation filter, so all of the
        // user's conversations are covered.
        if (numberOfRecords > 0) {
            params.add("number_of_records", numberOfRecords);
        }
        if (sinceTimestamp > 0) {
            params.add("timestamp", Long.toString(sinceTimestamp));
        }
        params.add("order", order? "backward" : "forward");


        // Call HTTP GET
        HttpRequests.get(getHostUrl(), getConversationsWrapperUrl(), params, null,
                new PendingConversationsHandler(true,
                        new ConversationsAndMessagesListener() {

                            @Override
                            public void onRequestFailed(int responseCode, String err) {
                                if (null != listener) {
                                    listener.onRequestFailed(responseCode, err);
                                }
                                return;
                            }

                            @Override
                            public void onResult(boolean hasMore,
                                                 final ArrayList<IKandyEvent> messages, ConversationSummary convWrapper,
                                                 final ArrayList<IKandyConversation> conversations) {

                                // go over all events and call the EVENT data API function
                                // in order to dispatch the event.

                                EventManager.this.onEvents(messages);
                                if (null != listener) {
                                    listener.onResponseSucceded(hasMore,
                                            convWrapper, conversations);
                                }

                                return;
                            }
                        }));

        return;
    }

    // ====================================================================
    // Send Wakeup message
    // ====================================================================

    /**
     * Sends a wakeup event to the other peer.
     * @param destination the KandyRecord of the other peer
     * @param Session_id the session id carried by the wakeup event
     * @param listener listen for response
     */
    public void sendWakeupEvent(KandyRecord destination,
                                String Session_id,
                                final KandyResponseListener listener) {
        KandyLog.d(logTag,"sendWakeupEvent: " +
                " destination = " + destination);
        // Get access-token
        String accessToken = RequestUtils.getAccessToken2(AccessTokenType.USER);
        if (null == accessToken) {
            KandyLog.e(logTag, "sendWakeupEvent: "
                    + " invalid accessToken");
            if (null != listener) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        // The destination is checked after the token, so 510 takes precedence over 511. Session_id
        // is not validated and is passed on as given.
        if (null == destination) {
            KandyLog.e(logTag, "sendWakeupEvent: "
                    + " invalid destination");
            if (null != listener) {
                listener.onRequestFailed(511, "invalid destination");
            }
            return;
        }

        // private item
        WakeupItem privateItem = new WakeupItem();
        privateItem.setSessionId(Session_id);

        // build the private event.
        PrivateEvent privateEvent = new PrivateEvent(destination, privateItem);


        // Build the query
        QueryParams params = RequestUtils.createParams(accessToken);

        // Call HTTP POST
        HttpRequests.post(getHostUrl(), getEventUrl(), params,
                privateEvent.toJson(), new SimpleResponseHandler(listener));

        //Unify analytics , send report
        if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
            AnalyticsReport report = AnalyticsReportFactory.createReport(AnalyticsReport.ReportType.PUSH,
                    AnalyticsReport.ClientAction.CALL_SEND_WAKEUP_MESSAGE, Session_id);

            AnalyticsReporter.getInstance().sendAnalyticsReport(report,
                    new KandyResponseListener() {

                        @Override
                        public void onRequestFailed(int responseCode, String error) {
                            KandyLog.e(logTag, "KandyAnalyticsReporter.getInstance().sendAnalyticsReport: onRequestFailed: " + " error: " + error + " reponseCode: " + responseCode);
                        }

                        @Override
                        public void onRequestSucceded() {
                            KandyLog.d(logTag, "KandyAnalyticsReporter.getInstance().sendAnalyticsReport: onRequestSucceded: ");
                        }

                    });
        }
        return;
    }
    // ================================================================================
    // Private Event listener
    // ================================================================================
       /**
         * Handle a private event:  act according to the contained reason.
         *
         * @param event - The event object holding the reason this event was sent.
         * @param listener - see {@link KandyResponseListener}
         */
        public void handlePrivateEvent(PrivateEvent event, KandyResponseListener listener) {
            // A null event or item returns without calling the listener.
            if (null == event) {
                KandyLog.d(logTag,"handlePrivateEvent: " +
                        " privateEvent = null");
                return;
            }

            EventServiceProvider privateItem = event.getItem();
            if (null == privateItem) {
                KandyLog.d(logTag,"handlePrivateEvent: " +
                        " privateItem = null");
                return;
            }

            // Only WAKEUP reasons are acted on. Any other reason falls through and returns without
            // calling the listener.
            switch (privateItem.getReason()) {
                case WAKEUP:
                    handleWakeupEvent(event, listener);
                    break;
            }
            return;
        }

        /**
         * Handle a wakeup event.
         * @param event - The event object representing the wakeup.
         * @param listener - see {@link KandyResponseListener}
         */
        public void handleWakeupEvent(final PrivateEvent event, final KandyResponseListener listener) {

            KandyLog.d(logTag,"handleWakeupEvent: " +
                    " Wake up call message received " + event);

            // Connection state and token are read before power saver is turned off below, so the
            // connected check reflects the state when the wakeup arrived.
            KandyConnectionState connectionState = KandyAccessImpl.getInstance().getConnectionState();
            // Get access-token
            String accessToken = RequestUtils.getAccessToken2(AccessTokenType.USER);

            // get the session ID
            String sessionId = KandyEventDispatcher.getSessionId(event);
            //Unify analytics
            if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {

                // The receive report is only queued here. It is sent when pending reports are
                // flushed, either right away if connected or after a successful re-login.
                AnalyticsReport report = AnalyticsReportFactory.createReport(AnalyticsReport.ReportType.PUSH,
                        AnalyticsReport.ClientAction.CALL_RECEIVE_WAKEUP_MESSAGE, sessionId);
                KandyCore.getInstance().getHelper().getPendingReports().add(report);

                //need to map the session_id to the event
                AnalyticsReporter.getInstance().registerPendingEvent(event.getSender(), event);
            }

            // turn socket on in case that the mode is power-saver
            KandyLog.d(logTag, "handleWakeupEvent:  turn on kandy web socket");
            // Power saver is turned off on every wakeup, before the connection check, so the web
            // socket stays enabled whichever branch runs.
            KandyGlobalSettingsImpl.getInstance().setPowerSaverEnable(false);

            // check if already connected with a valid access token
            if ((connectionState.equals(KandyConnectionState.CONNECTED)) &&
                    !TextUtils.isEmpty(accessToken)) {
                if (KandyGlobalSettingsImpl.getInstance().isAnalyticsReportEnabled()) {
                    KandyCore.getInstance().getHelper().sendPendingReports();
                }

                KandyLog.d(logTag, "handleWakeupEvent:  Wake up call message received stae is connected no action needed");
                if (null != listener) {
                    listener.onRequestSucceded();
                }
                return;
            }
            // Application not connected and not connecting, connect
            else {
                KandyLog.e(logTag, "handleKandyMessage: media item is null ");

                IKandyUser user = Kandy.getSession().getKandyUser();

                if (null != user) {
                    try {
                        // Re-login uses the stored session user's id and password and carries the
                        // wakeup's session id.
                        KandyRecord userRecord = new KandyRecord(user.getUserId());
                        KandyLog.d(logTag, "handleWakeupEvent Application disconected try to connect");
                        KandyCore.getInstance().getModules().getAccessManager().login(userRecord,
                                user.getPassword(),
                                sessionId,
                                new KandyLoginResponseListener() {

                                    @Override
                                    public void onRequestFailed(int responseCode, String err) {
                                        KandyLog.e(logTag, "handleWakeupEvent Application is not connnected, push event cannot be handled");

                                        if (null != listener) {
                                            // Every re-login failure is reported as 1004, whatever
                                            // the underlying response code.
                                            listener.onRequestFailed(1004,
                                                    "Application is not connnected, Wake up call received, connect");
                                        }
                                        return;
                                    }

                                    @Override
                                    public void onLoginSucceeded() {
                                        KandyLog.d(logTag, "handleWakeupEvent Login succeeded, forward push event");
                                        // Pending reports are flushed after login whether or not
                                        // analytics reporting is enabled; the connected branch
                                        // checks that setting first.
                                        KandyCore.getInstance().getHelper().sendPendingReports();
                                        if (null != listener) {
                                            listener.onRequestSucceded();
                                        }
                                        return;
                                    }

                                });
                    }
                    catch (KandyIllegalArgumentException e) {
                        KandyLog.e(logTag, "handleWakeupEvent Application is not connnected, push event cannot be handled");
                        if (null != listener) {
                            listener.onRequestFailed(1004,
                                    "Application is not connnected, Wake up call received, connect");
                        }
                    }
                    return;
                }
            }
        }
}
