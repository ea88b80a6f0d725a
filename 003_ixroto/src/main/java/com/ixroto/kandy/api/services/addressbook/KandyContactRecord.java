package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * This class add forward compatibility for adding extra params without APIs changes.
 */
public class KandyContactRecord {
    /**
     * Stays null when the no-argument constructor is used, so getServerIdentifier returns null
     * until setServerIdentifier gives it a value.
     */
    private KandyRecord mKandyRecord = null;

    /**
     * Instantiates a new kandy contact record.
     */
    public KandyContactRecord() {

    }

    /**
     * Instantiates a new kandy contact record.
     *
     * @param kandyRecord the KandyRecord
     */
    public KandyContactRecord(KandyRecord kandyRecord) {
        this.mKandyRecord = kandyRecord;
    }

    /**
     * Get the kandy calling identifier.
     *
     * @return Return KandyRecord instance.
     */
    public KandyRecord getServerIdentifier() {
        return mKandyRecord;
    }


    /**
     * Set the kandy calling identifier.
     *
     * @param kandyRecord the KandyRecord to be used
     */
    public void setServerIdentifier(KandyRecord kandyRecord) {
        this.mKandyRecord = kandyRecord;
    }
}
