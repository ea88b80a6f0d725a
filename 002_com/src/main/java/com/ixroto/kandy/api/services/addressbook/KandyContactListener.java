package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Contact Kandy main listener class
 *
 */

public abstract class KandyContactListener extends KandyBaseResponseListener {

    /**
     * This callback is invoked when the request succeeded.<br>
     *
     * @param contact IKandySyncedContact object
     */
    abstract public void onRequestSucceded(IKandySyncedContact contact);

}
