package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

/**
 * Provides dispatch methods that used by API.
 */
public class ThreadDispatcher {

    protected ThreadManager threadManager;

    /**
     * Constructor of the ThreadDispatcher.
     */
    public ThreadDispatcher() {
        // Every dispatcher shares the one ThreadManager singleton, so all work goes to the same
        // worker thread.
        threadManager = ThreadManager.getInstance();
    }

    /**
     * Dispatch the given runnable to the worker thread.
     * @param task Runnable that contains action.
     */
    public void dispatchTask(Runnable task) {
        threadManager.dispatch(task);
    }

    /**
     * Dispatch the given runnable to the give looper.
     * @param looper Looper to process the runnable.
     * @param task Runnable that contains action.
     */
    public void dispatchToThisLooper(Looper looper, Runnable task) {
        // With no looper the task runs on a new thread each time, not through a Handler.
        if (looper == null) {
            new Thread(task).start();
        } else {
            new Handler(looper).post(task);
        }
    }

    /**
     * Dispatch the give runnable for callback purposes.
     * @param task Runnable that contains action.
     */
    public void dispatchCallback(Runnable task) {
        // Callbacks and notifications both go to the main thread, and they run inline when the
        // caller is already on it.
        threadManager.dispatchToApp(task);
    }

    /**
     * Dispatch the give runnable for event/notification purposes.
     * @param task Runnable that contains action.
     */
    public void dispatchNotification(Runnable task) {
        threadManager.dispatchToApp(task);
    }
}
