package com.ixroto.mobile.core.webrtc;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 *Implementation detail: observe ICE & stream changes and react accordingly.
 */
public class PCObserver implements PeerConnection.Observer {

    //Class Name TAG
    private String TAG = "WebRTC.PCObserver :: ";

    /**
     * To know which call this PCObserver is assigned for.
     */
    private WebRTCCall webRTCCall;

    /**
     * Constructor.
     *
     * @param webRTCCall webRTCCall object.
     */
    public PCObserver(WebRTCCall webRTCCall) {
        // May be null; every callback that uses it checks and only logs in that case.
        this.webRTCCall = webRTCCall;
    }

    /**
     * This method is called when an ICE candidate is found
     *
     * @param candidate web rtc interceptor web rtc ice candidate object
     */
    public void onIceCandidate(IceCandidate candidate) {
        // Candidates are not forwarded one by one; the call learns of them only when gathering
        // reaches COMPLETE.
        LogManager.log(Constants.LogLevel.INFO, TAG, "onIceCandidate will be implemented");
    }

    /**
     * This method is called when a PeerConnection error occurs; it logs the error and throws.
     */
    public void onError() {
        String err = "onError PeerConnection error!";
        LogManager.log(Constants.LogLevel.ERROR, TAG, err);
        // Any PeerConnection error is fatal: the exception leaves this callback instead of being
        // reported to the call.
        throw new RuntimeException(err);
    }

    /**
     * This method is called when signaling state changes.
     *
     * @param newState SignalingState object which contains the state of signaling
     */
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        LogManager.log(Constants.LogLevel.WARNING, TAG, "Signaling State Changed to " + newState);
    }

    /**
     * This method is called when current connection state changes
     *
     * @param newState IceConnectionState object
     */
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        // State changes here are only logged; they do not change the call state.
        LogManager.log(Constants.LogLevel.WARNING, TAG, "Ice Connection State Changed to " + newState);
    }

    /**
     * Called when a gathering state changes.
     *
     * @param newState IceGatheringState object which contains the new ice gathering state.
     */
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "onIceGatheringChange " + newState);
        // Control if the current state is completed or not
        if (newState == PeerConnection.IceGatheringState.COMPLETE) {
            // If the current state is completed then we control if the ice candidates are added to sdp or not
            if (null != webRTCCall) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Ice Gathering completed");
                // Only COMPLETE reaches the call; NEW and GATHERING are logged and ignored.
                webRTCCall.onIceGatheringCompleted();
            } else {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "onIceGatheringChange " + "WebRTCCall Object is null");

            }
        }
    }

    /**
     * This method is called when a new media stream is added with audio or with video.
     *
     * @param stream MediaStream object which represents a media stream
     */
    public void onAddStream(final MediaStream stream) {
        if (null != webRTCCall) {
            // stream is dereferenced for the log, so a null stream throws before the call is
            // notified.
            LogManager.log(Constants.LogLevel.INFO, TAG, "New stream added with v:" + stream.videoTracks
                    .size() + " a:" + stream.audioTracks.size());
            // Notify webrtccall that stream is added
            webRTCCall.onAddStream(stream);
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "onAddStream WebRTCCall Object is null");

        }

    }

    /**
     * This method is called when a media stream is removed from the current call.
     *
     * @param stream MediaStream object which is to be removed.
     */
    public void onRemoveStream(MediaStream stream) {

        if (null != webRTCCall) {
            webRTCCall.onRemoveStream(stream);
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "onRemoveStream WebRTCCall Object is null");
        }
    }

    /**
     * This method is called when a data channel is needed.
     * Ixroto Android SDK doesn't use data channels.
     *
     * @param dc DataChannel object of the current call.
     */
    public void onDataChannel(final DataChannel dc) {
        // Any incoming data channel is treated as fatal; dc must be non-null because its label is
        // read first.
        String err = "Program doesn't use data channels, but got: " + dc.label() + " anyway!";
        LogManager.log(Constants.LogLevel.ERROR, TAG, err);
        throw new RuntimeException(err);
    }

    /**
     * Called when renegotiation is needed.
     */
    public void onRenegotiationNeeded() {
        LogManager.log(Constants.LogLevel.WARNING, TAG, "Renogatiation is needed");
    }
}
