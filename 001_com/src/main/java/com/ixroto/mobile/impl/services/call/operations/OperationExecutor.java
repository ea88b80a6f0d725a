/*
 * Serializes call-update operations for one call: the head of operationExecutorQueue is the
 * running operation, and executerState tracks which step it is in. An operation runs its media
 * step (executeWithHandler), then its server request (sendRestToServer). Local offers then wait,
 * under a timer, for a remote answer delivered through setRemoteAnswer. Every outcome goes through
 * the private finishOperationWithError, which marks the operation cancelled so late callbacks are
 * ignored, may roll back WebRTC, schedules a retry when the error carries retryAfter, and removes
 * the operation so the next queued one starts. End call operations empty the queue, and a remote
 * offer can preempt a pending local offer.
 */
package com.ixroto.mobile.impl.services.call.operations;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OperationExecutor
{
	// TODO: Currently operation queue holds only one operation. If operation is not finished before executing next operation it is ignored. MAX_NUMBER_OF_OPERATION prevents extra operations from being executed.

	private ExecutorStates executerState;
	private Call call;
	private static final String TAG = "OperationExecutor";
	private int MAX_NUMBER_OF_OPERATION = 1;
	private Timer timer;
	/**
	 * The LocalOfferOperation waiting for the remote answer. It is set non-null only in
	 * startWaitingRespondCallUpdate and is cleared by every stopTimer call, so a non-null value
	 * means the answer wait is active.
	 */
	private AbstractCallOperation answerWaitingOperation;
	/**
	 * Index 0 is the operation currently executing; later entries wait and are started by
	 * clearActiveOperation when the head is removed.
	 */
	private ArrayList<AbstractCallOperation> operationExecutorQueue;
	/**
	 * Used to move the answer timeout from the Timer thread onto the call service thread.
	 */
	protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();

	public OperationExecutor(Call call)
	{
		this.call = call;
		executerState = ExecutorStates.IDLE;
		operationExecutorQueue = new ArrayList<AbstractCallOperation>();
		LogManager.log(Constants.LogLevel.TRACE, TAG, "operationExecutor initialized. OperationExecutor state is changed to " + executerState);
	}

	/**
	 * Entry point for every operation; it decides whether the operation preempts, waits, is
	 * rejected or starts now. The branches run in order, so an end call first empties the queue,
	 * then passes the busy check as IDLE and starts immediately.
	 */
	public void addOperationToQueue(AbstractCallOperation operation)
	{
		// End call is cancelling other operations by clearing queue 

		if (operation instanceof EndCallOperation)
		{
			if (!operation.isValidOperation())
			{
				notValidOperation(operation);
				return;
			}
			// Marking the queued operations cancelled makes their pending media and server
			// callbacks return early instead of acting on the reset queue.
			for (AbstractCallOperation queued : operationExecutorQueue) queued.cancelled = true;
			stopTimer();
			operationExecutorQueue.clear();
			executerState = ExecutorStates.IDLE;
		}

		AbstractCallOperation head = (operationExecutorQueue.size() > 0) ? operationExecutorQueue.get(0) : null;

		// If there is a local operation in executing operation queue and a remote offer is added, local operation is cancelled. Its fail callback is called if it is still in CREATING_OFFER state.

		if (head != null && head instanceof LocalOfferOperation && operation instanceof RemoteOfferOperation)
		{
			if (executerState == ExecutorStates.SETTING_ANSWER) // SETTING_ANSWER state is not cancelable. Remote offer will wait in queue.
			{
				operationExecutorQueue.add(operation);
				return;
			}

			LogManager.log(Constants.LogLevel.INFO, TAG, "Local offer cancelled");
			MobileError e = new MobileError(491, "Request is pending, so it is cancelled.");
			// The 491 fail callback is sent here only while the local offer is still in
			// CREATING_OFFER. finishOperationWithError without rollback then removes it and leaves
			// the executor IDLE, so the remote offer passes the busy check below and starts.
			if (executerState == ExecutorStates.CREATING_OFFER) head.callFailOperationCallBack(e);
			finishOperationWithError(head, e, false);
			answerWaitingOperation = null;
		}

		// If another operation is in progress, a new local operation fails and a new remote offer is rejected. A remote offer with the same notification id as the running one is ignored.

		if (executerState != ExecutorStates.IDLE && operationExecutorQueue.size() >= MAX_NUMBER_OF_OPERATION)
		{
			MobileError e;
			if (operation instanceof LocalOfferOperation)
			{
				e = new MobileError(10, "Another operation is in progress.");

				if(head instanceof RemoteOfferOperation)
					e = new MobileError(491, "Another remote offer operation is in progress.");
				operation.callFailOperationCallBack(e);
				LogManager.log(Constants.LogLevel.ERROR, TAG, operation.operationDescription + " failed , Another operation is in progress.");
			}
			else if (operation instanceof RemoteOfferOperation)
			{
				// A repeated notification for the remote offer already running is dropped without
				// a reject request.
				if(head!=null && head instanceof RemoteOfferOperation && ((RemoteOfferOperation)head).notificationID.equals(((RemoteOfferOperation)operation).notificationID)) return;
				else ((RemoteOfferOperation)operation).sendRejectRequestToServer();
			}

			return;
		}

		operationExecutorQueue.add(operation);
		// This starts the head, which is the new operation only when the queue was empty.
		executeNextOperation();
	}

	private void executeNextOperation()
	{
		if (operationExecutorQueue.size() == 0) return;

		AbstractCallOperation operation = operationExecutorQueue.get(0);
		executeOperation(operation);
	}

	/**
	 * Validity is checked again at start time because a queued operation, such as a remote offer
	 * held behind SETTING_ANSWER, can start well after it was added.
	 */
	private void executeOperation(final AbstractCallOperation operation)
	{
		LogManager.log(Constants.LogLevel.INFO, TAG, operation.operationDescription + " is being executed.");

		if(!operation.isValidOperation())
		{
			notValidOperation(operation);
			return;
		}

		// For example, a RemoteOfferOperation sets SETTING_REMOTE_OFFER. While the state is not
		// IDLE, addOperationToQueue turns away newcomers.
		executerState = operation.initialExecutorState;
		operation.executeWithHandler(new OperationInterface()
		{
			@Override
			public void onFinish()
			{
				if(operation.cancelled) return; // if onSuccess comes after onFail if set to true

				executerState = ExecutorStates.SENDING_REST;
				operation.sendRestToServer(new OperationInterface()
				{
					@Override
					public void onFinish()
					{
						if(operation.cancelled) return; // if onSuccess comes after onFail if set to true

						// A local offer is not done until the peer's answer arrives, so it moves
						// to the waiting step. Any other operation succeeds as soon as its request
						// is sent.
						if (operation instanceof LocalOfferOperation)
							startWaitingRespondCallUpdate(operation);
						else
							finishOperationWithError(operation, null, true);
					}

					@Override
					public void onFail(MobileError e)
					{
						if(operation.cancelled) return; // if onFail comes after the operation was ended

						// The failure is reported to the caller only when retryAfter is 0.
						// Otherwise finishOperationWithError requeues the operation after that
						// many seconds.
						if(e.retryAfter == 0) operation.callFailOperationCallBack(e);
						finishOperationWithError(operation, e, false);
					}
				});
			}

			@Override
			public void onFail(MobileError e)
			{
				if(operation.cancelled) return; // if onSuccess comes after onFail if set to true

				// A media failure is rolled back in WebRTC before the caller is told.
				finishOperationWithError(operation, e, true);
				operation.callFailOperationCallBack(e);
			}
		});
	}

	/**
	 * Requeues a failed operation after delay seconds, posted through a Handler on the calling
	 * thread's Looper; 2.5 becomes a 2500 ms post. A zero delay means no retry. cancelled is reset
	 * so the new run's callbacks count again, and the run still goes through all checks in
	 * addOperationToQueue.
	 */
	private void executeWithDelay(final AbstractCallOperation theOperation, Double delay)
	{
		if (delay == 0) return;

		LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " failed, will be executed after " + delay + " sec");

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				theOperation.cancelled = false; 
				addOperationToQueue(theOperation);
			}
		}, (long) (delay * 1000));
	}

	/**
	 * Receives the remote SDP answering a pending local offer; it is ignored when nothing is
	 * waiting, for example after the wait timed out or finished. The timer is stopped first so the
	 * timeout cannot race the answer, and SETTING_ANSWER makes an incoming remote offer queue
	 * behind this one instead of cancelling it.
	 */
	public void setRemoteAnswer(String remoteSDP)
	{
		if (answerWaitingOperation == null) return;

		LogManager.log(Constants.LogLevel.TRACE, TAG, "RespondCallUpdate is received");

		final LocalOfferOperation offer = (LocalOfferOperation) answerWaitingOperation;
		stopTimer();
		executerState = ExecutorStates.SETTING_ANSWER;

		offer.setIncomingAnswer(remoteSDP, new WebRTCHandler()
		{
			@Override
			public void onSuccess(String sdp)
			{
				finishOperationWithError(offer, null, true);
			}

			@Override
			public void onFail(MobileError error)
			{
				LogManager.log(Constants.LogLevel.ERROR, TAG, "setting incoming answer process can not be completed. Error: " + error.getErrorMessage());
				finishOperationWithError(offer, error, true);
				offer.callFailOperationCallBack(error);
			}
		});
	}

	/**
	 * Arms the answer timeout for waitingTimeoutValue seconds, so 30 becomes 30000 ms. The
	 * TimerTask runs on the Timer's own thread, so the timeout handler is handed to the call
	 * service dispatcher.
	 */
	private void startWaitingRespondCallUpdate(AbstractCallOperation theOperation)
	{
		if(theOperation.cancelled) return; // if onSuccess comes after onFail if set to true

		executerState = ExecutorStates.WAITING_RESPOND_CALL_UPDATE;
		LogManager.log(Constants.LogLevel.INFO, TAG, "Waiting for respondCallUpdate ");

		answerWaitingOperation = theOperation;
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				threadDispatcher.dispatchTask(new Runnable() {
					
					@Override
					public void run() {
						waitingTimOut();
					}
				});
				
			}; 
		}, theOperation.waitingTimeoutValue * 1000);
	}

	/**
	 * This also forgets the waiting operation, so every finish path ends the answer wait.
	 */
	private void stopTimer()
	{
		if (timer != null)	timer.cancel();
		
		timer = null;
		answerWaitingOperation = null;
	}

	/**
	 * Fails the waiting operation with 4008. A transfer offer is reported failed and the whole
	 * call is ended instead of rolled back; other operations are rolled back through
	 * finishOperationWithError. o holds the operation for the callback because finishing clears
	 * answerWaitingOperation.
	 */
	private void waitingTimOut()
	{
		// A timeout that fires after the wait has ended only cleans up.
		if(answerWaitingOperation == null)
		{
			stopTimer();
			return;
		}
		
		MobileError e = new MobileError(4008, "Operation did not get response.");
		AbstractCallOperation o = answerWaitingOperation;

		if (answerWaitingOperation instanceof TransferOfferOperation)
		{
			o.callFailOperationCallBack(e);
			
			try
			{
				call.endCall();
			} catch (MobileException e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			finishOperationWithError(answerWaitingOperation, e, true);
			o.callFailOperationCallBack(e);
		}
	}

	/**
	 * Lets other code end the waiting local offer with an error, or with success when error is
	 * null. Codes 4015, 491 and 49 get no fail callback here: the rollback path already reports
	 * 4015 itself, and for 491 and 49 it either reports the error or schedules a retry.
	 */
	public void finishOperationWithError(MobileError error)
	{
		if (answerWaitingOperation == null) return;

		AbstractCallOperation o = answerWaitingOperation;
		finishOperationWithError(answerWaitingOperation, error, true);

		if (error != null && error.getErrorCode() != 4015 && error.getErrorCode() != 491
				&& error.getErrorCode() != 49) o.callFailOperationCallBack(error);
	}

	/**
	 * Common exit for an operation; setting cancelled first makes any later callback from its
	 * media or server step return early. With a null error the operation succeeds. With
	 * rollbackNeeded, WebRTC is rolled back except for 4015 and transfer offers. Otherwise only a
	 * retry is scheduled. Each branch, once any rollback completes, calls clearActiveOperation to
	 * remove the operation and start the next one.
	 */
	private void finishOperationWithError(final AbstractCallOperation theOperation, final MobileError error, boolean rollbackNeeded)
	{
		theOperation.cancelled = true;
		stopTimer();

		if (error == null)
		{
			LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " finished successfully");

			// The operation is removed before its success callback runs, so the next queued
			// operation may already have started when the callback fires.
			clearActiveOperation(theOperation);
			theOperation.callSuccessOperationCallBack();

		} else if (rollbackNeeded)
		{
			LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " failed, rolling back");
			if (error.getErrorCode() == 4015 || theOperation instanceof TransferOfferOperation)
			{
				clearActiveOperation(theOperation);
				theOperation.callFailOperationCallBack(error);
				return;
			}

			startWebRTCRollbackProcess(theOperation, new OperationInterface()
			{
				@Override
				public void onFinish()
				{
					// Other error codes get no callback here; setRemoteAnswer and waitingTimOut
					// call the fail callback themselves after this method.
					if (error.getErrorCode() == 491 || error.getErrorCode() == 49) // glare condition lets try again.
					{
						if (error.retryAfter > 0)
							executeWithDelay(theOperation, error.retryAfter);
						else
							theOperation.callFailOperationCallBack(error);
					}

					clearActiveOperation(theOperation);
				}

				@Override
				public void onFail(MobileError e)
				{
					// If the rollback fails, the call is ended with code 9900. When that end call
					// is accepted it empties the queue, so the following clearActiveOperation
					// finds nothing to remove and leaves the end call running.
					CallState state = new CallState(CallState.Type.ENDED, "Rollback failed on " + theOperation.operationDescription, 9900);
					AbstractCallOperation operation = new EndCallOperation(call, state, false);
					addOperationToQueue(operation);
					clearActiveOperation(theOperation);
				}
			});
		} else
		{
			LogManager.log(Constants.LogLevel.INFO, TAG, theOperation.operationDescription + " failed, no need to rollback");
			// A retryAfter of 0 schedules nothing.
			executeWithDelay(theOperation, error.retryAfter);
			clearActiveOperation(theOperation);
		}
	}

	/**
	 * Removes a finished operation and starts the next one. An EndCallOperation is never removed,
	 * so it stays at the head and the executor keeps its last state. If the operation is no longer
	 * queued, for example after an end call cleared it, nothing changes, so a stale finish cannot
	 * reset the state to IDLE or start another operation.
	 */
	private void clearActiveOperation(AbstractCallOperation theOperation)
	{
		if (theOperation instanceof EndCallOperation) return;
		if (!operationExecutorQueue.remove(theOperation)) return;
		executerState = ExecutorStates.IDLE;
		if (operationExecutorQueue.size() > 0) executeNextOperation();
	}

	/**
	 * Rollback is skipped on an ended call and the handler finishes directly. Otherwise the
	 * rollback runs on the app thread through ThreadManager, with the state set to
	 * PROCESSING_ROLLBACK while it lasts.
	 */
	private void startWebRTCRollbackProcess(final AbstractCallOperation theOperation, final OperationInterface rollbackInterface)
	{
		if (this.call.getCallState().getType() == CallState.Type.ENDED)
		{
			rollbackInterface.onFinish();
			return;
		}

		ThreadManager.getInstance().dispatchToApp(new Runnable()
		{
			@Override
			public void run()
			{
				executerState = ExecutorStates.PROCESSING_ROLLBACK;
				theOperation.webRTCRollback(new WebRTCHandler()
				{
					@Override
					public void onSuccess(String sdp)
					{
						rollbackInterface.onFinish();
						LogManager.log(Constants.LogLevel.TRACE, TAG, "Webrtc rollback operation is completed.");
					}

					@Override
					public void onFail(MobileError error)
					{
						LogManager.log(Constants.LogLevel.ERROR, TAG, "WebRTC rollback failed. Error: " + error.getErrorMessage());
						rollbackInterface.onFail(error);
					}
				});
			}
		});
	}

	public ExecutorStates getExecuterState()
	{
		return executerState;
	}
	
	/**
	 * Rejects the operation with 4006. It finishes without rollback, which also removes it from
	 * the queue if it is there, and then reports the failure.
	 */
	private void notValidOperation(AbstractCallOperation operation)
	{
		MobileError e = new MobileError(4006, "Operation is not valid.");
		LogManager.log(Constants.LogLevel.ERROR, TAG, operation.operationDescription + " " + e.getErrorMessage());
		finishOperationWithError(operation, e, false);
		operation.callFailOperationCallBack(e);
	}
}
