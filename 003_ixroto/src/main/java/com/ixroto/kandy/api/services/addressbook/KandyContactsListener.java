package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * The listener for receiving the response of a contacts list request.
 */
public abstract class KandyContactsListener extends KandyBaseResponseListener {
    /**
     * Called when a contacts request handled by the Server and response is successful.
     *
     * @param contacts - response from server
     */
    public abstract void onRequestSucceded(List<IKandyContact> contacts);
}
