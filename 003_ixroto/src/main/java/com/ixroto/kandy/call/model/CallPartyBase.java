/*
 * Abstract CallParty base that keeps the KandyRecord passed to its constructor in a private field.
 */
package com.ixroto.kandy.call.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.call.contract.CallParty;

public abstract class CallPartyBase implements CallParty {

    private KandyRecord record;

    public CallPartyBase(KandyRecord record) {
        this.record = record;
    }

}
