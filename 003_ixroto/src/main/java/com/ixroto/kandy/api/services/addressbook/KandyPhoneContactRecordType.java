package com.ixroto.kandy.api.services.addressbook;

/**
 * This class providing the type of the contact phone number.
 */

public enum KandyPhoneContactRecordType {

    /**
     * The Type Unknown.
     */
    TYPE_UNKNOWN(0),
    /**
     * The Type Mobile.
     */
    TYPE_MOBILE(1),
    /**
     * The Type Work.
     */
    TYPE_WORK(2),
    /**
     * The Type Fax Work.
     */
    TYPE_FAX_WORK(3),
    /**
     * The Type Fax Home.
     */
    TYPE_FAX_HOME(4),
    /**
     * The Type Other.
     */
    TYPE_OTHER(5),
    /**
     * The Type Callback.
     */
    TYPE_CALLBACK(6),
    /**
     * The Type Car.
     */
    TYPE_CAR(7),
    /**
     * The Type Work Mobile.
     */
    TYPE_WORK_MOBILE(8),
    /**
     * The Type Work Pager.
     */
    TYPE_WORK_PAGER(9);

    /**
     * Codes 0 to 9 equal those of the same-named constants in KandyContactRecordType, which adds
     * HOME as 10. Nothing shown maps one enum to the other.
     */
    private int mValue;

    /**
     * Instantiates a new kandy phone contact record type.
     *
     * @param value the value
     */
    KandyPhoneContactRecordType(int value) {
        this.mValue = value;
    }

    /**
     * Retrun the type of the contact phone number.
     *
     * @return the value
     */
    public int getValue() {
        return this.mValue;
    }

}
