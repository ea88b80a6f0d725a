package com.ixroto.kandy.presence.response;

import com.ixroto.kandy.api.services.presence.IKandyPresence;

/**
 * This is a listener for presence changes of a user.
 */
public interface PresenceListener {
    /**
     * This method gets called when there is a presence change of a user.
     */
    public void onPresenceChanged(IKandyPresence presence);
}
