package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.ArrayList;

/**
 * The lookup is asynchronous. The listener gets found presences and users without presence as
 * separate lists.
 */
public interface IKandyPresenceService {

    /**
     * Retrieves the presence of the given Kandy users.
     *
     * @param users Kandy users to retrieve presence of.
     * @param kandyPresenceResponseListener KandyPresenceResponseListener
     * implementation that receives the asynchronous response for this request.
     */
    public void retrievePresence(ArrayList<KandyRecord> users, KandyPresenceResponseListener kandyPresenceResponseListener);
}
