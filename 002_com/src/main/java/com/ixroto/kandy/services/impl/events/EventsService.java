/*
 * Offers one lazily created events service whose methods fetch the events module from the core on
 * each call and forward their arguments and listener to it. Callers get results only through the
 * listener objects they pass in, since every method here returns nothing. No state is kept here
 * beyond the instance itself. Notification listeners are added to and removed from the events
 * module directly.
 */
package com.ixroto.kandy.services.impl.events;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.events.IKandyEventsService;
import com.ixroto.kandy.api.services.events.KandyAllConversationsListener;
import com.ixroto.kandy.api.services.events.KandyAllConverstionWithMessagesListener;
import com.ixroto.kandy.api.services.events.KandyEventsServiceNotificationListener;
import com.ixroto.kandy.api.services.events.KandyPullHistoryEventsListner;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

public final class EventsService implements IKandyEventsService {

    /**
     * Singleton instance
     */
    private static EventsService instance = null;

    /**
     * Private constructor
     */
    private EventsService() {
        KandyLog.d("KandyEventsService", "initialize KandyEventsService");
    }

    /**
     * @return <code>EventsService</code> singleton instance.
     */
    public synchronized static EventsService getInstance() {
        // The synchronized accessor keeps concurrent first calls from creating two instances.
        if (instance == null) {
            instance = new EventsService();
        }
        return instance;
    }

	@Override
    public final void pullPendingEvents(KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getEventsModule().resetEvents(listener);
    }

	@Override
    public final void pullHistoryEvents(KandyRecord record, int num, long eventId, boolean forward, KandyPullHistoryEventsListner listner) {
        // All five arguments, including the count, event id and direction flag, pass through
        // untouched, and this method does no range checks of its own.
        KandyCore.getInstance().getModules().getEventsModule().pullHistoryEvents(record, num, eventId, forward, listner);
    }

	@Override
    public final void getAllConversations(KandyAllConversationsListener listener) {
        // The conversation list is not returned; the method only passes the listener on.
        KandyCore.getInstance().getModules().getEventsModule().getAllConversations(listener);
    }

	@Override
    public final void pullAllConversationsWithMessages(int numOfMessages, long latestEventId, boolean forward, KandyAllConverstionWithMessagesListener listener) {
        // The message count, latest event id and direction flag likewise reach the module exactly
        // as given, with no checks here.
        KandyCore.getInstance().getModules().getEventsModule().getConversationsWithMessages(numOfMessages, latestEventId, forward, listener);
    }

	@Override
    public final void deleteHistoryEvents(List<String> ids, KandyRecord record, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getEventsModule().sendReadReceipts(ids, record, listener);
    }

	@Override
    public final void deleteConversations(List<KandyRecord> conversations, KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getEventsModule().getEventsForRecords(conversations, listener);
    }

	@Override
    public final void deleteAllConversations(KandyResponseListener listener) {
        KandyCore.getInstance().getModules().getEventsModule().stopEventsSync(listener);
    }

	@Override
    public final void registerNotificationListener(KandyEventsServiceNotificationListener notificationListener) {
        // Notification listeners are kept by the events module, and this class holds no list of
        // its own.
        KandyCore.getInstance().getModules().getEventsModule().addNotificationListener(notificationListener);
    }

	@Override
    public final void unregisterNotificationListener(KandyEventsServiceNotificationListener notificationListener) {
        KandyCore.getInstance().getModules().getEventsModule().removeNotificationListener(notificationListener);
    }
}
