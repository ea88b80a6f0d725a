package com.ixroto.kandy.api.services.profile;

/**
 * Receives profile notifications. The only one declared is the allow-send-read change.
 */
public interface KandyProfileServiceNotificationListener {

    /**
     * Called every time when user allow send read changed
     *
     * @param allowSendRead allow send read event
     */
    void onAllowSendReadChanged(KandyAllowSendReadEvent allowSendRead);
}
