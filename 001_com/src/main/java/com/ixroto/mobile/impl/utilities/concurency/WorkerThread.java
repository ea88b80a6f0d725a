/*
 * Runs an Android Looper on its own thread so posted runnables execute one at a time in posting
 * order. run prepares the looper, creates the handler, then opens the latch that dispatchTask
 * waits on, so no task is posted before the handler exists. requestStop quits through the same
 * queue, after earlier tasks.
 */
package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.concurrent.CountDownLatch;

/**
 * Implements the working thread that processes all the tasks of SDK operations and their callbacks. Looper
 * implemented inside this thread process and handles the message acting as a queue.
 */
public class WorkerThread extends Thread {

    private CountDownLatch threadRunLatch;
    private boolean stopped;
    private static String TAG = "WorkerThread";

    private Handler handler = null;
    public Looper myLooper;

    public WorkerThread(String threadName) {
        this.setName(threadName);
        // TAG is static, so each worker constructed appends its name to the shared tag; after
        // workers named a and b it reads WorkerThread-a-b.
        TAG = TAG + "-"+ threadName;
        threadRunLatch = new CountDownLatch(1);
        stopped = false;
    }

    public void run()
    {
       Looper.prepare();
        handler = new Handler();
        threadRunLatch.countDown();
        myLooper = Looper.myLooper();

        runLooper();
    }
    private void runLooper()
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Entering the loop");

        try {
            Looper.loop();
            LogManager.log(Constants.LogLevel.INFO, TAG, "Exited successfully.");
        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception is occurred on looper.", e);
            LogManager.log(Constants.LogLevel.INFO, TAG, "Re-initializing the looper.");
            // A task exception leaves Looper.loop; calling runLooper again on this thread resumes
            // the same queue with its pending messages.
            runLooper();
        }
    }

    protected void requestStop()
    {
        if(!stopped) {
            Runnable stopRunnable = new Runnable() {
                @Override
                public void run() {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "Exiting by request...");
                    myLooper.quit();
                    // stopped is set only once the quit runnable runs, so repeated calls before
                    // then each post their own quit.
                    stopped = true;
                }
            };
            handler.post(stopRunnable);
        }
    }

    public void dispatchTask(Runnable task)
    {
        try {
            threadRunLatch.await();
        } catch (InterruptedException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "WorkerThread Run Latch InterruptedException ",e);
        }
        handler.post(task);
    }
}
