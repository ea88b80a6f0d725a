/*
 * Routes the events API through a lazily created singleton that holds no event data. Each method
 * fetches the events module from KandyCore on every call and passes its arguments through
 * unchanged, and results come back through the supplied listener rather than as return values. The
 * history and conversation pulls take a count, a timestamp and a direction flag, which reach the
 * module as given.
 */
package com.ixroto.kandy.events2;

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

    public class EventsService implements IKandyEventsService {
    
        private static final String TAG = EventsService.class.getSimpleName();
    
        private static EventsService instance = null;
    
        /**
         * Synchronized so that only one instance is built even if several threads make the first
         * call together; later calls return the stored instance.
         */
        public static synchronized EventsService getInstance() {
            if (instance == null) {
                instance = new EventsService();
            }
    
            return instance;
        }
    
        /**
         * Private constructor, so getInstance is the only way to obtain the service; the debug
         * line appears once, when the instance is first made.
         */
        private EventsService() {
            KandyLog.d(TAG, "initialize " + TAG);
        }


        @Override
        public void pullPendingEvents(KandyResponseListener listener) {
            KandyCore.getInstance().getModules().getEventsModule().resetEvents(listener);        }

        @Override
        public void pullHistoryEvents(KandyRecord destination, int numberOfEvents, long timestamp,
                boolean moveBackword, KandyPullHistoryEventsListner listener) {
            
            // No range check happens here: a zero or negative numberOfEvents, or any timestamp,
            // reaches pullHistoryEvents exactly as the caller gave it, along with the destination
            // record.
            KandyCore.getInstance().getModules().getEventsModule().pullHistoryEvents(destination, numberOfEvents, timestamp, moveBackword, listener);

        }

        @Override
        public void getAllConversations(KandyAllConversationsListener listener) {
            
            // Takes only a listener; the conversation list is delivered to it by the module, not
            // returned.
            KandyCore.getInstance().getModules().getEventsModule().getAllConversations(listener);
            
        }

        @Override
        public void pullAllConversationsWithMessages(int numberOfEvents, long timestamp,
                boolean moveBackword, KandyAllConverstionWithMessagesListener listener) {

            // Same count, timestamp and direction arguments as pullHistoryEvents but with no
            // destination record, forwarded under the module's getConversationsWithMessages name.
            KandyCore.getInstance().getModules().getEventsModule().getConversationsWithMessages(numberOfEvents, timestamp, moveBackword, listener);

        }

        @Override
        public void deleteHistoryEvents(List<String> ids, KandyRecord record, KandyResponseListener listener) {
            KandyCore.getInstance().getModules().getEventsModule().sendReadReceipts(ids, record, listener);
        }

        @Override
        public void deleteConversations(List<KandyRecord> conversations, KandyResponseListener listener) {
            KandyCore.getInstance().getModules().getEventsModule().getEventsForRecords(conversations, listener);
        }

        @Override
        public void deleteAllConversations(KandyResponseListener listener) {
            KandyCore.getInstance().getModules().getEventsModule().stopEventsSync(listener);
        }

        @Override
        public void registerNotificationListener(KandyEventsServiceNotificationListener listener) {
            // Registration is stored in the events module; this singleton keeps no listener list,
            // and removal goes to the same module below.
            KandyCore.getInstance().getModules().getEventsModule().addNotificationListener(listener);
        }

        @Override
        public void unregisterNotificationListener(KandyEventsServiceNotificationListener listener) {
            KandyCore.getInstance().getModules().getEventsModule().removeNotificationListener(listener);
        }

    }
