/*
 * Lazily creates one manager that owns a named worker thread and a Handler on the main looper.
 * dispatch runs a block at once when already on the worker thread and posts it there otherwise;
 * dispatchToApp does the same for the main thread. Because all dispatching is synchronized on the
 * manager, an inline run holds its lock until it returns.
 */
package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    private static ThreadManager instance = null;

    /**
     * Worker thread.
     */
    private WorkerThread workerThread;

    /**
     * Thread that run handler for Application UI.
     */
    private Handler appHandler;

    private static final String WORKER_THREAD_NAME = "com.ixroto.mobile.workerThread";

    private ThreadManager() {
        workerThread = new WorkerThread(WORKER_THREAD_NAME);
        appHandler = new Handler(Looper.getMainLooper());

        workerThread.start();
    }

    /**
     * Synchronized so that concurrent first calls create only one manager, and so start only one
     * worker thread.
     */
    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }

        return instance;
    }

    /**
     * May still be null just after construction, because the worker thread sets this field only
     * once it starts running.
     */
    public Looper myLooper() {
        return workerThread.myLooper;
    }

    public synchronized void dispatch(Runnable block) {

        // if currently executing inside worker thread, then just run the task
        if (isCurrentWorkerThread()) {
            block.run();
        } else {
            // WorkerThread.dispatchTask waits until the looper is ready, so this call can block
            // while the manager's lock is held.
            workerThread.dispatchTask(block);
        }
    }

    public synchronized void dispatchToApp(Runnable block) {

        // if currently executing inside application thread, then just run the
        // task
        if (isCurrentAppThread()) {
            block.run();
        } else {
            appHandler.post(block);
        }
    }

    public synchronized String getCurrentThreadName() {
        final Thread currentThread = Thread.currentThread();
        final String name = currentThread.getName();

        return name;
    }

    public synchronized boolean isCurrentAppThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    public synchronized boolean isCurrentWorkerThread() {
        // Detection is by thread name only, so any other thread given the same name would also run
        // blocks inline.
        return (getCurrentThreadName().equals(WORKER_THREAD_NAME));
    }
}
