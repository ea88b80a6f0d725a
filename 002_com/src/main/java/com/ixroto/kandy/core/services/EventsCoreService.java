/*
 * Provides the events service as one lazily created shared instance. Each public request method
 * reads the user access token, checks its arguments, builds QueryParams and issues one HTTP call
 * through HttpRequestHelper to a path under Settings.VERSION on the configured host. When a check
 * fails, the listener gets an error code right away and no request is sent. Replies arrive through
 * handler objects; the reset, history and conversations-with-messages paths pass the received
 * events to the inherited dispatchEvents before telling the caller's listener. Incoming private
 * events are routed by item type either to wake-up handling, which may reconnect the session, or
 * to the chat module's typing callback.
 */
package com.ixroto.kandy.core.services;

import android.text.TextUtils;
import android.util.Log;

import com.ixroto.kandy.access.KandyAccessFacade;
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
import com.ixroto.kandy.api.services.events.KandyConversationsDeletedEvent;
import com.ixroto.kandy.api.services.events.KandyHistoryEventsDeletedEvent;
import com.ixroto.kandy.api.services.events.KandyPullHistoryEventsListner;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.core.services.events.EventDispatcher;
import com.ixroto.kandy.events.api.PrivateItemRequest;
import com.ixroto.kandy.events.handlers.AllConversationsHandler;
import com.ixroto.kandy.events.handlers.AllConversationsWithMessagesHandler;
import com.ixroto.kandy.events.handlers.ConversationsListenerBase;
import com.ixroto.kandy.events.handlers.PendingEventsHandler;
import com.ixroto.kandy.events.handlers.PendingEventsListenerBase;
import com.ixroto.kandy.privateconversation.ConversationSummary;
import com.ixroto.kandy.privateconversation.PrivateEvent;
import com.ixroto.kandy.privateconversation.WakeupPrivateItem;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.call.spidr.SpidrCallCoreService;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.Report;
import com.ixroto.kandy.util.analytics.ReportType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventsCoreService Object which handles all actions related to the {@link IKandyEvent} object,
 * report back to the relevant listeners for the specific action
 */
public final class EventsCoreService extends EventDispatcher {

    /**
     * The one shared instance, created on the first getInstance call; nothing in this class clears
     * it.
     */
    private static EventsCoreService instance = null;

    /**
     * Private, so an instance can only be obtained through getInstance.
     */
    private EventsCoreService() {
        KandyLog.d("KandyEventsCoreService", "initialize KandyEventsCoreService");
    }

    /**
     * Being synchronized makes the null check and the construction one atomic step, so two threads
     * calling at the same moment get the same object.
     */
    public static synchronized EventsCoreService getInstance() {
        if (instance == null) {
            instance = new EventsCoreService();
        }
        return instance;
    }

    /**
     * Device messages path, used both to fetch pending messages with GET and to delete
     * acknowledged ones with DELETE.
     */
    private static String getDevicesMessagesUrl() {
        return Settings.VERSION + "/devices/messages";
    }

    /**
     * Single-conversation path: a GET here pulls history, a DELETE removes whole conversations,
     * and sendReadReceipts appends "/messages" to it.
     */
    private static String getConversationUrl() {
        return Settings.VERSION + "/users/messages/conversations/conversation";
    }

    private static String getConversationsUrl() {
        return Settings.VERSION + "/users/messages/conversations";
    }

    /**
     * Picks the POST path for outgoing private events from the record type: CONTACT uses the user
     * messages event path, and any other type uses the chatgroup messages event path.
     */
    private static String getEventUrl(KandyRecord destination) {
        return destination.getType() == KandyRecordType.CONTACT ?
                Settings.VERSION + "/users/messages/event" :
                Settings.VERSION + "/users/chatgroups/chatgroup/messages/event";
    }

    /**
     * Retrieve all pending messages from the server to the current connected device
     *
     * @param privateItemsListener Callback to notify when the retrieval is finished
     */
    @Override
    public final void resetEvents(final KandyResponseListener privateItemsListener) {

        // The token is checked before the device ID, so with both missing the listener sees only
        // 10510 and no request is made.
        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyEventsCoreService", "getPendingMessages:  invalid accessToken");
            if (privateItemsListener != null) {
                privateItemsListener.onRequestFailed(10510, "invalid access token");
            }

            return;
        }

