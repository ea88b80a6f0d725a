/*
 * Caller privacy choice for an outgoing PSTN call, as passed to createPSTNCall.
 */
package com.ixroto.kandy.api.services.calls;

public enum KandyOutgoingPSTNCallOptions {
    NONE,
    BLOCKED
}
