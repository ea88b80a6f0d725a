package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.Date;

/**
 * Presence of one Kandy user: whose it is and when that user was last seen.
 */
public interface IKandyPresence {

    /**
     * The Kandy user this presence belongs to.
     *
     * @return KandyRecord containing representation of the Kandy user.
     */
    abstract KandyRecord getUser();

    /**
    * Last seen date/time for the Kandy user.
    *
    * @return Last seen time of the Kandy user.
    */
    abstract Date getLastSeenDate();
}
