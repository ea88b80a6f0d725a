/*
 * Variant of RemoteOfferOperation that does not use the remoteSDP it is given. It creates a fresh
 * local offer and sends that as the respondCallUpdate instead. The inherited execute and
 * interruption logic decide when this runs.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class SlowStartRemoteOfferOperation extends RemoteOfferOperation {
    private final String TAG = "SlowStartRemoteOfferOperation";

    public SlowStartRemoteOfferOperation(Call call) {
        super(call);
    }

    @Override
    protected void prepareAnswer(final String remoteSDP) {

        if (call.getCallState().getType() == CallState.Type.IN_CALL)
            call.setPreviousMediaState(call.getMediaState());

        LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing offer ");

        // In REMOTELY_HELD, ON_HOLD or ON_DOUBLE_HOLD the pre-hold media state is reused,
        // otherwise the current one. The hold flag is true only for ON_HOLD and ON_DOUBLE_HOLD. So
        // a REMOTELY_HELD call gets an offer with its previous audio and video and no local hold.
        MediaState mediaState = call.getCallState().getType() == CallState.Type.REMOTELY_HELD || call.getCallState().getType() == CallState.Type.ON_HOLD || call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD ? call.getPreviousMediaState() : call.getMediaState();
        call.getWebRTCCall().createOutgoingOffer(mediaState.localAudio, mediaState.localVideo, call.getCallState().getType() == CallState.Type.ON_HOLD || call.getCallState().getType() == CallState.Type.ON_DOUBLE_HOLD, new WebRTCHandler() {
            @Override
            public void onSuccess(String localOffer) {

                // Unlike the parent, no call state is changed and mediaStateChanged is not called
                // before sending.
                sendRespondCallUpdateToServer(localOffer);
            }

            @Override
            public void onFail(MobileError error) {

                // On failure the offer is rolled back and nothing is sent to the server.
                call.getWebRTCCall().rollback(new WebRTCHandler() {
                    @Override
                    public void onSuccess(String sdp) {
                        LogManager.log(Constants.LogLevel.TRACE, operationID, "Rollback is succeeded");
                    }

                    @Override
                    public void onFail(MobileError error) {
                        LogManager.log(Constants.LogLevel.ERROR, operationID, "Rollback is failed");
                        // As in the executor, a failed rollback reaches the listener as error 8.
                        if (call.getCallState().getType() != CallState.Type.ENDED)
                            call.getCallApplicationListener().errorReceived(call, new MobileError(8, "Slow start remote offer can not be completed and WebRTC rollback failed"));
                    }
                });

            }


        });
    }
}
