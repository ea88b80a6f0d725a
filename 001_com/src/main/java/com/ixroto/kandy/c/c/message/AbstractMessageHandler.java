package com.ixroto.kandy.c.c.message;

import com.ixroto.kandy.core.impl.EventsHandler;
import com.ixroto.kandy.c.c.message.api.MessageHandlerApi;

/**
 * The Class AbstractMessageHandler.
 */
public abstract class AbstractMessageHandler implements MessageHandlerApi {

    /** The config. */
    private EventsHandler config;

    /**
     * Gets the config.
     *
     * @return the config
     */
    public EventsHandler getConfig() {
        // Null until setConfig is called. This class creates no default.
        return config;
    }

    /**
     * Sets the config.
     *
     * @param config
     *         the config
     */
    public void setConfig(EventsHandler config) {
        this.config = config;
    }

}
