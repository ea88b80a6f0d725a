/*
 * Abstract base for operations that start with a local WebRTC offer. Subclasses fill
 * allowedCallStates and store the offer in localOfferSDP during execution. The REST step sends
 * that offer in a start-call-update request. setIncomingAnswer later applies the remote answer
 * against the same stored offer, so both steps need the offer to exist first. Rollback restores
 * WebRTC using the call's preferred audio and video.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

public abstract class LocalOfferOperation extends CallOperation {

    /**
     * Package-private so subclasses such as HoldLocalOfferOperation can fill it from their offer
     * callbacks.
     */
    String localOfferSDP;

    protected LocalOfferOperation(Call call) {
        super(call);
        this.operationDescription = "Local Offer Operation";
        this.operationID = "LocalOfferOperation";
        this.TAG = "LocalOfferOperation";
        // Marks the executor as CREATING_OFFER for these operations.
        initialExecutorState = ExecutorStates.CREATING_OFFER;
    }

    @Override
    protected boolean isValidOperation() {
        // The set starts empty here, so a subclass that adds no states makes every attempt
        // invalid.
        return allowedCallStates.contains(call.getCallState().getType());
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        String localSDP = localOfferSDP;
        RequestAdapterFactory.createRequestAdapter().sendStartCallUpdateRequest(call, localSDP, new RestResponseHandler("callControlResponse", "CallUpdateResponseHandler") {
            @Override
            public void onFinish(RestResponse response) {
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError mobileError) {
                operationInterface.onFail(mobileError);
            }
        });
    }

    protected void setIncomingAnswer(String remoteSDP, WebRTCHandler webRTCHandler) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting incoming answer");
        // The stored offer is passed with the answer. A null localOfferSDP means no offer was
        // created in this operation.
        call.getWebRTCCall().setLocalOfferRemoteAnswer(remoteSDP, localOfferSDP, false, webRTCHandler);
    }

    @Override
    protected void webRTCRollback(final WebRTCHandler handler) {
        // Rollback uses the preferred media flags as they stand when it runs.
        call.getWebRTCCall().rollback(call.preferedMediaAttributes.getLocalAudio(), call.preferedMediaAttributes.getLocalVideo(), handler);
    }
}
