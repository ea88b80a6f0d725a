/*
 * Base type for call participants that stores the KandyRecord passed in; AbstractCall's
 * participant list holds this type.
 */
package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.call.types.Participant;

public abstract class AbstractParticipant implements Participant {
    private KandyRecord record;

    public AbstractParticipant(KandyRecord record) {
        this.record = record;
    }

}
