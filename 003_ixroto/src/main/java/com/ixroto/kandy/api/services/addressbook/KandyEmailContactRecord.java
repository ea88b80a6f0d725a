package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * The email address of a contact.
 */
public class KandyEmailContactRecord extends KandyContactRecord {

    private String mAddress;
    /**
     * Email records share the phone record type enum. No check limits which constant is stored,
     * and null is kept as given.
     */
    private KandyContactRecordType mType;

    /**
     * Instantiates a new kandy email contact record.
     *
     * @param address the email address
     * @param type    the of the email address
     */
    public KandyEmailContactRecord(String address, KandyContactRecordType type) {
        // The no-argument super leaves the server identifier null. Use the three-argument
        // constructor when a server record is known.
        super();
        this.mAddress = address;
        this.mType = type;
    }

    /**
     * Instantiates a new kandy email contact record.
     *
     * @param address the email address
     * @param type    the of the email address
     * @param identifier the KandyRecord
     */
    public KandyEmailContactRecord(String address, KandyContactRecordType type, KandyRecord identifier) {
        super(identifier);
        this.mAddress = address;
        this.mType = type;
    }

    /**
     * Gets the email address.
     *
     * @return the email address
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * Sets the email address.
     *
     * @param address - the email address to be set
     */
    public void setAddress(String address) {
        this.mAddress = address;
    }

    /**
     * Gets the email address type.
     *
     * @return the email address type
     */
    public KandyContactRecordType getType() {
        return mType;
    }

    /**
     * Sets the email address type.
     *
     * @param type - one of KandyContactRecordType values
     */
    public void setType(KandyContactRecordType type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        // Prints the address, then the enum name in brackets. A null field prints as "null", for
        // example "null [null]".
        return mAddress + " [" + mType + "]";
    }
}
