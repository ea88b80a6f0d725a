/*
 * Prepares an answer to an incoming offer before the application accepts the call. It initializes
 * WebRTC audio-only and processes the remote offer. Nothing is sent to the server, and both
 * outcomes are only logged, so the call state and the listener are left untouched. It fails early
 * with code 4008 when there is no remote SDP, and with code -1 when microphone permission is
 * missing on API 23 or later.
 */
package com.ixroto.mobile.impl.services.call.operations;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.implementation.utilities.Globals;

public class ICallPreAcceptOperation extends CallAcceptOperationBase {

    public ICallPreAcceptOperation(Call call, String remoteOfferSDP) {
        // Video is always off for the pre-accept.
        super(call, remoteOfferSDP, false);
        this.operationDescription = "Incoming Call Pre-Accept Remote Offer Operation";
        this.operationID = "ICallPreAcceptOperation";
        this.TAG = "ICallPreAcceptOperation";
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        // A null or empty remote SDP cannot be answered ahead of time, so it fails with 4008.
        if (remoteOfferSDP != null && !remoteOfferSDP.isEmpty()) {

            // Runtime permissions exist only from API 23; below that the check is skipped. Only
            // RECORD_AUDIO is checked, and the failure happens before WebRTC is touched.
            if (Build.VERSION.SDK_INT >= 23 && Globals.applicationContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                operationInterface.onFail(new MobileError(-1, "Microphone and Camera is not accessible. Permissions required."));
                return;
            }

            // True only when the remote offer carries no video m-line.
            boolean sdpContainsAudioTracks = !remoteSdpContainsVideoMLine;
            call.getWebRTCCall().initialize(false, sdpContainsAudioTracks, call.getLocalVideoView(), call.getRemoteVideoView());

            // Answers with audio on and video off. The answer is kept in localAnswerSDP.
            call.getWebRTCCall().incomingOffer(remoteOfferSDP, true, false, new WebRTCHandler() {
                @Override
                public void onSuccess(String sdp) {
                    localAnswerSDP = sdp;
                    operationInterface.onFinish();
                }

                @Override
                public void onFail(MobileError mobileError) {
                    operationInterface.onFail(mobileError);
                }
            });
        } else {
            operationInterface.onFail(new MobileError(4008
                    , "RemoteSDP is null, SlowStart not supported for enhanced TrickleICE"));
        }
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface) {
        // No request is sent here; the REST step finishes at once.
        operationInterface.onFinish();
    }

    /**
     * A failure is only logged; the call state and the listener are left alone.
     */
    @Override
    public void callFailOperationCallBack(MobileError mobileError) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Incoming call pre-accept operation failed, " +
                "legacy call accept operation can be use after app accepts the call. " +
                "Reason: " + mobileError.getErrorMessage());
    }

    @Override
    public void callSuccessOperationCallBack() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Incoming call pre-accept operation succeed.");
    }
}
