package com.ixroto.kandy.presence.listener;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;

import java.util.ArrayList;

/**
 * PresenceDispatcher implements this together with PresenceListener, so one object both requests
 * presence and passes on changes.
 */
public interface PresenceFetcher {

    /**
     * Fetches the presence (last seen date) of the given users.
     */
    void fetchPresence(ArrayList<KandyRecord> users,
                       KandyPresenceResponseListener callback) ;
}
