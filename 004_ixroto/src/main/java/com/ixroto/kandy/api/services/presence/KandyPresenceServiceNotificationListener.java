package com.ixroto.kandy.api.services.presence;

/**
 * Implemented by callers to receive each reported presence state change.
 */
public interface KandyPresenceServiceNotificationListener {

    /**
     * Event on presence state change.
     */
    void onPresenceStateChanged(final IKandyPresence presence);

}
