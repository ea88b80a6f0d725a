/*
 * Serializes call-changing operations so that only one runs at a time, with the head of
 * operationExecutorQueue as the active operation. addOperationToQueue decides whether a new
 * operation runs now, waits behind the active one, is rejected, or, for an end or dispose, clears
 * everything. executeOperation then drives the operation through its WebRTC step, its REST step
 * and, for local offers, a timed wait for setRemoteAnswer. Every outcome goes through the private
 * finishOperationWithError, which marks the operation cancelled so late callbacks are ignored, may
 * roll WebRTC back, schedules retries and calls clearActiveOperation to start the next queued
 * operation. executerState is shared with the operations, which read it in their validity checks.
 */
package com.ixroto.mobile.impl.services.call.operations;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class OperationExecutor {

    private static final String TAG = "OperationExecutor";
    /**
     * Used only to move the answer-wait timeout off the Timer thread and back onto the call
     * service thread.
     */
    protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();
    private Timer timer;
    /**
     * Set only while a local offer waits for the remote answer; stopTimer resets it to null, so a
     * non-null value means a wait is in progress.
     */
    private CallOperation answerWaitingOperation;
    /**
     * With a limit of 1, the size check in addOperationToQueue is true only for an empty queue.
     */
    private int MAX_NUMBER_OF_OPERATION = 1;
    /**
     * Phase of the active operation; IDLE means nothing is executing, even when an entry was
     * queued without being started.
     */
    private ExecutorStates executerState;
    /**
     * Index 0 is the active operation; later entries wait until clearActiveOperation starts them.
     */
    private ArrayList<CallOperation> operationExecutorQueue;


    public OperationExecutor() {
        executerState = ExecutorStates.IDLE;
        operationExecutorQueue = new ArrayList<CallOperation>();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "operationExecutor initialized. " + "OperationExecutor state is changed to " + executerState);

    }

    public void addOperationToQueue(CallOperation newOperation) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "addOperationToQueue called with operation :" + newOperation.operationDescription + ", and executor state is :" + executerState);
        // A valid end or dispose pre-empts everything: queued operations are flagged cancelled so
        // their pending callbacks return early, the wait timer stops, the queue empties and the
        // state becomes IDLE, so the check below starts the new operation at once. An invalid one
        // is only queued and is not started.
        if (newOperation instanceof EndCallOperation || newOperation instanceof DisposeCallOperation) {
            if (!newOperation.isValidOperation()) {
                addOperation(newOperation);
                return;
            }
            Iterator<CallOperation> iterator = operationExecutorQueue.iterator();
            CallOperation cancelledCallOperation;
            while (iterator.hasNext()) {
                cancelledCallOperation = iterator.next();
                cancelledCallOperation.cancelled = true;
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Operation cancelled: " + cancelledCallOperation.operationDescription);
            }
            stopTimer();
            operationExecutorQueue.clear();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Operation executor queue cleared. All operations removed.");
            executerState = ExecutorStates.IDLE;
        }

        // check current executing operation
        CallOperation currentOperation = null;
        if (operationExecutorQueue.size() > 0)
            currentOperation = operationExecutorQueue.get(0);

        if (currentOperation != null) {

            if (currentOperation instanceof LocalOfferOperation && newOperation instanceof RemoteOfferOperation) {
                // setRemoteOffer called while creating local offer,
                //if state is SettingAnswer just leave it remotOffer Op will fail by its isValidOperation() otherwise cancel local offer op
                if (executerState == ExecutorStates.SETTING_ANSWER) {
                    addOperation(newOperation);
                    return;
                }
                // Otherwise the local offer gives way: it gets a 491 failure callback only while
                // still creating its offer, then it is finished without rollback, which removes it
                // and sets IDLE so that the remote offer is started by the check below.
                LogManager.log(Constants.LogLevel.INFO, TAG, "Local offer cancelled");
                MobileError error = new MobileError(491, "Request is pending, so it is cancelled.");
                if (executerState == ExecutorStates.CREATING_OFFER)
                    currentOperation.callFailOperationCallBack(error);

                finishOperationWithError(currentOperation, error, false);
                answerWaitingOperation = null;
            }

        }

        // Runs at once when nothing is executing or the queue is empty; otherwise the executor is
        // busy and the new operation is rejected, ignored, queued or dropped below.
        if (executerState == ExecutorStates.IDLE || operationExecutorQueue.size() < MAX_NUMBER_OF_OPERATION) {
            addOperation(newOperation);
            executeNextOperation();
        } else {
            // A new local offer is never queued while the executor is busy: it fails at once, with
            // 491 when a remote offer holds the executor and 10 otherwise.
            if (newOperation instanceof LocalOfferOperation) {
                MobileError error = new MobileError(10, "Another operation is in progress.");
                if (currentOperation instanceof RemoteOfferOperation) {
                    error = new MobileError(491, "Another remote offer operation is in progress.");
                }
                newOperation.callFailOperationCallBack(error);
                LogManager.log(Constants.LogLevel.ERROR, TAG, newOperation.operationDescription + " failed , Another operation is in progress.");
            } else {
                // A second remote offer is queued only when an accept follows a pre-accept, and
                // ignored when it repeats the active offer's notificationID. Otherwise it is
                // rejected at the server, and no callback reaches the caller.
                if (newOperation instanceof RemoteOfferOperation) {
                    if (currentOperation != null && currentOperation instanceof RemoteOfferOperation) {
                        if (currentOperation instanceof ICallPreAcceptOperation && newOperation instanceof ICallAcceptOperation) {
                            //Continue
                            addOperation(newOperation);
                            return;
                        } else if (((RemoteOfferOperation) currentOperation).notificationID.equals(((RemoteOfferOperation) newOperation).notificationID)) {
                            // do nothing;
                            return;
                        }
                    }
                    ((RemoteOfferOperation) newOperation).sendRejectRequestToServer();
                } else if (newOperation instanceof AnswerOperation && currentOperation instanceof SessionProgressOperation) {
                    // An answer queued behind session progress starts when clearActiveOperation
                    // removes the progress operation; any other operation arriving while the
                    // executor is busy is dropped without a callback.
                    addOperation(newOperation);
                }
            }
        }
    }

    /**
     * Appends without starting; after the add the queue is never empty, so the log always names
     * the queue head.
     */
    private void addOperation(CallOperation newOperation) {
        operationExecutorQueue.add(newOperation);
        String activeOperationDesc;
        if (operationExecutorQueue.size() > 0) {
            activeOperationDesc = operationExecutorQueue.get(0).operationDescription;
        } else {
            activeOperationDesc = "There is no active operation";
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Operation added to queue: " + newOperation.operationDescription + ". " + "Active operation in the queue: " + activeOperationDesc);
    }

    /**
     * Starts the queue head; does nothing on an empty queue.
     */
    private void executeNextOperation() {
        if (operationExecutorQueue.size() == 0) return;
        CallOperation operation = operationExecutorQueue.get(0);
        executeOperation(operation);
    }


    /**
     * Runs one operation in two steps, the WebRTC work and then the REST request, each reporting
     * through an OperationInterface. An invalid operation is failed before executerState changes.
     */
    private void executeOperation(final CallOperation operation) {
        LogManager.log(Constants.LogLevel.INFO, TAG, operation.operationDescription + " is being executed.");
        // can execute control
        if (!operation.isValidOperation()) {
            notValidOperation(operation);
            return;
        }

        // set executer state
        executerState = operation.initialExecutorState;

        operation.executeWithHandler(new OperationInterface() {
            @Override
            public void onFinish() {
                // finishOperationWithError and the end/dispose path set cancelled, so a callback
                // that arrives after either does nothing.
                if (operation.cancelled) return;
                executerState = ExecutorStates.SENDING_REST;
                operation.sendRestToServer(new OperationInterface() {
                    @Override
                    public void onFinish() {
                        // Even operation is cancelled.Server returned successfully. No rollback is needed.
                        if (operation.cancelled) return;

                        // response received
                        if (operation instanceof LocalOfferOperation) {
                            // a local offer waits for the remote answer
                            startWaitingRespondCallUpdate(operation);
                        } else // finish current operation with success result
                            finishOperationWithError(operation, null, true);
                    }

                    @Override
                    public void onFail(MobileError error) {
                        // When the server asks for a retry (retryAfter above 0) the caller is not
                        // told yet; the finish below re-adds the operation after the delay.
                        // Example: retryAfter 2 gives no callback now and a requeue after 2000 ms.
                        if (operation.cancelled) return;
                        // if not retryAfter
                        if (error.retryAfter == 0)
                            operation.callFailOperationCallBack(error);

                        // No rollback on a REST failure: the finish schedules any retry and
                        // removes the operation so the next one can start.
                        finishOperationWithError(operation, error, false);
                    }
                });
            }

            @Override
            public void onFail(MobileError error) {
                // Operation is failed and WebRTC is rolled back (if necessary). Remove operation from the queue and report an error.
                if (operation.cancelled) return;
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Executing " + operation.operationDescription + " fail" + " with error: " + error.getErrorMessage());
                // Rollback runs first, then the caller learns of the failure.
                finishOperationWithError(operation, error, true);
                operation.callFailOperationCallBack(error);
            }
        });
    }

    /**
     * Re-adds an operation after delay seconds by posting to a Handler bound to the calling
     * thread's Looper; a delay of 0 means no retry. cancelled is reset so the requeued operation's
     * callbacks are honoured again. Example: delay 1.5 posts after (long)(1.5 * 1000) = 1500 ms.
     */
    private void executeWithDelay(final CallOperation operation, Double delay) {
        if (delay == 0) return;
        LogManager.log(Constants.LogLevel.INFO, TAG, operation.operationDescription + " failed, will be executed" + " after " + delay + " sec");

        Handler handler = new Handler();
        handler.postDelayed(new

                                    Runnable() {
                                        @Override
                                        public void run() {
                                            operation.cancelled = false;
                                            addOperationToQueue(operation);
                                        }
                                    }, (long)

                                    (delay * 1000));
    }

    /**
     * Entry point for the server's answer to a pending local offer; it is ignored when no wait is
     * in progress, for instance after the timeout has already fired.
     */
    public void setRemoteAnswer(String sdpAnswer) {
        if (answerWaitingOperation == null) return;
        LogManager.log(Constants.LogLevel.TRACE, TAG, "RespondCallUpdate is received");
        // We have received a setRemoteAnswer from server
        final LocalOfferOperation localOffer = (LocalOfferOperation) answerWaitingOperation;
        stopTimer();
        // SETTING_ANSWER makes addOperationToQueue queue a remote offer that arrives now instead
        // of cancelling this offer.
        executerState = ExecutorStates.SETTING_ANSWER;
        localOffer.setIncomingAnswer(sdpAnswer, new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                finishOperationWithError(localOffer, null, true);
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "setting incoming answer" + " process can not be completed. Error: " + error.getErrorMessage());
                // A failure rolls WebRTC back before the failure callback.
                finishOperationWithError(localOffer, error, true);
                localOffer.callFailOperationCallBack(error);
            }
        });
    }

    /**
     * Arms a one-shot timer for waitingTimeoutValue seconds, so a value of 30 gives 30000 ms. The
     * Timer fires on its own thread, so the timeout is handed to threadDispatcher to run with the
     * rest of the executor code.
     */
    private void startWaitingRespondCallUpdate(final CallOperation operation) {
        if (operation.cancelled) return;
        executerState = ExecutorStates.WAITING_RESPOND_CALL_UPDATE;
        LogManager.log(Constants.LogLevel.INFO, TAG, "Waiting for respondCallUpdate ");
        answerWaitingOperation = operation;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                threadDispatcher.dispatchTask(new Runnable() {
                    @Override
                    public void run() {
                        waitingTimOut();
                    }
                });
            }
        }, operation.waitingTimeoutValue * 1000);
    }

    /**
     * Cancels any pending wait and forgets the waiting operation; a later call with nothing
     * pending only clears the fields.
     */
    private void stopTimer() {
        if (timer != null) timer.cancel();
        timer = null;
        answerWaitingOperation = null;
    }

    /**
     * Reached only from the timer. answerWaitingOperation may already be null if setRemoteAnswer
     * or a finish ran between the timer firing and the dispatched task running.
     */
    private void waitingTimOut() {
        if (answerWaitingOperation == null) {
            stopTimer();
            return;
        }
        MobileError error = new MobileError(4008, "Operation did not get response.");

        final CallOperation operation = answerWaitingOperation;
        // A timed-out transfer offer reports 4008 and ends the whole call instead of rolling back;
        // a failure from endCall is only printed.
        if (answerWaitingOperation instanceof TransferOfferOperation) {
            operation.callFailOperationCallBack(error);
            try {
                answerWaitingOperation.call.endCall();
            } catch (MobileException e) {
                e.printStackTrace();
            }

            return;
        }
        // Other offers roll back first and then report 4008; operation keeps the reference because
        // this call clears answerWaitingOperation.
        finishOperationWithError(answerWaitingOperation, error, true);
        operation.callFailOperationCallBack(error);
    }

    /**
     * Lets outside code end the current answer wait: a null error finishes it as a success, and
     * any other error rolls it back. The failure callback is skipped for 4015, which the private
     * overload already reports, and for 491 and 49, whose rollback path either retries or reports
     * on its own.
     */
    public void finishOperationWithError(MobileError error) {
        if (answerWaitingOperation == null) return;
        CallOperation operation = answerWaitingOperation;
        finishOperationWithError(answerWaitingOperation, error, true);
        if (error != null && error.getErrorCode() != 4015 && error.getErrorCode() != 491 && error.getErrorCode() != 49)
            operation.callFailOperationCallBack(error);
    }

    /**
     * Common exit for every operation. Setting cancelled and stopping the timer first makes later
     * WebRTC, REST or timer callbacks for this operation return early. Success removes the
     * operation and then calls its success callback. On failure, 4015 errors and transfer offers
     * skip the rollback, other errors are rolled back, and when rollback is false a retry is
     * scheduled and the operation is removed.
     */
    private void finishOperationWithError(final CallOperation operation, final MobileError error, boolean rollback) {
        operation.cancelled = true;
        stopTimer();

        if (error == null) {
            LogManager.log(Constants.LogLevel.INFO, TAG, operation.operationDescription + " finished successfully");
            clearActiveOperation(operation);
            operation.callSuccessOperationCallBack();
            return;
        }
        if (rollback) {
            LogManager.log(Constants.LogLevel.INFO, TAG, operation.operationDescription + " failed, rolling back");
            if (error.getErrorCode() == 4015 || operation instanceof TransferOfferOperation) {
                clearActiveOperation(operation);
                operation.callFailOperationCallBack(error);
                return;
            }
            startWebRTCRollbackProcess(operation, new OperationInterface() {
                @Override
                public void onFinish() {
                    // Only 491 and 49 are handled here, by a retry after retryAfter seconds or
                    // else a failure callback; other codes rely on the caller to report. Removal
                    // comes last, so the next queued operation starts after this decision.
                    if (error.getErrorCode() == 491 || error.getErrorCode() == 49) {
                        if (error.retryAfter > 0) {
                            executeWithDelay(operation, error.retryAfter);
                        } else operation.callFailOperationCallBack(error);
                    }
                    clearActiveOperation(operation);
                }

                @Override
                public void onFail(MobileError error) {
                    // If WebRTC cannot roll back, the call is torn down by queueing an end-call
                    // operation, which when valid clears the queue, including the failed
                    // operation.
                    CallState endState = new CallState(CallState.Type.ENDED, "Rollback failed on " + operation.operationDescription, 0x26b2);
                    EndCallOperation endCallOperation = new EndCallOperation(operation.call, endState, false);
                    addOperationToQueue(endCallOperation);
                }
            });
        } else {
            LogManager.log(Constants.LogLevel.INFO, TAG, operation.operationDescription + " failed, no need to rollback");
            executeWithDelay(operation, error.retryAfter);

            clearActiveOperation(operation);
        }
    }

    /**
     * Removes a finished operation and starts the next one. When remove finds nothing, as after an
     * end or dispose emptied the queue, it returns without touching the state, so a second finish
     * for the same operation starts nothing.
     */
    private void clearActiveOperation(CallOperation operation) {
        // clear the queue if new call end-dispose operation is being executed because all other operations become invalid when call ends.
        if (operation instanceof EndCallOperation || operation instanceof DisposeCallOperation) {
            // End and dispose empty the queue and return without resetting executerState or
            // starting anything.
            operationExecutorQueue.clear();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Operation executor queue cleared. All operations removed.");
            return;
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Removing active operation: " + operation.operationDescription);
        if (!operationExecutorQueue.remove(operation)) return;
        executerState = ExecutorStates.IDLE;
        // starting the other operation
        if (operationExecutorQueue.size() > 0) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Another operation is in the queue. Start to executing it.");
            executeNextOperation();
        }
    }

    /**
     * For a call that has already ended, rollback is skipped and completion is reported at once;
     * otherwise PROCESSING_ROLLBACK holds until WebRTC answers.
     */
    private void startWebRTCRollbackProcess(final CallOperation operation, final OperationInterface callback) {
        if (operation.call.getCallState().getType() == CallState.Type.ENDED) {
            callback.onFinish();
            return;
        }

        executerState = ExecutorStates.PROCESSING_ROLLBACK;

        operation.webRTCRollback(new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                callback.onFinish();
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Webrtc rollback operation is completed.");
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "WebRTC rollback failed. Error: " + error.getErrorMessage());
                callback.onFail(error);
            }
        });
    }

    public ExecutorStates getExecuterState() {
        return executerState;
    }

    /**
     * Fails an operation that cannot run in the current state with 4005, without rollback since
     * its WebRTC step never ran, and then notifies the caller.
     */
    private void notValidOperation(CallOperation operation) {
        MobileError mobileError = new MobileError(4005, "Operation is not valid.");
        LogManager.log(Constants.LogLevel.ERROR, TAG, operation.operationDescription + " " + mobileError.getErrorMessage());
        finishOperationWithError(operation, mobileError, false);
        operation.callFailOperationCallBack(mobileError);
    }
}
