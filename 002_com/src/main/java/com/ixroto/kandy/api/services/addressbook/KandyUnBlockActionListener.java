package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * Contact Kandy unblock response listener
 *
 */

public abstract class KandyUnBlockActionListener extends KandyBaseResponseListener
{

    /**
     * This callback is invoked when unblocking a list of contacts was executed.<br>
     *
     * @param unblockedContacts
     *              List of unblocked KandyRecords
     * @param failedUnblockedContacts
     *              List of UserIds that were failed to unblock
     */
    abstract public void onRequestSucceded(List<KandyRecord> unblockedContacts, List<KandyRecord> failedUnblockedContacts);
}
