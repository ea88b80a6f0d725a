/*
 * Names the call routes, and toString gives four of them a wire label instead of the constant
 * name.
 */
package com.ixroto.kandy.calls.api;

/**
 * The main call routes that the application can work on.
 */
public enum CallRoute {
    UNKNOWN,
    VOIP,
    PSTN,
    SIP_TRUNK,
    IN,
    SIP,
    GSM,
    TEST;
    @Override
    public final String toString() {
        // For example, PSTN gives IP2PSTN while GSM falls through to GSM; new String makes a fresh
        // object on each call, so compare the results with equals, not ==.
        switch (this) {
            case VOIP:
                return new String("IP2IP");
            case PSTN:
                return new String("IP2PSTN");
            case IN:
                return new String("PSTN2IP");
            case SIP_TRUNK:
                return new String("IP2SIPTRUNK");
        }
        return super.toString();
    }
}
