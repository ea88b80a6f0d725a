/*
 * Base holder for a contact entry's optional server identifier, shared by the phone and email
 * record classes.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

public class KandyContactRecord {
    private KandyRecord mKandyRecord;

    /**
     * Leaves the identifier null until setServerIdentifier is called.
     */
    public KandyContactRecord() {
    }

    public KandyContactRecord(KandyRecord kandyRecord) {
        mKandyRecord = kandyRecord;
    }

    public KandyRecord getServerIdentifier() {
        return mKandyRecord;
    }


    /**
     * Kandy contact server identifier
     */
    public void setServerIdentifier(KandyRecord mKandyRecord) {
        this.mKandyRecord = mKandyRecord;
    }
}
