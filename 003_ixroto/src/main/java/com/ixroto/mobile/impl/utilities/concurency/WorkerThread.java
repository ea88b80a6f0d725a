package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.concurrent.CountDownLatch;

/**
 * Looper-backed thread that runs posted tasks one at a time, in order. dispatchTask blocks until
 * run() has created the handler.
 */
public class WorkerThread extends Thread {

    private static String TAG = "WorkerThread";

    /**
     * latch mechanism to be used to ensure that the looper had completed all
     * the initializations and is ready to handle the incoming tasks.
     */
    private CountDownLatch threadRunLatch;

    // handler of the looper.
    private Handler handler = null;

    public Looper myLooper;

    private boolean stopped;

    public WorkerThread(String threadName) {
        setName(threadName);

        // Initialize log tag
        TAG = TAG + "-" + threadName;

        /*
         * Necessary to ensure that the looper had completed all the
         * initializations and is ready to handle the incoming tasks.
         */
        threadRunLatch = new CountDownLatch(1);
        stopped = false;
    }

    @Override
    public void run() {
        // prepare this thread to be used as looper.
        Looper.prepare();

        // create a handler.
        handler = new Handler();

        // indicates that initialization is done.
        threadRunLatch.countDown();

        myLooper = Looper.myLooper();

        runLooper();
    }

    /**
     * If a task throws, the same queue is looped again, so pending tasks are kept. Each restart
     * adds one stack frame.
     */
    private void runLooper() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Entering the loop");
        try {
            // starts the loop.
            Looper.loop();

            LogManager.log(Constants.LogLevel.INFO, TAG, "Exited successfully.");
        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG,
                    "Exception is occurred on looper.", e);

            LogManager.log(Constants.LogLevel.INFO, TAG, "Re-initializing the looper.");
            // re-start the looper incase of an exception.
            // we do not want to clear the tasks in the queue so that it can be
            // continued as part of re-initialization.

            runLooper();
        }
    }

    /**
     * The quit is queued like a task, so tasks posted earlier still run first. stopped becomes
     * true only when that message runs.
     */
    protected synchronized void requestStop() {
        if (!stopped) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "Exiting by request...");

                    // stop the looper.
                    myLooper.quit();
                    stopped = true;
                }
            });
        }
    }

    public void dispatchTask(final Runnable task) {
        // waiting for the count to be set to zero. will not wait if count
        // currently zero.
        try {
            // If interrupted, the wait ends early and the task is still posted.
            threadRunLatch.await();
        } catch (InterruptedException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG,
                    "WorkerThread Run Latch InterruptedException ", e);
        }

        // now, new runnable dispatched will be handled by the looper.
        Runnable runnable = new Runnable() {
            public void run() {

                try {
                    task.run();
                } finally {
                    // After each task, the worker takes and releases this thread's monitor, so the
                    // next task waits while another thread is inside requestStop.
                    synchronized (WorkerThread.this) {
                    }
                }
            }
        };

        // dispatch the runnable to the looper
        handler.post(runnable);
    }

}