        // The device ID is read from the current session user; when it is null the call fails with
        // 10501.
        final String kandyDeviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        if (kandyDeviceId == null) {
            KandyLog.e("KandyEventsCoreService", "getPendingMessages:  invalid device ID");
            if (privateItemsListener != null) {
                privateItemsListener.onRequestFailed(10501, "invalid device ID");
            }
            return;
        }

        // createParams seeds the query with the token; this GET adds nothing else to it.
        final QueryParams params = RequestUtils.createParams(accessToken);
        // The host is read from global settings on every call, so a changed host takes effect on
        // the next request.
        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        String urlSuffix = getDevicesMessagesUrl();

        final PendingEventsListenerBase other = null;

        // PendingEventsHandler parses the server reply and calls back into the anonymous listener
        // below.
        HttpRequestHelper.get(serverUrl, urlSuffix, params,
                new PendingEventsHandler(new PendingEventsListenerBase() {
                    @Override
                    public void onRequestFailed(int errorCode, String errMsg) {
                        if (privateItemsListener != null) {
                            privateItemsListener.onRequestFailed(errorCode, errMsg);
                        }

                        if (other != null) {
                            other.onRequestFailed(errorCode, errMsg);
                        }
                    }

                    @Override
                    public void onEventsReceived(boolean hasMoreEvents, ArrayList<IKandyEvent> mKandyEvents) {

                        // Events go to the registered event listeners first, so they have been
                        // delivered before onRequestSucceded fires; hasMoreEvents is not passed on
                        // to privateItemsListener.
                        dispatchEvents(mKandyEvents);

                        if (privateItemsListener != null) {
                            privateItemsListener.onRequestSucceded();
                        }

                        if (other != null) {
                            other.onEventsReceived(hasMoreEvents, mKandyEvents);
                        }
                    }
                }));
    }

    /* common request generator to be used on bulk events messages */
    private static QueryParams buildAckRequest(ArrayList<UUID> messages, KandyResponseListener privateItemsListener) {
        // Shared by deleteEvents and markEventsAsRead. It returns null only after it has already
        // reported the failure, so callers just stop on null and must not call the listener again.
        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyEventsCoreService", "sendAckMessages:  invalid accessToken");
            if (privateItemsListener != null) {
                privateItemsListener.onRequestFailed(10510, "invalid access token");
            }
            return null;
        }

        // Same token-then-device-ID order and the same codes, 10510 and 10501, as resetEvents.
        final String kandyDeviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();
        if (kandyDeviceId == null) {
            KandyLog.e("KandyEventsCoreService", "sendAckMessages:  invalid device ID");
            if (privateItemsListener != null) {
                privateItemsListener.onRequestFailed(10501, "invalid device ID");
            }
            return null;
        }

        // A null or empty list fails with 10501 and the text "invalid messages ID".
        if ((messages != null) && (messages.size() > 0)) {

            // Each UUID is added as its string form; for example, two UUIDs become a JSON array
            // string of two quoted UUIDs, sent as the messages query value.
            JSONArray array = new JSONArray();
            for (UUID uuid : messages) {
                array.put(uuid.toString());
            }

            String messagesUUID = array.toString();

            final QueryParams params = RequestUtils.createParams(accessToken);
            params.add("messages", messagesUUID);
            return params;

        } else {
            KandyLog.e("KandyEventsCoreService", "sendAckMessages:  invalid messages ID");
            if (privateItemsListener != null) {
                privateItemsListener.onRequestFailed(10501, "invalid messages ID");
            }

            return null;
        }
    }

    /**
     * Delete events from the server based on their UUID
     *
     * @param eventUUID            A list of events {@link UUID} to be deleted
     * @param privateItemsListener Callback for notify event deletion was succeeded or failed
     */
    @Override
    public final void deleteEvents(ArrayList<UUID> eventUUID, final KandyResponseListener privateItemsListener) {
        // All checks and failure reporting happen inside buildAckRequest, which returns null after
        // it has reported a problem.
        QueryParams requestParam = buildAckRequest(eventUUID, privateItemsListener);

        if (requestParam == null) {
            return;
        }

        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        String urlSuffix = getDevicesMessagesUrl();
        // DELETE on the device messages path; ResponseHandler reports the result to
        // privateItemsListener.
        HttpRequestHelper.delete(serverUrl, urlSuffix, requestParam, new ResponseHandler(privateItemsListener));

    }

    /**
     * Mark events as read on the server based on their UUID
     *
     * @param eventUUID            List of Events {@link UUID} which should be marked as read
     * @param privateItemsListener Callback for notify event mark as read was succeeded or failed
     */
    @Override
    public final void markEventsAsRead(ArrayList<UUID> eventUUID, final KandyResponseListener privateItemsListener) {
        // Takes the same acknowledgement parameters as deleteEvents; only the path and HTTP method
        // differ.
        QueryParams requestParam = buildAckRequest(eventUUID, privateItemsListener);

        if (requestParam == null) {
            return;
        }

        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        String urlSuffix = Settings.VERSION + "/devices/messages/read";

        // The UUID list travels in the query, so the POST body argument is null.
        HttpRequestHelper.post(serverUrl, urlSuffix, requestParam, null, new ResponseHandler(privateItemsListener));
    }

    /**
     * Delete an event from the server based on its UUID
     *
     * @param eventUUID            event {@link UUID} to be deleted
     * @param privateItemsListener step response callback
     */
    @Override
    public final void deleteEvent(UUID eventUUID, KandyResponseListener privateItemsListener) {

        // A null UUID fails with code 2003, unlike the 2002 that other methods here use for bad
        // arguments.
        if (eventUUID == null) {
            KandyLog.e("KandyEventsCoreService", "ackEvent:  invalid event uuid");
            privateItemsListener.onRequestFailed(2003, "invalid event uuid (null)");
            return;
        }

        // Wraps the single UUID in a one-element list so the deletion goes through deleteEvents
        // and its token, device ID and list checks.
        ArrayList<UUID> list = new ArrayList<UUID>(1);
        list.add(eventUUID);
        deleteEvents(list, privateItemsListener);
    }

    /**
     * Pulls one page of message history for one conversation and dispatches the returned events;
     * the listener learns only whether more pages remain.
     */
    @Override
    public final void pullHistoryEvents(KandyRecord kandyRecord, int pageSize, long timestamp,
                                        boolean isForward, final KandyPullHistoryEventsListner listener) {

        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyEventsCoreService", "getEventsHistory:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }

            return;
        }

        // Checked after the token, so a call missing both the token and the record reports 10510,
        // not 2002.
        if (kandyRecord == null) {
            KandyLog.d("KandyEventsCoreService", "getEventsHistory:  invalid kandyRecord");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid kandyRecord");
            }
            return;
        }

        final QueryParams params = RequestUtils.createParams(accessToken);

        // Contact conversations are keyed by URI; any other record type is keyed by user name and
        // sent as "group".
        if (kandyRecord.getType() == KandyRecordType.CONTACT) {
            params.add("conversation_id", kandyRecord.getUri());
            params.add("conversation_type", "single");
        } else {
            params.add("conversation_id", kandyRecord.getUserName());
            params.add("conversation_type", "group");
        }


        // A page size of zero or less leaves number_of_records out, and a timestamp of zero or
        // less leaves timestamp out; for example, pageSize 20 with timestamp 0 sends
        // number_of_records=20 together with the conversation keys and order.
        if (pageSize > 0) {
            params.add("number_of_records", pageSize);
        }

        if (timestamp > 0L) {
            params.add("timestamp", Long.toString(timestamp));
        }

        params.add("order", isForward ? "backward" : "forward");

        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        String urlSuffix = getConversationUrl();

        HttpRequestHelper.get(serverUrl, urlSuffix, params,
                new PendingEventsHandler(new PendingEventsListenerBase() {
                    @Override
                    public void onRequestFailed(int errorCode, String errMsg) {
                        if (listener != null) {
                            listener.onRequestFailed(errorCode, errMsg);
                        }
                    }

                    @Override
                    public void onEventsReceived(boolean hasMoreEvents, ArrayList<IKandyEvent> mKandyEvents) {

                        // Events are dispatched before onResponseSucceded, which receives only the
                        // hasMoreEvents flag and not the events.
                        dispatchEvents(mKandyEvents);

                        if (listener != null) {
                            listener.onResponseSucceded(hasMoreEvents);
                        }
                    }
                }, (byte) 0));
    }

    /**
     * Fetches the conversation list and its summary; unlike the history paths, nothing is
     * dispatched and the results go straight to the listener.
     */
    @Override
    public final void getAllConversations(final KandyAllConversationsListener listener) {
        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyEventsCoreService", "getAllConversations:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }

            return;
        }

        final QueryParams params = RequestUtils.createParams(accessToken);

        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        String urlSuffix = getConversationsUrl();

        HttpRequestHelper.get(serverUrl, urlSuffix, params,
                new AllConversationsHandler(new KandyAllConversationsListener() {
                    @Override
                    public void onRequestFailed(int errorCode, String errMsg) {
                        if (listener != null) {
                            listener.onRequestFailed(errorCode, errMsg);
                        }
                    }

                    @Override
                    public void onResponseSucceded(IKandySumOfConversation events,
                                                   ArrayList<IKandyConversation> conversations) {
                        if (listener != null) {
                            listener.onResponseSucceded(events, conversations);
                        }
                    }
                }));
    }

    /**
     * Fetches a page of conversations along with their messages; page size and timestamp are left
     * out when zero or less, using the same rules as pullHistoryEvents.
     */
    @Override
    public final void getConversationsWithMessages(int pageSize, long timestamp, boolean isForward,
                                                   final KandyAllConverstionWithMessagesListener listener) {

        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyEventsCoreService", "pullAllConversationsWithMessages:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }

            return;
        }

        final QueryParams params = RequestUtils.createParams(accessToken);

        if (pageSize > 0) {
            params.add("number_of_records", pageSize);
        }

        if (timestamp > 0L) {
            params.add("timestamp", Long.toString(timestamp));
        }

        params.add("order", isForward ? "backward" : "forward");

        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        // Uses the conversations wrapper path, which returns events, a summary and a conversation
        // list in one reply.
        String urlSuffix = Settings.VERSION + "/users/messages/conversations/wrapper";

        HttpRequestHelper.get(serverUrl, urlSuffix, params,
                new AllConversationsWithMessagesHandler(new ConversationsListenerBase() {

                    @Override
                    public void onRequestFailed(int errorCode, String errMsg) {
                        if (listener != null) {
                            listener.onRequestFailed(errorCode, errMsg);
                        }
                    }

                    @Override
                    public void onConversationsReceived(boolean hasMoreEvents, ArrayList<IKandyEvent> kandyEvents,
                                                        ConversationSummary conversationSummary, ArrayList<IKandyConversation> conversations) {

                        // Events found in the conversations are dispatched first; the listener
                        // then gets the flag, the summary and the conversations, but not the
                        // events themselves.
                        dispatchEvents(kandyEvents);

                        if (listener != null) {
                            listener.onResponseSucceded(hasMoreEvents, conversationSummary, conversations);
                        }
                    }
                }));
    }

    /**
     * Sends one DELETE that names message IDs within a single destination's conversation.
     */
    @Override
    public final void sendReadReceipts(List<String> eventUuids, KandyRecord destination, final KandyResponseListener listener) {

        KandyLog.d("KandyEventsCoreService", "deleteHistoryEvents:  destination = " + destination + " eventUuids = " + eventUuids);
        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyEventsCoreService", "deleteHistoryEvents:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }

            return;
        }

        // A null or empty ID list fails with 2002 before the destination is looked at.
        if ((eventUuids == null) || (eventUuids.size() <= 0)) {
            KandyLog.e("KandyEventsCoreService", "deleteHistoryEvents:  invalid events Id");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid events Id");
            }

            return;
        }

        // A URI is required for every destination type, including groups, even though a group's
        // conversation ID comes from its user name.
        if ((destination == null) || (destination.getUri() == null)) {
            KandyLog.e("KandyEventsCoreService", "deleteHistoryEvents:  invalid destination");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid destination");
            }

            return;
        }

        final QueryParams params = RequestUtils.createParams(accessToken);

        String conversationId = destination.getType() == KandyRecordType.CONTACT ?
                destination.getUri() :
                destination.getUserName();

        // For a group whose user name is null, conversation_id is left out and the request is
        // still sent.
        if (conversationId != null) {
            params.add("conversation_id", conversationId);
        }

        // Convert to json array.
        JSONArray jsonArray = new JSONArray();
        // The IDs are copied in order; for example, "a" and "b" become ["a","b"] in the messages
        // query value.
        for (String eventUuid : eventUuids) {
            jsonArray.put(eventUuid);
        }
        params.add("messages", jsonArray.toString());

        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        String urlSuffix = getConversationUrl() + "/messages";
        HttpRequestHelper.delete(serverUrl, urlSuffix, params, new ResponseHandler(listener));

    }

    /**
     * Sends one DELETE on the conversation path that names the conversations of all the given
     * records.
     */
    @Override
    public final void getEventsForRecords(List<KandyRecord> destinations, final KandyResponseListener listener) {

        KandyLog.d("KandyEventsCoreService", "deleteConversations:  destinations = " + destinations);

        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyEventsCoreService", "deleteConversations:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }

            return;
        }

        if ((destinations == null) || (destinations.size() <= 0)) {
            KandyLog.e("KandyEventsCoreService", "deleteConversations:  invalid destinations");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid destinations");
            }

            return;
        }

        final QueryParams params = RequestUtils.createParams(accessToken);

        JSONArray conversationUserIds = new JSONArray();
        // Each record maps to its URI for CONTACT and to its user name otherwise. Records that map
        // to null are skipped, so three records with one null give a two-element array, and if all
        // are null the string "[]" is still sent.
        for (KandyRecord record : destinations) {
            String conversationId = record.getType() == KandyRecordType.CONTACT ?
                    record.getUri() :
                    record.getUserName();

            if (conversationId != null) {
                conversationUserIds.put(conversationId);
            }
        }
        params.add("conversations", conversationUserIds.toString());

        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        String urlSuffix = getConversationUrl();
        HttpRequestHelper.delete(serverUrl, urlSuffix, params, new ResponseHandler(listener));

    }

    /**
     * DELETE on the whole conversations collection, carrying only the token and no conversation
     * filter.
     */
    @Override
    public final void stopEventsSync(final KandyResponseListener listener) {

        KandyLog.d("KandyEventsCoreService", "deleteAllConversations:  ");

        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyEventsCoreService", "deleteAllConversations:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }

            return;
        }

        final QueryParams params = RequestUtils.createParams(accessToken);

        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        String urlSuffix = getConversationsUrl();
        HttpRequestHelper.delete(serverUrl, urlSuffix, params, new ResponseHandler(listener));

    }

    /**
     * Send a wakeup call through a private message to a specific user
     *
     * @param destination The uri of the destination to which the wakeup call will be sent
     * @param sessionId   The Session ID for the wakeup call
     */
    public static void sendWakeupEvent(KandyRecord destination, String sessionId, KandyResponseListener privateItemsListener) {

        // Static, so it can be called without the shared instance; it posts a wake-up private
        // event to the destination and then records an analytics report.
        KandyLog.d("KandyEventsCoreService", "sendWakeupEvent:  destination = " + destination);

        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyEventsCoreService", "sendWakeupEvent:  invalid accessToken");
            privateItemsListener.onRequestFailed(10510, "invalid access token");
            return;
        }

        if (destination == null) {
            KandyLog.e("KandyEventsCoreService", "sendWakeupEvent:  invalid destination");
            privateItemsListener.onRequestFailed(2002, "invalid destination");
            return;
        }

        // The session ID is stored in the wake-up item exactly as given; this method does not
        // check it.
        final WakeupPrivateItem wakeupPrivateItem = new WakeupPrivateItem();
        wakeupPrivateItem.setSessionId(sessionId);

        PrivateEvent privateEvent = new PrivateEvent(destination, wakeupPrivateItem);
        // Marked outgoing before the event is serialized for the POST below.
        privateEvent.setIncoming(false);


        final QueryParams params = RequestUtils.createParams(accessToken);

        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        String urlSuffix = getEventUrl(destination);


        // The event JSON is the request body; the query carries only the token.
        HttpRequestHelper.post(serverUrl, urlSuffix, params, privateEvent.toJson(), new ResponseHandler(privateItemsListener));


        // The report is built right after the POST is issued, without waiting for its reply, so it
        // is recorded whether or not the send later succeeds.
        final JSONObject info = new JSONObject();

        try {
            info.put("uniqueId", sessionId);
        } catch (JSONException exception) {
            // A JSON error here only prints the stack trace; the report is still added with
            // whatever info holds.
            exception.printStackTrace();
        }

        // Records a PUSH report for sending a wake-up; the engine from KandyServices receives it
        // through addReport.
        final Report report = new Report(ReportType.PUSH, ClientAction.CALL_SEND_WAKEUP_MESSAGE, info);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }

    /**
     * Send a user typing indication through a private message to a specific user
     *
     * @param item        user typing indication media item
     * @param destination destination to send the typing indication to
     * @param listener    a {@link KandyResponseListener} which will be notified .
     */
    @Override
    public final void sendTypingIndication(KandyTypingIndicationItem item, KandyRecord destination, KandyResponseListener listener) {

        KandyLog.d("KandyEventsCoreService", "sendUserTypingIndication: typingIndicationItem: "
                + item
                + " destination: " + destination);

        // Checks run in this order: token (10510), then item, then destination (both 2002).
        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e("KandyEventsCoreService", "sendUserTypingIndication:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "invalid access token");
            }

            return;
        }

        if (item == null) {
            KandyLog.e("KandyEventsCoreService", "sendUserTypingIndication:  invalid privateItem");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid destination");
            }

            return;
        }

        if (destination == null) {
            KandyLog.e("KandyEventsCoreService", "sendUserTypingIndication:  invalid destination");
            if (listener != null) {
                listener.onRequestFailed(2002, "invalid destination");
            }

            return;
        }

        // Unlike sendWakeupEvent, this does not set the event's incoming flag before it is
        // serialized.
        PrivateEvent privateEvent = new PrivateEvent(destination, item);

        final QueryParams params = RequestUtils.createParams(accessToken);

        String serverUrl = KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
        String urlSuffix = getEventUrl(destination);

        // Posted to the contact or chatgroup event path chosen by getEventUrl from the
        // destination's type.
        HttpRequestHelper.post(serverUrl, urlSuffix, params, privateEvent.toJson(), new ResponseHandler(listener));
    }

    /**
     * Handles a received private event according to its item type.
     *
     * @param privateEvent the private event
     * @param listener     listener for notifying when handling is done or error occur
     */
    public final void handlePrivateEvent(PrivateEvent privateEvent, KandyResponseListener listener) {

        // A null event or a null item returns without calling the listener at all.
        if (privateEvent == null) {
            KandyLog.d("KandyEventsCoreService", "handlePrivateEvent:  privateEvent = null");
            return;
        }

        PrivateItemRequest privateItem = privateEvent.getItem();
        if (privateItem == null) {
            KandyLog.d("KandyEventsCoreService", "handlePrivateEvent:  privateItem = null");
            return;
        }

        // Only WAKEUP and TYPING do any work; UNKNOWN and any other type are ignored and the
        // listener is never called.
        switch (privateItem.getPrivateItemType()) {
            case WAKEUP:
                handleWakeupEvent(privateEvent, listener);
                break;
            case TYPING:
                handleTypingIndicationEvent(privateEvent, listener);
                break;
            case UNKNOWN:
            default:
        }
    }

    /**
     * Stores the event and turns power saving off. If already connected with a non-empty token, it
     * reports and succeeds at once; otherwise it tries to log in with the session user's stored
     * credentials and reports only after that login succeeds.
     */
    private void handleWakeupEvent(final PrivateEvent privateEvent, final KandyResponseListener listener) {
        KandyLog.d("KandyEventsCoreService",
                "handleWakeupEvent:  Wake up call message received " + privateEvent);
        final KandyConnectionState connectionState = KandyAccessFacade.getInstance().getConnectionState();
        final String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        Log.d("KandyEventsCoreService", "Put it to mPendingEventMap, key:" + privateEvent.getSender() +
                ", value :" + privateEvent.getSessionId());
        // The event is stored under its sender before any connection check, so it is kept whether
        // the later connect succeeds or fails.
        SpidrCallCoreService.getInstance().pendingEventMap.put(privateEvent.getSender(), privateEvent);
        KandyLog.d("KandyEventsCoreService", "handleWakeupEvent:  turn on kandy web socket");
        // Power saving is disabled in every case, before the connection state is checked.
        KandyGlobalSettingsImpl.getInstance().setPowerSaverEnable(false);
        // Both conditions are needed: a CONNECTED state with an empty token still takes the
        // reconnect branch.
        if (connectionState.equals(KandyConnectionState.CONNECTED) && !TextUtils.isEmpty(accessToken)) {
            KandyLog.d("KandyEventsCoreService",
                    "handleWakeupEvent:  Wake up call message received stae is connected no action needed");
            reportWakeupEvent(privateEvent);

            if (listener != null) {
                listener.onRequestSucceded();
            }
        } else {
            KandyLog.e("KandyEventsCoreService", "handleKandyMessage: media item is null ");
            //try to connect the sdk
            IKandyUser user = Kandy.getSession().getKandyUser();
            // If there is no session user, nothing else happens and neither listener callback
            // fires.
            if (null != user) { // USER EXISTS
                try {
                    // A KandyIllegalArgumentException raised anywhere in this block is caught
                    // below and reported as failure 1004.
                    KandyRecord destination = new KandyRecord(user.getUserId());
                    KandyLog.d("KandyEventsCoreService",
                            "handleWakeupEvent Application disconnected try to connect");
                    KandyCore.getInstance().getModules().getAccessModule().connect(destination,
                            user.getPassword(),
                            new KandyLoginResponseListener() {
                                @Override
                                public void onRequestFailed(int errorCode, String errorMsg) {
                                    KandyLog.e("KandyEventsCoreService",
                                            "handleWakeupEvent Application is not connected, push event cannot be handled");
                                    if (listener != null) {
                                        listener.onRequestFailed(
                                                1004,
                                                "Application is not connected, Wake up call received, connect");
                                    }
                                }

                                @Override
                                public void onLoginSucceeded() {
                                    KandyLog.d("KandyEventsCoreService",
                                            "handleWakeupEvent Login succeeded, forward push event");
                                    // The receive report is added only after login succeeds, so a
                                    // failed reconnect never produces one.
                                    reportWakeupEvent(privateEvent);
                                    if (listener != null) {
                                        listener.onRequestSucceded();
                                    }
                                }
                            });
                } catch (KandyIllegalArgumentException e) {
                    KandyLog.e("KandyEventsCoreService",
                            "handleWakeupEvent Application is not connected, push event cannot be handled");
                    if (listener != null) {
                        listener.onRequestFailed(
                                1004,
                                "Application is not connected, Wake up call received, connect");
                    }
                }
            }
        }
    }

    private void handleTypingIndicationEvent(PrivateEvent privateEvent, KandyResponseListener listener) {

        KandyLog.d("KandyEventsCoreService", "handleTypingIndicationEvent: privateEvent: " + privateEvent);

        // The cast relies on handlePrivateEvent sending only TYPING items here.
        KandyTypingIndicationItem typingIndicationItem = (KandyTypingIndicationItem) privateEvent.getItem();
        KandyRecord fromUserNumber = privateEvent.getSender();
        KandyRecord toDestination = privateEvent.getTarget();

        // notify a chats listener that a typing indication was received.
        ChatCoreService chatCoreService = (ChatCoreService)
                KandyCore.getInstance().getModules().getChatModule();
        // Sender and target are handed to the chat module, which is cast to ChatCoreService to
        // deliver the typing indication.
        chatCoreService.onUserTypingIndicationReceived(typingIndicationItem, fromUserNumber, toDestination);
    }

    /**
     * Public entry point that passes a conversations-deleted event to the inherited
     * onConversationsDeleted dispatch.
     */
    public final void handleConversationsDeleted(KandyConversationsDeletedEvent kandyConversationsDeletedEvent) {
        super.onConversationsDeleted(kandyConversationsDeletedEvent);
    }

    /**
     * Public entry point that passes a history-deleted event to the inherited
     * onHistoryEventsDeleted dispatch.
     */
    public final void handleHistoryEventsDeleted(KandyHistoryEventsDeletedEvent kandyHistoryEventsDeletedEvent) {
        super.onHistoryEventsDeleted(kandyHistoryEventsDeletedEvent);
    }

    /**
     * Builds a PUSH report for a received wake-up holding the session ID and push method; if JSON
     * building fails, the error is logged and no report is added.
     */
    private static void reportWakeupEvent(PrivateEvent privateEvent) {
        try {

            /**
             * Put data into Json object for report.
             */
            final JSONObject info = new JSONObject();
            info.put("uniqueId", privateEvent.getSessionId());
            // toString is called on the receive method directly, so the event must carry a
            // non-null receive method.
            info.put("pushMethod", privateEvent.getRecevieMethod().toString());

            final Report report =
                    new Report(ReportType.PUSH, ClientAction.CALL_RECEIVE_WAKEUP_MESSAGE, info);
            KandyCore.getInstance();
            KandyServices.getEngine().addReport(report);

        } catch(JSONException e) {
            Log.e("KandyEventsCoreService", "Push event could not be reported, " + e.getLocalizedMessage());
        }
    }

}
