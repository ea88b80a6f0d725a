/*
 * Process-wide dispatcher for the call services, created eagerly. It adds a callback dispatch that
 * checks the call's state and drops the runnable once that call has ended.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class CallServiceThreadDispatcher extends ThreadDispatcher {

    /**
     * Built when the class loads, so getInstance needs no null check or locking.
     */
    private static CallServiceThreadDispatcher instance = new CallServiceThreadDispatcher();

    private CallServiceThreadDispatcher() {
    }

    public static CallServiceThreadDispatcher getInstance() {
        return instance;
    }

    /**
     * Synchronized. The call must be non-null because its state is read. Every state other than
     * ENDED, UNKNOWN included, is sent to the app.
     */
    public synchronized void dispatchCallback(Runnable runnable, CallInterface call) {
        // callbacks for calls that have already ended are dropped
        if (call.getCallState().getType() != CallState.Type.ENDED) {
            threadManager.dispatchToApp(runnable);
        }
    }

}
