package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

/**
 * Implements the thread manager that manages the app thread and the worker thread. Ensures that SDK operations
 * and their corresponding callbacks are handled by the single queue methodology. All the tasks are dispatched to the
 * worker thread whereas the callbacks are dispatched to the application thread.
 */
public class ThreadManager {

    private static ThreadManager instance = null;
    private static final String WORKER_THREAD_NAME = "com.ixroto.mobile.workerThread";

    private WorkerThread workerThread = null;
    private Handler appHandler = null;

    private ThreadManager() {
        workerThread = new WorkerThread(WORKER_THREAD_NAME);
        appHandler = new Handler(Looper.getMainLooper());
        workerThread.start();
    }

    /**
     * Synchronized so that concurrent first calls cannot create and start two worker threads.
     */
    public static synchronized ThreadManager getInstance() {
        if(instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    public Looper myLooper() {
        return workerThread.myLooper;
    }

    /**
     * Running inline on the worker keeps a task from queueing behind the task that dispatched it.
     */
    public void dispatch(Runnable block) {
        if(isCurrentWorkerThread())
            block.run();
        else
            workerThread.dispatchTask(block);
    }

    /**
     * On the main thread the block runs before this returns; from other threads it is queued.
     */
    public void dispatchToApp(Runnable block) {
        if(isCurrentAppThread())
            block.run();
        else
            appHandler.post(block);
    }

    public String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }

    public boolean isCurrentAppThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public boolean isCurrentWorkerThread() {
        // The worker is recognised by name only, so any thread with the same name also counts.
        return getCurrentThreadName().equals(WORKER_THREAD_NAME);
    }
}
