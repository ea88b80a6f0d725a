/*
 * Stands in for private items whose type is unrecognised: it serializes only its UNKNOWN type and
 * has no session id.
 */
package com.ixroto.kandy.privateconversation;

import com.ixroto.kandy.events.api.PrivateItemType;

import org.json.JSONObject;

public final class UnknownPrivateItem extends BasePrivateItem {
    /**
     * The payload is ignored, so nothing beyond the type survives a round trip.
     */
    @Override
    public final void initFromJson(JSONObject payload) {
    }

    @Override
    public final JSONObject toJson() {
        return super.toJson();
    }

    @Override
    public final PrivateItemType getPrivateItemType() {
        return PrivateItemType.UNKNOWN;
    }

    /**
     * Null here makes PrivateEvent.getSessionId and its "UUID" field null for unknown items.
     */
    @Override
    public final String getSessionId() {
        return null;
    }

}
