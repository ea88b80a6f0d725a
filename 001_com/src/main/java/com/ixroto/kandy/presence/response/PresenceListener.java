/*
 * Callback that receives a single presence update for a user.
 */
package com.ixroto.kandy.presence.response;

import com.ixroto.kandy.api.services.presence.IKandyPresence;

public interface PresenceListener {

    void onPresenceReceived(IKandyPresence presRecived);

}
