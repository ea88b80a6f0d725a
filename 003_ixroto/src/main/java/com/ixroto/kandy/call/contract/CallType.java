/*
 * Enumerates call routes or kinds, with UNKNOWN as the first constant.
 */
package com.ixroto.kandy.call.contract;

public enum CallType {
    UNKNOWN,
    VOIP,
    PSTN,
    SIP_TRUNK,
    IN,
    SIP,
    GSM,
    TEST;
}
