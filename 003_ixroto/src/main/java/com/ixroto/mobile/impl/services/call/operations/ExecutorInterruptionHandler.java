/*
 * Callback that runs once an executor interruption has finished.
 */
package com.ixroto.mobile.impl.services.call.operations;

public interface ExecutorInterruptionHandler {
    void onFinish();
}
