/*
 * Eagerly created singleton ThreadDispatcher. Its call-aware dispatchCallback forwards a runnable
 * to the app thread only while the call's state is not ENDED.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class CallServiceThreadDispatcher extends ThreadDispatcher {

    static private CallServiceThreadDispatcher instance = new CallServiceThreadDispatcher();

    private CallServiceThreadDispatcher() {
    }

    static public CallServiceThreadDispatcher getInstance() {
        return instance;
    }

    public void dispatchCallback(Runnable running, CallInterface call) {
        CallState state = call.getCallState();
        // A callback for an ended call is dropped silently, not queued.
        if (state.getType() != CallState.Type.ENDED) {
            threadManager.dispatchToApp(running);
        }
    }

}
