package com.ixroto.kandy.c.c.message;

import com.ixroto.kandy.core.events.EventConfig;
import com.ixroto.kandy.c.c.message.api.MessageHandlerApi;

/**
 * The Class AbstractMessageHandler.
 */
public abstract class AbstractMessageHandler implements MessageHandlerApi {

    /** The config. */
    private EventConfig config;

    /**
     * Gets the config.
     *
     * @return the config
     */
    public EventConfig getConfig() {
        // Null until setConfig is called. This class creates no default.
        return config;
    }

    /**
     * Sets the config.
     *
     * @param config
     *         the config
     */
    public void setConfig(EventConfig config) {
        this.config = config;
    }

}
