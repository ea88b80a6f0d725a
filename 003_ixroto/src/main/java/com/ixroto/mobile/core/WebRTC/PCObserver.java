/*
 * Receives PeerConnection events and runs every handler body as a task given to the
 * WebRTCThreadDispatcher instance taken in the constructor. Most events are only logged. Added and
 * removed media streams are passed to the WebRTCCall set through setWebRTCCall. ICE gathering
 * changes are recorded so SDPObserver can read the state and register a one-shot callback that
 * runs once gathering reaches COMPLETE. setWebRTCCall has to be called before streams arrive or
 * gathering completes; otherwise those events are logged as errors and the stream or callback is
 * not delivered.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.PeerConnection.IceGatheringState;
import org.webrtc.PeerConnection.Observer;
import org.webrtc.PeerConnection.SignalingState;

/**
 * This is PeerConnection Observer which receives notification
 * when any changes to connection. All the events are handled through WebRTCThreadDispatcher.
 */
public class PCObserver implements Observer {

	/**
	 * Holds a single pending callback; registering a second one before gathering completes
	 * replaces the first, which then never runs.
	 */
	private Callback iceGatheringComletion = null;
	private WebRTCCall webRTCCall;

    /**
     * Starts at NEW and is overwritten on every gathering change, so it reads NEW until the first
     * event arrives.
     */
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private WebRTCThreadDispatcher threadDispatcher;

	/**
	 * Prefix passed as the tag to every LogManager call in this class.
	 */
	private String TAG = "WebRTC.PCObserver :: ";

	public PCObserver()
	{
        // Every handler below submits its work through this dispatcher instead of running it
        // inline in the callback.
        threadDispatcher = WebRTCThreadDispatcher.getInstance();
	}

	protected void waitUntilICEGatheringComplete(Callback completion)
	{
		// Only stores the callback; it is run by the COMPLETE branch of onIceGatheringChange, so a
		// callback registered after gathering has already completed is left waiting.
		// SDPObserver.onSetSuccess checks getICeGatheringState first to avoid that case.
		this.iceGatheringComletion = completion;
	}
	
	protected IceGatheringState getICeGatheringState()
	{
		return this.iceGatheringState;
	}

	/* (non-Javadoc)
	 * @see org.webrtc.PeerConnection.Observer#onIceCandidate(org.webrtc.IceCandidate)
	 */
	@Override
	public void onIceCandidate(final IceCandidate candidate) {
        // The candidate is only logged, not forwarded anywhere.
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        LogManager.log(LogLevel.INFO, TAG, "New ICE Candidate: "+candidate);
                    }
                });
	}

	/* (non-Javadoc)
	 * @see org.webrtc.PeerConnection.Observer#onSignalingChange(org.webrtc.PeerConnection.SignalingState)
	 */
	@Override
	public void onSignalingChange(final SignalingState newState) {
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        LogManager.log(LogLevel.WARNING, TAG, "Signaling State Changed to " + newState);
                    }
                });

	}

	/* (non-Javadoc)
	 * @see org.webrtc.PeerConnection.Observer#onIceConnectionChange(org.webrtc.PeerConnection.IceConnectionState)
	 */
	@Override
	public void onIceConnectionChange(final IceConnectionState newState) {
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        LogManager.log(LogLevel.WARNING, TAG, "Ice Connection State Changed to " + newState);
                    }
                });

	}

	/* (non-Javadoc)
	 * @see org.webrtc.PeerConnection.Observer#onIceGatheringChange(org.webrtc.PeerConnection.IceGatheringState)
	 */
	@Override
	public void onIceGatheringChange(final IceGatheringState newState) {
		// Stored before dispatching, so getICeGatheringState already returns the new state even
		// before the dispatched task has run.
		this.iceGatheringState = newState;
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        LogManager.log(LogLevel.INFO, TAG, "Ice Gathering State Changed to " + newState);
                        if (newState == IceGatheringState.COMPLETE)
                        {
                            // With no call set, the COMPLETE event is logged as an error and the
                            // callback stays registered without being run.
                            if( null != webRTCCall )
                            {
                                LogManager.log(LogLevel.INFO, TAG, "Ice Gathering completed");
                                if (iceGatheringComletion != null)
                                {
                                    iceGatheringComletion.invoke();
                                    // Cleared after running so a repeated COMPLETE event does not
                                    // invoke it a second time.
                                    iceGatheringComletion = null;
                                }
                            }else
                            {
                                LogManager.log(LogLevel.ERROR,
                                        TAG, "onIceGatheringChange WebRTCCall Object is null");
                            }
                        }
                    }
                });
	}

	/* (non-Javadoc)
	 * @see org.webrtc.PeerConnection.Observer#onAddStream(org.webrtc.MediaStream)
	 */
	@Override
	public void onAddStream(final MediaStream stream) {
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        if( null != webRTCCall )
                        {
                            // Logs the video and audio track counts, e.g. v:1 a:1, before handing
                            // the stream to the call.
                            LogManager.log(LogLevel.INFO, TAG, "New stream added with v:"
                                    + stream.videoTracks.size() + " a:" + stream.audioTracks.size());
                            webRTCCall.onAddStream(stream);
                        }else
                        {
                            LogManager.log(LogLevel.ERROR, TAG, "onAddStream WebRTCCall Object is null");
                        }
                    }
                });
	}

	/* (non-Javadoc)
	 * @see org.webrtc.PeerConnection.Observer#onRemoveStream(org.webrtc.MediaStream)
	 */
	@Override
	public void onRemoveStream(final MediaStream stream) {
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        if( null != webRTCCall )
                        {
                            // Forwarded without logging; with no call set the removal is only
                            // logged as an error.
                            webRTCCall.onRemoveStream(stream);
                        }else
                        {
                            LogManager.log(LogLevel.ERROR, TAG, "onRemoveStream WebRTCCall Object is null");
                        }
                    }
                });
	}

	@Override
	public void onDataChannel(final DataChannel dc) {
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        // The channel is only logged by its label; it is neither kept nor closed.
                        String s = "Program doesn't use data channels, but got: "
                                + dc.label() + " anyway!";
                        LogManager.log(LogLevel.WARNING,TAG,s);
                    }
                });

	}

	@Override
	public void onRenegotiationNeeded() {
        // Only a warning is logged; no new offer is created here.
        threadDispatcher.dispatchTask(
                new Runnable() {
                    @Override
                    public void run() {
                        LogManager.log(LogLevel.WARNING, TAG, "Renogatiation is needed");
                    }
                });
	}



	/**
	 * Must run before stream and gathering-complete events can reach the call; a later call
	 * replaces the earlier one.
	 */
	public void setWebRTCCall(WebRTCCall call) {
		this.webRTCCall = call;
	}
}
