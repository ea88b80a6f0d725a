package com.ixroto.kandy.api.services.addressbook;

/**
 *
 * This class providing the type of the contact phone number.
 *
 */
public enum KandyContactRecordType {
    /** Unknown . */
    UNKNOWN(0),
    /** Mobile . */
    MOBILE(1),
    /** Work . */
    WORK(2),
    /** Fax work . */
    FAX_WORK(3),
    /** Fax home . */
    FAX_HOME(4),
    /** Other . */
    OTHER(5),
    /** Callback . */
    CALLBACK(6),
    /** Car . */
    CAR(7),
    /** Work mobile . */
    WORK_MOBILE(8),
    /** Work pager . */
    WORK_PAGER(9),
    /** Home .*/
    HOME(10);

    /**
     * Numeric code of the constant. HOME is 10 here, while KandyPhoneContactRecordType ends at 9
     * and has no HOME.
     */
    private int mValue;

    /**
     * Instantiates a new kandy contact record type.
     *
     * @param value the value
     */
    KandyContactRecordType(int value) {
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

    /**
     * Convert from string to contact record type enum.
     *
     * @param strType string value to represent the phone number type.
     * @return the kandy contact record type
     */
    public static KandyContactRecordType fromString(String strType) {
        // Each check ignores case but needs the whole label. "WORK" gives WORK, but "Work mobile"
        // fails this check and is matched only by its own check below. A null argument fails every
        // check, since equalsIgnoreCase returns false for null.
        if ("Work".equalsIgnoreCase(strType)) {
            return WORK;
        }

        if ("Home".equalsIgnoreCase(strType)) {
            return HOME;
        }

        if ("Car".equalsIgnoreCase(strType)) {
            return CAR;
        }

        if ("Mobile".equalsIgnoreCase(strType)) {
            return MOBILE;
        }

        if ("Other".equalsIgnoreCase(strType)) {
            return OTHER;
        }

        if ("Work mobile".equalsIgnoreCase(strType)) {
            return WORK_MOBILE;
        }

        if ("Work pager".equalsIgnoreCase(strType)) {
            return WORK_PAGER;
        }

        if ("Work pager".equalsIgnoreCase(strType)) {
            return WORK_PAGER;
        }

        if ("fax home".equalsIgnoreCase(strType)) {
            return FAX_HOME;
        }

        if ("fax work".equalsIgnoreCase(strType)) {
            return FAX_WORK;
        }

        // A label not listed above, or null, gives UNKNOWN rather than an exception.
        return UNKNOWN;
    }

}
