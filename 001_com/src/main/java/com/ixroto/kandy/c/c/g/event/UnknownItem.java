/*
 * Payload used when the message type is not recognized; it parses nothing and serializes only its
 * UNKNOWN type.
 */
package com.ixroto.kandy.c.c.g.event;

import com.ixroto.kandy.events.api.WakeupType;

import org.json.JSONObject;

public class UnknownItem extends PrivateItemBase {

    @Override
    public WakeupType getReason() {
        return WakeupType.UNKNOWN;
    }

    @Override
    public void initFromJson(JSONObject jsonObject) {
        // nothing ..
    }
    
    @Override
    public JSONObject toJson() {
    	return super.toJson();
    }
}
