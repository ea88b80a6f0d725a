package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Notified upon termination of the retrieve presence RESTful operation.
 *
 */
public abstract class KandyPresenceResponseListener extends KandyBaseResponseListener {
    
    /**
     * Indicates that the retrieve of the presence request has been successfully performed.
     *
     * @param kandyPresences A List of a Presences for all the users contained in users ArrayList param.
     * @param usersNoPresence A List of all the users contained in users ArrayList param which do not have presence.
     */
    public abstract void onRequestSucceed(ArrayList<IKandyPresence> kandyPresences, ArrayList<KandyRecord> usersNoPresence);
}
