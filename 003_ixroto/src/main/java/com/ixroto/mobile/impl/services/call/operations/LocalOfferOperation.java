/*
 * Base for operations that send a local SDP offer, driven step by step by OperationExecutor. The
 * subclass checks the call state and creates the offer; this class sends it as startCallUpdate,
 * applies the server's answer and rolls WebRTC back on failure. The package-private fields are set
 * by subclass constructors and read by the executor for its messages.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

import java.util.ArrayList;

public abstract class LocalOfferOperation {

    String operationID;
    ArrayList<CallState.Type> allowedCallStates;
    String operationDescription;
    Call call;

    protected LocalOfferOperation(Call call) {
        this.call = call;
        allowedCallStates = new ArrayList<CallState.Type>();
    }

    protected abstract boolean isValidOperation();

    protected abstract void createOutgoingOffer(WebRTCHandler webRTCHandler);

    protected void sendStartCallUpdateToServer(String localSDP, RestResponseHandler restResponseHandler) throws MobileException {
        RequestAdapterFactory.createRequestAdapter().sendStartCallUpdateRequest(call, localSDP, restResponseHandler);
    }

    protected void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler) {
        // A null answer fails with error 11 through the same handler without touching WebRTC, so
        // the executor takes its rollback path.
        if (remoteSDPStr == null) {
            webRTCHandler.onFail(new MobileError(11, "Error : Remote SDP is null"));
            return;
        }

        // false marks a final answer; RemoteAnswerOperation passes its isPrAnswer flag in this
        // slot.
        call.getWebRTCCall().incomingAnswer(remoteSDPStr, false, webRTCHandler);

    }

    protected void webRTCRollback(WebRTCHandler webRTCHandler) {
        call.getWebRTCCall().rollback(webRTCHandler);
    }

    public abstract void callSuccessOperationCallBack();

    public abstract void callFailOperationCallBack(MobileError mobileError);


}
