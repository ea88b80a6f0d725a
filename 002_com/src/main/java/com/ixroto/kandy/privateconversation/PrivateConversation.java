/*
 * Holds the record and kind of a private conversation, filled through setters and read back
 * through the conversation interface.
 */
package com.ixroto.kandy.privateconversation;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.events.IKandyConversation;
import com.ixroto.kandy.api.services.events.KandyConversationType;

public final class PrivateConversation implements IKandyConversation {

    /**
     * Null until setRecord is called; the getter returns it unchecked.
     */
    private KandyRecord record;
    /**
     * Null until setType is called, so callers of getConversationType must allow for null.
     */
    private KandyConversationType type;


    @Override
    public final KandyRecord getConversationKandyRecord() {
        return record;
    }

    @Override
    public final KandyConversationType getConversationType() {
        return type;
    }

    public final void setRecord(KandyRecord record) {
        this.record = record;
    }

    public final void setType(KandyConversationType type) {
        this.type = type;
    }

}
