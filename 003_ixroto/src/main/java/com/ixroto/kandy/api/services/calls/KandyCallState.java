package com.ixroto.kandy.api.services.calls;

/**
 * Declaration order is not call order: ON_DOUBLE_HOLD, REMOTELY_HELD and ON_HOLD come after
 * TERMINATED, so ordinals don't track call progress.
 */
public enum KandyCallState {
    /**
     * Call in initial state
     */
    INITIAL,

    /**
     * Outgoing call - call is in dialing state
     */
    DIALING,

    /**
     * Outgoing call - the call is in session progress state
     */
    SESSION_PROGRESS,

    /**
     * Incoming call - the call is in ringing state
     */
    RINGING,

    /**
     * Incoming call answered and negotiation to start the call in progress.
     */
    ANSWERING,

    /**
     * Incoming/Outgoing call - the call is connected and the participants are talking together
     */
    TALKING,

    /**
     * Incoming/Outgoing call - The call is terminated
     */
    TERMINATED,
    /**
     * Incoming/Outgoing call - call is held on both sides
     */
    ON_DOUBLE_HOLD,

    /**
     * Incoming/Outgoing call - call is remotely held
     */
    REMOTELY_HELD,

    /**
     * Incoming/Outgoing call - call is on hold
     */
    ON_HOLD
}
