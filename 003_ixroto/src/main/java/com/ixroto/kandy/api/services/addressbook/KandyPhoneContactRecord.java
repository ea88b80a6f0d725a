package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Phone number of the contact.
 */
public class KandyPhoneContactRecord extends KandyContactRecord {

    private String mNumber;
    /**
     * Typed with KandyContactRecordType, not KandyPhoneContactRecordType. Nothing here converts
     * between the two enums.
     */
    private KandyContactRecordType mType;

    /**
     * Instantiates a new kandy phone contact record.
     *
     * @param number the phone number
     * @param type   the phone number type
     */
    public KandyPhoneContactRecord(String number, KandyContactRecordType type) {
        super();
        this.mNumber = number;
        this.mType = type;
    }

    /**
     * Instantiates a new kandy phone contact record.
     *
     * @param number  the phone number
     * @param type    the phone number type
     * @param serverRecord the server identifier of the contact
     */
    public KandyPhoneContactRecord(String number, KandyContactRecordType type, KandyRecord serverRecord) {
        // serverRecord goes straight to the parent. Passing null gives the same state as the
        // two-argument constructor.
        super(serverRecord);
        this.mNumber = number;
        this.mType = type;
    }

    /**
     * Gets the phone number.
     *
     * @return the phone number
     */
    public String getNumber() {
        return mNumber;
    }

    /**
     * Sets the phone number.
     *
     * @param number the number
     */
    public void setNumber(String number) {
        this.mNumber = number;
    }

    /**
     * Gets the phone number type.
     *
     * @return the phone number type
     */
    public KandyContactRecordType getType() {
        return mType;
    }

    /**
     * Sets the phone number type.
     *
     * @param type the phone-number {@link KandyContactRecordType}
     */
    public void setType(KandyContactRecordType type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        // For example, number "1234" with MOBILE prints "1234 [MOBILE]", and a null type prints
        // "[null]".
        return mNumber + " [" + mType + "]";
    }
}
