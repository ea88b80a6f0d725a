/*
 * Abstract Participant base that keeps the KandyRecord given to its constructor; CallRecord, which
 * is stored in the participants lists, extends it.
 */
package com.ixroto.kandy.core.services.calls.core;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.call.types.Participant;

/**
 * Base implementation of call party.
 */
public abstract class CallParticipant implements Participant {

    private KandyRecord record;

    public CallParticipant(KandyRecord record) {
        this.record = record;
    }

}
