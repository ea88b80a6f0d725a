package com.ixroto.kandy.push.handler;

import com.ixroto.kandy.core.impl.EventsHandler;
import com.ixroto.kandy.push.transport.PushTransport;

/**
 * This class contains the implementation of the
 * {@link PushTransport#setPushHandler} method.
 */

public abstract class BasePushTransport implements PushTransport {

    /** The handler which is notified when push messages are received */
    private EventsHandler pushHandler;

    /**
     * Gets the handler which is notified when push messages are received.
     * @return some handler
     */
    public final EventsHandler getPushHandler() {
        // Null until setPushHandler runs; subclasses must cope with that.
        return pushHandler;
    }

    /**
     * Sets the handler which is notified when push messages are received.
     * @param pushHandler some handler
     */
    @Override
    public final void setPushHandler(EventsHandler pushHandler) {
        // Final, so subclasses cannot override it. A later call replaces the earlier handler.
        this.pushHandler = pushHandler;
    }

}
