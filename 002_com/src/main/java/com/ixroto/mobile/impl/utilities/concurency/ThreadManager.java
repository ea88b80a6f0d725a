package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

/**
 * Provides dispatch methods that used by {@link ThreadDispatcher}.
 * Implemented as singleton.
 */
public class ThreadManager {

    /**
     * Created lazily under the class lock in getInstance. The first call also starts the worker
     * thread.
     */
    private static ThreadManager instance = null;
    private static final String WORKER_THREAD_NAME = "com.ixroto.mobile.workerThread";

    private WorkerThread workerThread;
    private Handler appHandler;

    /**
     * Constructor of the ThreadManager that starts worker thread.
     */
    private ThreadManager() {
        workerThread = new WorkerThread(WORKER_THREAD_NAME);
        workerThread.start();

        appHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Return existing instance of the ThreadManager (getInstance).
     * @return instance of this object.
     */
    public static synchronized ThreadManager getInstance() {
        if (instance == null) {
            instance = new ThreadManager();
        }
        return instance;
    }

    /**
     * Return myLooper of worker thread.
     * @return myLooper of worker thread.
     */
    public Looper myLooper() {
        // This is null until the worker's run() has set it, so it can be null just after creation.
        return workerThread.myLooper;
    }

    /**
     * If current thread is worker thread, runs runnable directly. Otherwise posts dispatches
     * runnable to the worker thread.
     * @param task Runnable that contains action.
     */
    public void dispatch(Runnable task) {
        // Running inline means a task dispatched from the worker thread executes at once, ahead of
        // tasks already queued.
        if (isCurrentWorkerThread()) {
            task.run();
        } else {
            workerThread.dispatchTask(task);
        }
    }

    /**
     * If current thread is API thread, runs runnable directly. Otherwise posts dispatches
     * runnable to the API thread.
     * @param task Runnable that contains action.
     */
    public void dispatchToApp(Runnable task) {
        if (isCurrentAppThread()) {
            task.run();
        } else {
            appHandler.post(task);
        }
    }

    /**
     * Returns current thread name.
     * @return current thread name.
     */
    public String getCurrentThreadName() {
        return Thread.currentThread().getName();
    }

    /**
     * Checks if current thread is API thread.
     * @return true if current thread is API thread, otherwise false.
     */
    public boolean isCurrentAppThread() {
        // Looper.myLooper() is null on threads without a looper, which compares as false.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        return false;
    }

    /**
     * Checks if current thread is worker thread.
     * @return true if current thread is worker thread, otherwise false.
     */
    public boolean isCurrentWorkerThread() {
        // The worker is identified by name only, so any thread with this name counts as the
        // worker.
        return getCurrentThreadName().equals(WORKER_THREAD_NAME);
    }
}
