/*
 * Single shared dispatcher that hands call callbacks to the application through the inherited
 * threadManager, except for calls that are already in the ENDED state.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class CallServiceThreadDispatcher extends ThreadDispatcher {

    private static CallServiceThreadDispatcher instance = new CallServiceThreadDispatcher();

    private CallServiceThreadDispatcher() {
    }

    public static CallServiceThreadDispatcher getInstance() {
        return instance;
    }

    public void dispatchCallback(final Runnable callbackRunnable,
                                 final CallInterface callObject) {
        // A callback for an ENDED call is dropped without notice, so listeners hear nothing after
        // the end; a null callObject throws here.
        if (callObject.getCallState().getType() != CallState.Type.ENDED) {
            threadManager.dispatchToApp(callbackRunnable);
        }
    }
}
