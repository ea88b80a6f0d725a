package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * The listener for receiving the response of a single contact request.
 */
public abstract class KandyContactListener extends KandyBaseResponseListener {
    /**
     * Called when a contact request handled by the Server and response is successful.
     *
     * @param contact - contact object
     */
    public abstract void onRequestSucceded(IKandyContact contact);
}
