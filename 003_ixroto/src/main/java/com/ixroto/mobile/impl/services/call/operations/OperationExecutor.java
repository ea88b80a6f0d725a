/*
 * Runs one local-offer operation at a time for a call as an asynchronous state machine: create the
 * offer, send it as startCallUpdate, wait for the server's answer, then apply it. WebRTC is rolled
 * back when a step fails or the wait times out. Each WebRTC or REST callback checks the shared
 * isInterrupted flag before going on, so an interruption takes effect at the next callback. The
 * operation learns the outcome only through its success or fail callback. Ending an operation sets
 * IDLE, which also runs a scheduled end call; setRemoteAnswer is called from outside once the
 * answer arrives.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.Timer;
import java.util.TimerTask;

public class OperationExecutor {
    private static final String TAG = "OperationExecutor";
    /**
     * Current step. Any value other than IDLE makes execute reject new operations with error 6 and
     * makes interruptExecutor wait for the pending callback.
     */
    private ExecutorStates executerState;
    /**
     * Set together with rollBackNeeded by interruptExecutor and cleared together by
     * interruptionFinished; rollBackNeeded matters only while this is true.
     */
    private boolean isInterrupted = false;
    private boolean rollBackNeeded = false;

    private Call call;
    private Timer timer;
    /**
     * Handler from the interruptExecutor call that had to wait; interruptionFinished calls it
     * after failing the operation.
     */
    private ExecutorInterruptionHandler executorInterruptionHandler;
    /**
     * Not cleared when an operation ends, so later callbacks and getActiveLocalOfferOperation
     * still see the last operation.
     */
    private LocalOfferOperation activeLocalOfferOperation;
    protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();

    /**
     * When true, the next switch to IDLE disposes the call and clears this flag;
     * startWebRTCRollbackProcess then skips the rollback and goes straight to IDLE.
     */
    public boolean endCallAfterFinish;

    public OperationExecutor(Call call) {
        this.call = call;
        setExecuterState(ExecutorStates.IDLE);
        LogManager.log(Constants.LogLevel.TRACE, TAG, "operationExecutor initialized. " + TAG + " state is changed to " + executerState);
    }

    public void execute(LocalOfferOperation operation) {
        // The busy check comes before validity, so a request during a running operation gets the
        // in-progress message even if its call state is also invalid.
        if (executerState != ExecutorStates.IDLE) {
            operation.callFailOperationCallBack(
                    new MobileError(6,
                            operation.operationDescription + " operation is in progress."));
            return;
        }

        if (!operation.isValidOperation()) {
            operation.callFailOperationCallBack(
                    new MobileError(6,
                            operation.operationDescription + " operation is not valid."));
            return;
        }

        activeLocalOfferOperation = operation;
        createLocalOffer();
    }

    protected void createLocalOffer() {
        setExecuterState(ExecutorStates.CREATING_OFFER);
        activeLocalOfferOperation.createOutgoingOffer(
                new WebRTCHandler() {
                    @Override
                    public void onSuccess(String localOffer) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "create offer process for " + activeLocalOfferOperation.operationDescription + " is completed successfully.");

                        // An interrupt that arrived while the offer was being built is handled
                        // here: the new offer is never sent and is rolled back, or just dropped
                        // when no rollback was asked for.
                        if (isInterrupted) {
                            LogManager.log(Constants.LogLevel.WARNING, TAG, " Executor interrupted. Current " + activeLocalOfferOperation.operationDescription + " operation will be stopped.");
                            startWebRTCRollbackProcess();
                        } else
                            sendStartCallUpdateToServer(localOffer);
                    }

                    @Override
                    public void onFail(MobileError error) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "create offer process for " + activeLocalOfferOperation.operationDescription + " failed. Error description :" + error.getErrorMessage());
                        // IDLE is set before the listener or interruption handler runs, so either
                        // may start a new operation at once.
                        setExecuterState(ExecutorStates.IDLE);
                        if (isInterrupted)
                            interruptionFinished();
                        else
                            activeLocalOfferOperation.callFailOperationCallBack(error);
                    }
                }
        );
    }

    protected void sendStartCallUpdateToServer(String localOffer) {
        setExecuterState(ExecutorStates.SENDING_START_CALL_UPDATE);
        try {
            activeLocalOfferOperation.sendStartCallUpdateToServer(localOffer, new RestResponseHandler() {
                @Override
                public void onFinish(RestResponse restResponse) {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "sending startCallUpdate process for " + activeLocalOfferOperation.operationDescription + " is completed successfully.");

                    // Interrupted after the request went out: the interruption finishes here with
                    // no rollback, even if rollBackNeeded is true.
                    if (isInterrupted)
                        interruptionFinished();
                    else
                        startWaitingRespondCallUpdate();

                }

                @Override
                public void onException(Exception exception) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "sending startCallUpdate process can not be completed. Exception :" + exception.getMessage());

                    if (isInterrupted)
                        interruptionFinished();
                    else
                        startWebRTCRollbackProcess();


                }
            });
        } catch (MobileException e) {
            // A request that cannot even be started is treated like a failed send;
            // startWebRTCRollbackProcess checks the interruption flags itself.
            LogManager.log(Constants.LogLevel.ERROR, TAG, "sending startCallUpdate process can not be completed. Exception :" + e.getMessage());
            startWebRTCRollbackProcess();
        }
    }

    protected void startWaitingRespondCallUpdate() {
        setExecuterState(ExecutorStates.WAITING_RESPOND_CALL_UPDATE);
        // If setRemoteAnswer does not arrive within the timer's 32000 ms, the timer task starts a
        // rollback and the operation fails with error 7.
        startTimer();

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Timer for respondCallUpdate is started.");

    }

    public void setRemoteAnswer(String remoteSDP) {
        // Cancelling the timer first keeps its timeout from rolling back an answer that did
        // arrive.
        stopTimer();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "remoteSDP received, timer for respondCallUpdate is stopped.");

        setExecuterState(ExecutorStates.SETTING_ANSWER);

        // A null remoteSDP is rejected by setIncomingAnswer with error 11 and lands in onFail
        // below.
        activeLocalOfferOperation.setIncomingAnswer(remoteSDP
                , new WebRTCHandler() {
                    @Override
                    public void onSuccess(String sdp) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "setting incoming answer is set successfully.");

                        if (isInterrupted)
                            interruptionFinished();
                        else {
                            setExecuterState(ExecutorStates.IDLE);
                            activeLocalOfferOperation.callSuccessOperationCallBack();

                        }
                    }

                    @Override
                    public void onFail(MobileError error) {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "setting incoming answer process can not be completed. Error  :" + error.getErrorMessage());

                        if (isInterrupted)
                            interruptionFinished();
                        else
                            startWebRTCRollbackProcess();
                    }
                }
        );
    }

    private void startWebRTCRollbackProcess() {
        // Order matters: an interruption without rollback finishes at once. A scheduled end call
        // then skips the rollback, because moving to IDLE disposes the call, and in that case the
        // operation gets no callback. Only otherwise is WebRTC rolled back.
        if (!rollBackNeeded && isInterrupted) {
            interruptionFinished();
            return;
        }
        if (endCallAfterFinish) {
            setExecuterState(ExecutorStates.IDLE);
            return;
        }

        LogManager.log(Constants.LogLevel.TRACE, TAG, "webrtc rollback operation will be done ");
        setExecuterState(ExecutorStates.PROCESSING_ROLLBACK);

        activeLocalOfferOperation.webRTCRollback(new WebRTCHandler() {
            @Override
            public void onSuccess(String localSDP) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "webrtc rollback operation is completed.");

                setExecuterState(ExecutorStates.IDLE);

                // Even after a successful rollback the operation counts as failed: it gets error
                // 7, or the interruption finishes, which also reports error 7.
                if (isInterrupted)
                    interruptionFinished();
                else
                    activeLocalOfferOperation.callFailOperationCallBack(
                            new MobileError(7,
                                    activeLocalOfferOperation.operationDescription + " operation can not be completed."));
            }

            @Override
            public void onFail(MobileError error) {
                // When the rollback fails, the application gets errorReceived with error 8, but
                // only while the call has not ended. The operation then fails with error 7, or the
                // interruption finishes.
                setExecuterState(ExecutorStates.IDLE);

                LogManager.log(Constants.LogLevel.ERROR, TAG, "WebRTC rollback failed. Error :" + error.getErrorMessage());

                if (call.getCallState().getType() != CallState.Type.ENDED)
                    call.getCallApplicationListener().errorReceived(call
                            , new MobileError(8,
                                    activeLocalOfferOperation.operationDescription + " can not be completed and WebRTC rollback failed"));

                if (isInterrupted)
                    interruptionFinished();
                else
                    activeLocalOfferOperation.callFailOperationCallBack(
                            new MobileError(7,
                                    activeLocalOfferOperation.operationDescription + " operation can not be completed."));
            }
        });
    }

    public void interruptExecutor(boolean rollBackNeeded, ExecutorInterruptionHandler executorInterruptionHandler) {
        // Nothing is running, so the handler runs at once and no flags are set.
        if (executerState == ExecutorStates.IDLE) {
            executorInterruptionHandler.onFinish();
            return;
        }
        this.isInterrupted = true;
        this.rollBackNeeded = rollBackNeeded;
        this.executorInterruptionHandler = executorInterruptionHandler;

        // While waiting on the server the only pending callback is the timer, so it is stopped and
        // the interruption finishes here without a rollback, whatever rollBackNeeded says.
        if (executerState == ExecutorStates.WAITING_RESPOND_CALL_UPDATE) {
            stopTimer();
            interruptionFinished();
        }
    }

    /**
     * Public, so other code can change the state too. Every change to IDLE while
     * endCallAfterFinish is set disposes the call, and the flag is cleared after dispose returns.
     */
    public void setExecuterState(ExecutorStates executerState) {
        this.executerState = executerState;
        if (endCallAfterFinish && executerState == ExecutorStates.IDLE) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, TAG + " state is changed to " + executerState + ". Scheduled end call is being executed.");
            call.dispose();
            endCallAfterFinish = false;
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, TAG + " state is changed to " + executerState);
    }

    public ExecutorStates getExecuterState() {
        return executerState;
    }

    public LocalOfferOperation getActiveLocalOfferOperation() {
        return activeLocalOfferOperation;
    }

    // Rolls back if no respondCallUpdate arrives in time
    private void startTimer() {

        // Each wait gets a new Timer; its task hands the rollback to threadDispatcher.dispatchTask
        // instead of running it on the timer's own thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                threadDispatcher.dispatchTask(new Runnable() {
                    @Override
                    public void run() {
                        startWebRTCRollbackProcess();
                    }
                });
            }
        }, 32000L);
    }

    private void stopTimer() {
        // Can be called when no timer exists; it then only clears the field.
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    /**
     * Clears the flags and sets IDLE before the callbacks, so the operation gets error 7 "is
     * interrupted" and the handler, such as a waiting remote offer, runs on an idle executor.
     */
    private void interruptionFinished() {
        isInterrupted = false;
        rollBackNeeded = false;
        setExecuterState(ExecutorStates.IDLE);
        activeLocalOfferOperation.callFailOperationCallBack(
                new MobileError(7,
                        activeLocalOfferOperation.operationDescription + " is interrupted."));
        executorInterruptionHandler.onFinish();
    }
}
