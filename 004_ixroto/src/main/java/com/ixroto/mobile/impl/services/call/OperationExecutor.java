/*
 * Runs one local-offer operation at a time on a call as an asynchronous state machine. execute
 * checks and stores the operation, and each WebRTC or REST callback then moves the executor
 * through four steps: creating the offer, sending the start update, waiting for the remote answer
 * and applying it. It ends in IDLE with a success or failure callback. Failures after the offer
 * exists go through a WebRTC rollback before the operation is failed. An interruption only raises
 * a flag: the pending step sees it when it completes, fails the active operation and then notifies
 * the interruption handler.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;

import java.util.Timer;
import java.util.TimerTask;

public class OperationExecutor
{
    private static final String TAG = "OperationExecutor";

    /**
     * Moves the timeout back onto the call service's dispatch thread, so the rollback does not run
     * on the Timer thread.
     */
    protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();

    private Call call;
    /**
     * IDLE is the only state in which execute accepts a new operation and in which
     * interruptExecutor finishes at once.
     */
    private ExecutorStates executerState;
    /**
     * Set by interruptExecutor and checked by each pending callback; it is cleared, together with
     * rollBackNeeded, only in interruptionFinished.
     */
    private boolean isInterrupted = false;
    /**
     * When false, an interrupted offer that was already created skips the WebRTC rollback, and the
     * interruption ends straight away.
     */
    private boolean rollBackNeeded = false;
    private ExecutorInterruptionHandler executorInterruptionHandler;
    /**
     * Not cleared when an operation ends, so getActiveLocalOfferOperation still returns the last
     * operation once one has run.
     */
    private LocalOfferOperation activeLocalOfferOperation;
    /**
     * A new Timer is created for each wait for the respond update; it is cancelled when the answer
     * arrives or on interruption.
     */
    private Timer timer;

    public OperationExecutor(Call call)
    {
        this.call = call;
        setExecuterState(ExecutorStates.IDLE);
        LogManager.log(Constants.LogLevel.TRACE, TAG, "operationExecutor initialized. OperationExecutor state is changed to " + executerState);
    }

    /**
     * <p>Executes LocalOfferOperation on current call.</p>
     * <p>if OperationExecutor is not in IDLE state, or if the operation is not a valid operation, operation will fail.</p>
     *
     * @param localOfferOperation
     */
    public void execute(LocalOfferOperation localOfferOperation)
    {
        // A busy executor rejects the new operation with code 6 and leaves the running one
        // untouched; validity is checked only when the executor is idle.
        if (executerState != ExecutorStates.IDLE)
        {
            localOfferOperation.callFailOperationCallBack(new MobileError(6, localOfferOperation.operationDescription + " operation is in progress."));
            return;
        }
        else if (!localOfferOperation.isValidOperation())
        {
            localOfferOperation.callFailOperationCallBack(new MobileError(6, localOfferOperation.operationDescription + " operation is not valid."));
            return;
        }

        // Stored before the offer is created because every later callback reads this field rather
        // than a parameter.
        activeLocalOfferOperation = localOfferOperation;
        createLocalOffer();
    }

    protected void createLocalOffer()
    {
        setExecuterState(ExecutorStates.CREATING_OFFER);
        activeLocalOfferOperation.createOutgoingOffer(new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "create offer process for " + activeLocalOfferOperation.operationDescription+ " is completed successfully.");
                // The offer now exists locally, so an interruption here goes through the rollback
                // path, which honours rollBackNeeded.
                if (isInterrupted)
                {
                    LogManager.log(Constants.LogLevel.WARNING, TAG, " Executor interrupted. Current " + activeLocalOfferOperation.operationDescription + " operation will be stopped.");
                    startWebRTCRollbackProcess();
                }
                else
                {
                    sendStartCallUpdateToServer(sdp);
                }
            }

            @Override
            public void onFail(MobileError error)
            {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "create offer process for " + activeLocalOfferOperation.operationDescription+ " failed. Error description :" + error.getErrorMessage());
                // IDLE is set before the failure callback, so a caller that retries from inside
                // that callback passes the state check in execute.
                setExecuterState(ExecutorStates.IDLE);
                if (isInterrupted)
                {
                    // Nothing was created, so there is no rollback; the operation is failed with
                    // the interruption error instead of the WebRTC error.
                    interruptionFinished();
                }
                else
                {
                    activeLocalOfferOperation.callFailOperationCallBack(error);
                }
            }
        });
    }

    /**
     * A MobileException thrown synchronously by the send is treated like a failed send and starts
     * the rollback.
     */
    protected void sendStartCallUpdateToServer(String localSDP)
    {
        setExecuterState(ExecutorStates.SENDING_START_CALL_UPDATE);
        try
        {
            activeLocalOfferOperation.sendStartCallUpdateToServer(localSDP, new RestResponseHandler()
            {
                @Override
                public void onFinish(RestResponse response)
                {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "sending startCallUpdate process for " + activeLocalOfferOperation.operationDescription+ " is completed successfully.");
                    // Once the server update is done, an interruption ends here directly, without
                    // a WebRTC rollback, even if rollBackNeeded is set.
                    if (isInterrupted)
                    {
                        interruptionFinished();
                    }
                    else
                    {
                        startWaitingRespondCallUpdate();
                    }
                }

                @Override
                public void onException(Exception exc)
                {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "sending startCallUpdate process can not be completed. Exception :" + exc.getMessage());
                    if (isInterrupted)
                    {
                        interruptionFinished();
                    }
                    else
                    {
                        // The server did not take the update, so the local offer is rolled back
                        // and the operation then fails with code 7.
                        startWebRTCRollbackProcess();
                    }
                }
            });
        }
        catch (MobileException me)
        {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "sending startCallUpdate process can not be completed. Exception :" + me.getMessage());
            startWebRTCRollbackProcess();
        }

    }

    protected void startWaitingRespondCallUpdate()
    {
        setExecuterState(ExecutorStates.WAITING_RESPOND_CALL_UPDATE);
        // setRemoteAnswer has to arrive before this timeout fires; otherwise the rollback path
        // runs.
        startTimer();

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Timer for respondCallUpdate is started.");
    }

    /**
     * Called by other call code when the remote answer SDP arrives; the timeout is cancelled first
     * so the timer cannot also start a rollback.
     */
    protected void setRemoteAnswer(String remoteSDP)
    {
        stopTimer();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "remoteSDP received, timer for respondCallUpdate is stopped.");
        setExecuterState(ExecutorStates.SETTING_ANSWER);
        activeLocalOfferOperation.setIncomingAnswer(remoteSDP, new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "setting incoming answer is set successfully.");
                if (isInterrupted)
                {
                    interruptionFinished();
                }
                else
                {
                    // IDLE is set before the success callback for the same reason as in the offer
                    // failure path.
                    setExecuterState(ExecutorStates.IDLE);
                    activeLocalOfferOperation.callSuccessOperationCallBack();
                }
            }

            @Override
            public void onFail(MobileError error)
            {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "setting incoming answer process can not be completed. Error  :" + error.getErrorMessage());
                if (isInterrupted)
                {
                    interruptionFinished();
                }
                else
                {
                    startWebRTCRollbackProcess();
                }
            }
        });
    }

    /**
     * Shared end point for failures after the offer exists and for interruptions in the
     * create-offer step; the executor ends IDLE with the operation failed, either here or in
     * interruptionFinished.
     */
    private void startWebRTCRollbackProcess()
    {
        // Example: interruptExecutor(false, h) is called during CREATING_OFFER and the offer then
        // succeeds, so this branch skips the rollback and finishes the interruption at once.
        if (!rollBackNeeded && isInterrupted)
        {
            interruptionFinished();
            return;
        }

        LogManager.log(Constants.LogLevel.TRACE, TAG, "webrtc rollback operation will be done ");
        setExecuterState(ExecutorStates.PROCESSING_ROLLBACK);
        activeLocalOfferOperation.webRTCRollback(new WebRTCHandler()
        {
            @Override
            public void onSuccess(String sdp)
            {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "webrtc rollback operation is completed.");
                setExecuterState(ExecutorStates.IDLE);
                if (isInterrupted)
                {
                    interruptionFinished();
                }
                else
                {
                    activeLocalOfferOperation.callFailOperationCallBack(new MobileError(7,
                            activeLocalOfferOperation.operationDescription + " operation can not be completed."));
                }
            }

            @Override
            public void onFail(MobileError error)
            {
                // A failed rollback is reported twice: first to the application with code 8
                // through errorReceived, then as the operation's own failure or interruption.
                setExecuterState(ExecutorStates.IDLE);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "WebRTC rollback failed. Error :" + error.getErrorMessage());

                call.callApplicationInterface.errorReceived(call,
                        new MobileError(8,
                                activeLocalOfferOperation.operationDescription + " can not be completed and WebRTC rollback failed"));
                if (isInterrupted)
                {
                    interruptionFinished();
                }
                else
                {
                    activeLocalOfferOperation.callFailOperationCallBack(new MobileError(7,
                            activeLocalOfferOperation.operationDescription + " operation can not be completed."));
                }
            }
        });
    }

    /**
     * When the executor is IDLE the handler runs synchronously and no flags change; otherwise the
     * handler is kept until the interruption ends.
     */
    public void interruptExecutor(boolean rollBackNeeded, ExecutorInterruptionHandler executorInterruptionHandler)
    {
        if (executerState == ExecutorStates.IDLE)
        {
            executorInterruptionHandler.onFinish();
            return;
        }
        isInterrupted = true;
        this.rollBackNeeded = rollBackNeeded;
        this.executorInterruptionHandler = executorInterruptionHandler;

        // In this state no WebRTC or REST callback is pending that could see the flag, so the
        // timer is cancelled and the interruption ends here; in every other busy state the pending
        // callback ends it.
        if (executerState == ExecutorStates.WAITING_RESPOND_CALL_UPDATE)
        {
            stopTimer();
            interruptionFinished();
        }
    }

    /**
     * Every state change goes through here so that it is logged.
     */
    public void setExecuterState(ExecutorStates executerState)
    {
        this.executerState = executerState;
        LogManager.log(Constants.LogLevel.TRACE, TAG, "OperationExecutor state is changed to " + executerState);
    }

    public ExecutorStates getExecuterState()
    {
        return executerState;
    }

    public LocalOfferOperation getActiveLocalOfferOperation()
    {
        return activeLocalOfferOperation;
    }

    private void startTimer()
    {
        timer = new Timer();
        // Single run after 32000 ms (32 seconds); on expiry the rollback is dispatched, which
        // fails the operation with code 7, or ends the interruption if one was requested in the
        // meantime.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                threadDispatcher.dispatchTask(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startWebRTCRollbackProcess();
                    }
                });
            }
        }, 32000L);
    }

    /**
     * The cancelled Timer is not reused; startTimer creates a fresh one for the next wait.
     */
    private void stopTimer()
    {
        timer.cancel();
    }

    /**
     * Flags and state are reset before the callbacks, so both the interrupted operation's failure
     * callback and the handler that runs after it see an idle executor, and the handler can start
     * a new operation.
     */
    private void interruptionFinished()
    {
        isInterrupted = false;
        rollBackNeeded = false;
        setExecuterState(ExecutorStates.IDLE);
        activeLocalOfferOperation.callFailOperationCallBack(new MobileError(7,
                activeLocalOfferOperation.operationDescription + " is interrupted."));
        executorInterruptionHandler.onFinish();
    }
}
