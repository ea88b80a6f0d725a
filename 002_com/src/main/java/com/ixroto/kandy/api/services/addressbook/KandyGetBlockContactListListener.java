package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * Get block contact list response listener
 *
 */
public abstract class KandyGetBlockContactListListener extends KandyBaseResponseListener
{

    /**
     * This callback is invoked when contacts are received.
     *
     * @param blockedUserIds
     *              The list of KandyRecords of blocked users
     */
    abstract public void onRequestSucceded(List<KandyRecord> blockedUserIds);
}
