package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * The call state converter, to use in order to convert internal call states, to external call states.
 *
 */
public class CallStateConverter {

    /**
     * Logging from the converter uses this tag.
     */
    private static final String TAG = null;

    /**
     * Convert Spidr call state to Kandy call state.
     *
     * @param spidrState the Spidr call state.
     * @return the conunterpart call state.
     */
    public static final KandyCallState toKandyCallState(CallState.Type spidrState) {
        // A null spidrState throws NullPointerException at this switch and never reaches the
        // default branch.
        switch (spidrState) {
            case INITIAL: {
                return KandyCallState.INITIAL;
            }

            case DIALING: {
                return KandyCallState.DIALING;
            }

            case RINGING: {
                return KandyCallState.RINGING;
            }

            // IN_CALL and JOINING both map to TALKING, so callers cannot tell a join in progress
            // from an established call.
            case IN_CALL:
            case JOINING: {
                return KandyCallState.TALKING;
            }

            case ANSWERING: {
                return KandyCallState.ANSWERING;
            }

            case ENDED: {
                return KandyCallState.TERMINATED;
            }

            case SESSION_PROGRESS: {
                return KandyCallState.SESSION_PROGRESS;
            }

            case ON_DOUBLE_HOLD: {
                return KandyCallState.ON_DOUBLE_HOLD;
            }

            case REMOTELY_HELD: {
                return KandyCallState.REMOTELY_HELD;
            }

            case ON_HOLD: {
                return KandyCallState.ON_HOLD;
            }

            // Any other CallState.Type constant is logged and reported as TERMINATED rather than
            // thrown.
            default: {
                KandyLog.e(TAG, "getState: default: UNKNOWN spidr state: " + spidrState);
                return KandyCallState.TERMINATED;
            }
        }
    }

}
