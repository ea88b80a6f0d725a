/*
 * Abstract response listener for pullHistoryEvents, whose success callback carries only a flag for
 * whether more events remain.
 */
package com.ixroto.kandy.api.services.events;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

public abstract class KandyPullHistoryEventsListner extends KandyBaseResponseListener {
    /**
     * Called if the response is successful.
     *
     */
    public abstract void onResponseSucceded(boolean hasMore);
}
