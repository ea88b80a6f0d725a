package com.ixroto.kandy.events.api;

import com.ixroto.kandy.core.model.JsonSerializable;

/**
 * Defines a request for a private item.
 */
public interface PrivateItemRequest extends JsonSerializable{

    /**
     * Gets private item request type
     *
     * @return the request type.
     */
    PrivateItemType getPrivateItemType();

    /**
     * Gets session ID.
     *
     * @return session ID.
     */
    String getSessionId();
}
