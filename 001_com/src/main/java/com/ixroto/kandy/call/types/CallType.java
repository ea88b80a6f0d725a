/*
 * Eight call categories; AbstractCall's callType field uses CallRoute, not this enum.
 */
package com.ixroto.kandy.call.types;

public enum CallType {
    UNKNOWN, VOIP, PSTN, SIP_TRUNK, IN, SIP, GSM, TEST
}
