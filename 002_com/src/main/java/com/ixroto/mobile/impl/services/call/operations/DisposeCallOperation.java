package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * This class represents the operation of disposing call it disposes the
 * associated data and objects of call
 */
public class DisposeCallOperation extends CallOperation {


	private CallState endCallState = null;
	private boolean shouldTriggerCallback = true;


	/**
	 * Constructor for dispose call operation.
	 *
	 * @param call
	 * @param endCallState
	 * @param shouldTriggerCallback
	 */
	public DisposeCallOperation(Call call, CallState endCallState,
			boolean shouldTriggerCallback) {
		super(call);
		operationDescription = "DisposeCallOperation";
		operationID = "DisposeCall";
		TAG = "DisposeCallOperation";

		this.endCallState = endCallState;
		// A null end state is replaced with ENDED, "Reason not provided" and code 9900, so dispose
		// always receives a state.
		if (this.endCallState == null) {
			this.endCallState = new CallState(CallState.Type.ENDED,
					"Reason not provided",
					9900);
		}

		this.shouldTriggerCallback = shouldTriggerCallback;
	}

	/**
	 * This method is used to validate the operation, this is always true for
	 * end call operation for all calls
	 *
	 * @return true if operation is valid for the call else false
	 */
	@Override
	protected boolean isValidOperation() {
		// There is no state check, so disposing is allowed from any state, including a call that
		// has already ended.
		return true;
	}


	/**
	 * This method executes end of call and release all the resources attached
	 * with it
	 *
	 * @param oi
	 */
	@Override
	protected void executeWithHandler(OperationInterface oi) {

		// end call
		this.call.dispose(this.endCallState);

		// onFinish runs as soon as dispose returns. Nothing that dispose starts asynchronously is
		// waited for.
		oi.onFinish();

	}

	/**
	 * Nothing is sent to the server for dispose call operation, it finishes
	 * immediately
	 *
	 * @param oi
	 */
	@Override
	protected void sendRestToServer(OperationInterface oi) {
		oi.onFinish();
	}


	/**
	 * This method is success callback of dispose call operation
	 */
	@Override
	protected void callSuccessOperationCallBack() {
		// With shouldTriggerCallback false the call is still disposed, but the application is told
		// nothing, on success or on failure.
		if (!this.shouldTriggerCallback) {
			return;
		}

		this.call.getThreadDispatcher().dispatchCallback(new Runnable() {
			@Override
			public void run() {
				DisposeCallOperation.this.call.getCallApplicationListener()
						.endCallSucceeded(DisposeCallOperation.this.call);
			}
		});
	}


	/**
	 * This method is fail callback of dispose call operation
	 *
	 * @param mobileError
	 */
	@Override
	protected void callFailOperationCallBack(final MobileError mobileError) {
		if (!this.shouldTriggerCallback) {
			return;
		}

		this.call.getThreadDispatcher().dispatchCallback(new Runnable() {
			@Override
			public void run() {
				DisposeCallOperation.this.call.getCallApplicationListener()
						.endCallFailed(DisposeCallOperation.this.call,
								mobileError);
			}
		});
	}

}
