package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * Synced contacts server response listener
 *
 */
public abstract class KandySyncedContactsListener extends KandyBaseResponseListener
{

    /**
     * This callback is invoked when the request succeeded.<br>
     *
     * @param contactList
     *              The list of IKandySyncedContact objects
     */
    abstract public void onRequestSucceded(List<IKandySyncedContact> contactList);
}
