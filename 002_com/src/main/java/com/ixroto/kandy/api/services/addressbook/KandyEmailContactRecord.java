/*
 * Pairs an email address with its kind and can tie it to a server identifier through the base
 * class.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

public class KandyEmailContactRecord extends KandyContactRecord {

    private String mAddress;
    private KandyContactRecordType mType;

    /**
     * This constructor leaves the server identifier null.
     */
    public KandyEmailContactRecord(String address, KandyContactRecordType type) {
        mAddress = address;
        mType = type;
    }

    public KandyEmailContactRecord(String address, KandyContactRecordType type, KandyRecord kandyRecord) {
        super(kandyRecord);
        mAddress = address;
        mType    = type;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public KandyContactRecordType getType() {
        return mType;
    }

    public void setType(KandyContactRecordType type) {
        mType = type;
    }

    @Override
    public String toString() {
        // Prints the address, then the type name in brackets: address "x" with WORK gives "x
        // [WORK]". A null type prints as "[null]".
        return mAddress +  " [" + mType + "]";
    }
}
