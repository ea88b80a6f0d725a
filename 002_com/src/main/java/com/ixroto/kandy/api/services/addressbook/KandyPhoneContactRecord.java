/*
 * Pairs a phone number with its kind and can tie it to a server identifier through the base class.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

public class KandyPhoneContactRecord extends KandyContactRecord {

    private String               mNumber;
    private KandyContactRecordType mType;

    /**
     * This constructor leaves the server identifier null.
     */
    public KandyPhoneContactRecord(String number, KandyContactRecordType type) {
        mNumber = number;
        mType   = type;
    }

    public KandyPhoneContactRecord(String number, KandyContactRecordType type, KandyRecord kandyRecord) {
        super(kandyRecord);
        mNumber = number;
        mType   = type;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public KandyContactRecordType getType() {
        return mType;
    }

    public void setType(KandyContactRecordType type) {
        mType = type;
    }

    @Override
    public String toString() {
        // Prints the number, then the type name in brackets: "555" with MOBILE gives "555
        // [MOBILE]". A null type prints as "[null]".
        return mNumber +  " [" + mType + "]";
    }
}
