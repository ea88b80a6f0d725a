package com.ixroto.mobile.impl.utilities.concurency;

/**
 * Provides the services of dispatcher that dispatches the task to the worker/app thread.
 */
public class ThreadDispatcher {

    protected ThreadManager threadManager = ThreadManager.getInstance();


    public void dispatchTask(Runnable task) {
        threadManager.dispatch(task);
    }

    /**
     * Callbacks and notifications both go to the app thread, and run inline when already on it.
     */
    public void dispatchCallback(Runnable callback) {
        threadManager.dispatchToApp(callback);
    }

    public void dispatchNotification(Runnable notification){
        threadManager.dispatchToApp(notification);
    }

}
