/*
 * Forwards work to the shared ThreadManager: tasks go to the worker thread, while callbacks and
 * notifications go to the main thread. Each method is synchronized on this dispatcher.
 */
package com.ixroto.mobile.impl.utilities.concurency;

public class ThreadDispatcher {

    protected ThreadManager threadManager;

    public ThreadDispatcher() {
        threadManager = ThreadManager.getInstance();
    }

    public synchronized void dispatchTask(Runnable task) {
        threadManager.dispatch(task);
    }

    public synchronized void dispatchCallback(Runnable callback) {
        threadManager.dispatchToApp(callback);
    }

    public synchronized void dispatchNotification(Runnable notification) {
        threadManager.dispatchToApp(notification);
    }
}
