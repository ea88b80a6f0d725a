/*
 * Represents a participant built from a KandyRecord: it passes the record to the
 * AbstractParticipant constructor and adds no state or behavior of its own.
 */
package com.ixroto.kandy.call.spidr;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.call.impl.AbstractParticipant;

public class CallRecordSession extends AbstractParticipant {

    /**
     * Class name
     */
    private static final String TAG = CallRecordSession.class.getSimpleName();

    public CallRecordSession(KandyRecord kandyRecord) {
        super(kandyRecord);
    }
}
