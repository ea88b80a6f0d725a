/*
 * Runs a named background thread with its own Looper and Handler, so other code can queue
 * Runnables onto it. The thread must be started; dispatchTask blocks until run has created the
 * Handler. requestStop posts the quit onto the same queue, so tasks already queued run before it.
 */
package com.ixroto.mobile.impl.utilities.concurency;

import android.os.Handler;
import android.os.Looper;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.concurrent.CountDownLatch;

@SuppressWarnings("CanBeFinal")
public class WorkerThread extends Thread {
    private static String TAG = "WorkerThread";
    public Looper myLooper;
    private CountDownLatch threadRunLatch;
    private boolean stopped;
    private Handler handler = null;

    /**
     * @param threadName Name of the thread.
     */
    public WorkerThread(String threadName) {
        setName(threadName);
        TAG = TAG + "-" + threadName;
        threadRunLatch = new CountDownLatch(1);
        stopped = false;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler();

        // The latch opens once the Handler exists, which is all dispatchTask needs; myLooper is
        // assigned just after.
        threadRunLatch.countDown();
        myLooper = Looper.myLooper();
        runLooper();
    }

    private void runLooper() {
        boolean looping = true;
        // When a task throws out of Looper.loop, the same Looper is entered again, so one failing
        // task does not end the thread; only a normal return after quit leaves this loop.
        while (looping) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Entering the loop");
            try {
                Looper.loop();
                looping = false;
                LogManager.log(Constants.LogLevel.INFO, TAG, "Exited successfully.");
            } catch (Exception ex) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception is occurred on looper.", ex);
                LogManager.log(Constants.LogLevel.INFO, TAG, "Re-initializing the looper.");
            }
        }
    }

    /**
     * Call it when you need to stop your worker. Quits the worker myLooper, if it's not already stopped.
     */
    protected void requestStop() {
        if (stopped) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public final void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Exiting by request...");
                myLooper.quit();
                stopped = true;
            }
        });
    }

    /**
     * Posts task to run on worker thread.
     * @param runnable Action to execute on the worker thread.
     */
    public void dispatchTask(Runnable runnable) {
        try {
            threadRunLatch.await();
        } catch (InterruptedException ex) {
            // An interrupt is only logged, and the task is still posted afterwards.
            LogManager.log(Constants.LogLevel.ERROR, TAG, "WorkerThread Run Latch InterruptedException ", ex);
        }

        handler.post(runnable);
    }
}
