package com.ixroto.kandy.api.services.calls;

public enum KandyRecordType {
    /**
     * Contact type record
     */
    CONTACT,

    /**
     * Group type record
     */
    GROUP;

    /**
     * Get KandyRecordType by integer value
     *
     * @param recordType The value to cast to {@link KandyRecordType}.
     * The value should be 0 to get the CONTACT type or 1 to get the GROUP type
     *
     * @return KandyRecordType for given integer, otherwise return null
     */
    public static KandyRecordType fromInt(int recordType) {
        // 0 and 1 are the only mapped values; any other int returns null.
        switch (recordType) {
            case 0:
                return CONTACT;

            case 1:
                return GROUP;

        }
        return null;
    }

    /**
     * Get integer for given KandyRecordType
     *
     * @param recordType The value to cast to int.
     *
     * @return integer value if valid, otherwise return -1
     */
    public static int toInt(KandyRecordType recordType) {
        // Inverse of fromInt for 0 and 1. A null argument throws NullPointerException at the
        // switch.
        switch (recordType) {
            case CONTACT:
                return 0;

            case GROUP:
                return 1;

        }
        return -1;
    }

}
