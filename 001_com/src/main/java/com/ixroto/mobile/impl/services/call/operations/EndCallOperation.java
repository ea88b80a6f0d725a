package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

/**
 * class that execute end call operation.
 */
public class EndCallOperation extends AbstractCallOperation
{
    /**
     * flag whether operation callbacks should be triggered
     */
    private boolean shouldTriggerCallback;
    /**
     * State the call is set to when the end runs. It is never null after the constructor.
     */
    private CallState endCallState;

    /**
     * constructor
     *
     * @param call
     *              call for which this operation will be called.
     * @param callState
     *              state the call ends with, or null for a default ended state
     * @param triggerCallbacks
     *              whether application callbacks should be triggered
     */
    public EndCallOperation(Call call, CallState callState, boolean triggerCallbacks)
    {
        super(call);
        this.TAG = "EndCallOperation";
        this.operationID = "endCall";
        this.operationDescription = "endCallOperation";
        endCallState = callState;
        if (endCallState == null)
        {
            // The default status code 9900 is not 9901, so ending with the default state sends no
            // end request to the server.
            endCallState = new CallState(CallState.Type.ENDED, "Reason not provided", 9900);
        }
        shouldTriggerCallback = triggerCallbacks;

    }

    /**
     * method that will be used for check if operation can be execute.
     *
     * @return is the operation valid
     */
    @Override
    protected boolean isValidOperation()
    {
        // The end is blocked only when the call has no id yet while the executor is sending REST.
        return call.getCallId() != null || call.getOperationExecutor().getExecuterState() != ExecutorStates.SENDING_REST;

    }

    /**
     * method which should contain code that will be used for executing operation
     *
     * @param operationInterface callback
     */
    @Override
    protected void executeWithHandler(OperationInterface operationInterface)
    {
        // Ending an ENDED or INITIAL call fails with 4006 and leaves the call untouched.
        if (call.getCallState().getType() == CallState.Type.ENDED || call.getCallState().getType() == CallState.Type.INITIAL)
        {
            operationInterface.onFail(new MobileError(4006,
                    "EndCall is not available in call state: " + call.getCallState().getType()));
        }
        else
        {
            // The ending state is set before dispose, so the status code is already in place when
            // sendRestToServer checks it.
            call.setCallState(endCallState);
            call.dispose();
            operationInterface.onFinish();
        }
    }

    /**
     * method that should be called in order to finish the call. This is last method in operation block
     *
     * @param operationInterface
     */
    @Override
    protected void sendRestToServer(final OperationInterface operationInterface)
    {
        // The server is notified only when the call's status code is 9901. Every other code
        // finishes locally.
        if (call.getCallState().getStatusCode() != 9901)
        {
            operationInterface.onFinish();
            return;
        }

        RequestAdapterFactory.createRequestAdapter().sendEndCallRequest(call, new RestResponseHandler("callControlResponse", "CallEndResponseHandler")
        {
            @Override
            public void onFinish(RestResponse restResponse)
            {
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error)
            {
                LogManager.log(Constants.LogLevel.INFO, TAG, "EndCall failed with reason: " + error.getErrorCode());
                // A failed end request is logged but still finishes, because the call has already
                // been disposed locally.
                operationInterface.onFinish();
            }
        });
    }

    /**
     * whether operation is successfully triggered callback.
     */
    @Override
    public void callSuccessOperationCallBack()
    {
        // The application is notified only when the caller asked for callbacks. The same rule
        // applies on failure.
        if(!shouldTriggerCallback)
        {
            return;
        }

        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().endCallSucceeded(call);
            }
        });
    }

    /**
     * whether operation is not successfully triggered callback.
     *
     * @param error
     */
    @Override
    public void callFailOperationCallBack(final MobileError error)
    {
        if(!shouldTriggerCallback)
        {
            return;
        }

        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().endCallFailed(call, error);
            }
        });
    }
}
