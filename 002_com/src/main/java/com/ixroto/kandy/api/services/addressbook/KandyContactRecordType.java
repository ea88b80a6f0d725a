/*
 * Labels a phone or email contact entry with a kind and a fixed integer code. Codes 0 to 9 follow
 * the same order as KandyPhoneContactRecordType, and HOME adds 10.
 */
package com.ixroto.kandy.api.services.addressbook;

/**
 * Generic type for IKandySyncedContact phone and email kind of contact record
 */
public enum  KandyContactRecordType
{
    UNKNOWN     (0),
    MOBILE      (1),
    WORK        (2),
    FAX_WORK    (3),
    FAX_HOME    (4),
    OTHER       (5),
    CALLBACK    (6),
    CAR         (7),
    WORK_MOBILE (8),
    WORK_PAGER  (9),
    HOME        (10);
    
    private int mValue;

    private KandyContactRecordType(int value)
    {
        this.mValue = value;
    }

    public final int getValue()
    {
        return mValue;
    }
    /**
     * Labels are matched ignoring case but need the exact spacing, so "WORK MOBILE" gives
     * WORK_MOBILE while "workmobile" gives UNKNOWN. Null or unmatched text falls back to UNKNOWN,
     * and no label maps to CALLBACK.
     */
    public static  KandyContactRecordType fromString(String text) {
        if ("Work".equalsIgnoreCase(text)) {
            return WORK;
        }
        if ("Home".equalsIgnoreCase(text)) {
            return HOME;
        }
        if ("Car".equalsIgnoreCase(text)) {
            return CAR;
        }
        if ("Mobile".equalsIgnoreCase(text)) {
            return MOBILE;
        }
        if ("Other".equalsIgnoreCase(text)) {
            return OTHER;
        }
        if ("Work mobile".equalsIgnoreCase(text)) {
            return WORK_MOBILE;
        }
        if ("Work pager".equalsIgnoreCase(text)) {
            return WORK_PAGER;
        }
        if ("Work pager".equalsIgnoreCase(text)) {
            return WORK_PAGER;
        }
        if ("fax home".equalsIgnoreCase(text)) {
            return FAX_HOME;
        }
        if ("fax work".equalsIgnoreCase(text)) {
            return FAX_WORK;
        }
        return UNKNOWN;
    }
}
