/*
 * Receives PeerConnection events, logs them, passes added and removed media streams to the
 * attached WebRTCCall, and decides when ICE candidate gathering is finished for a caller that
 * registered an IceGatheringCompletion. Every event is handled through the shared
 * WebRTCThreadDispatcher, except that the gathering state is stored at once on the callback
 * thread. Gathering ends at the first of three events: the COMPLETE state, the end of a timeout
 * split into two halves, or, during the second half, a new candidate that adds a relay line to the
 * local SDP. completeICECollection cancels pending timers and fires the completion once.
 */
package com.ixroto.mobile.core.WebRTC;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;
import com.ixroto.mobile.impl.utilities.Config;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * Wrapper class of {@link PeerConnection.Observer} interface
 */
public class PCObserver implements PeerConnection.Observer {

    /**
     * Must be set through setWebRTCCall before a timer or candidate check runs, because iceTimeout
     * and onIceCandidate read its local description directly.
     */
    private WebRTCCall webRTCCall;
    private WebRTCThreadDispatcher threadDispatcher;
    /**
     * Starts as NEW and is written before any dispatch, so getICeGatheringState reports the newest
     * state at once.
     */
    private PeerConnection.IceGatheringState iceGatheringState = null;
    /**
     * Nulled after it runs, so a later COMPLETE, timer or relay candidate cannot fire it again.
     */
    private IceGatheringCompletion iceGatheringCompletion = null;
    private String TAG = "WebRTC.PCObserver :: ";
    /**
     * Set only for the second half of the timeout, when a TURN server is configured and the local
     * SDP has no relay line yet; onIceCandidate looks for a relay only while it is set.
     */
    private boolean sendAfterGatheringFirstRelay;
    /**
     * Made in the constructor, so timers run on the Looper of the thread that builds this
     * observer.
     */
    private Handler iceCollectionHandler;

    public PCObserver() {
        iceGatheringState = PeerConnection.IceGatheringState.NEW;
        this.threadDispatcher = WebRTCThreadDispatcher.getInstance();
        sendAfterGatheringFirstRelay = false;
        iceCollectionHandler = new Handler();
    }

    /**
     * When Config.ICECollectionTimeout is positive, iceTimeout runs after half of it in
     * milliseconds; 6 seconds gives 3000 ms. With zero or a negative value, only the COMPLETE
     * state ends the wait.
     */
    protected void waitUntilICEGatheringComplete(IceGatheringCompletion completion) {
        this.iceGatheringCompletion = completion;
        if (Config.ICECollectionTimeout > 0) {
            iceCollectionHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    iceTimeout();
                }
            }, (Config.ICECollectionTimeout * 1000) / 2);
        }
    }

    /**
     * Any ICE server with a non-empty username counts as TURN. Example: timeout 6, one such
     * server, no relay line yet: the wait goes on until 6000 ms or the first relay candidate. With
     * no TURN server, or with a relay already present, it finishes at 3000 ms.
     */
    private void iceTimeout() {
        boolean isTurnServer = false;
        Configuration.getInstance().getICEServers();
        for (ICEServers.ICEServer server : Config.ICEServers.getIceServers()) {
            if (server.getUsername().length() > 0) {
                isTurnServer = true;
                break;
            }
        }
        if (isTurnServer && !Utils.isSdpHasRelayLine(webRTCCall.getLocalDescription().description)) {
            sendAfterGatheringFirstRelay = true;
            iceCollectionHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeICECollection();
                }
            }, (Config.ICECollectionTimeout * 1000) / 2);
        } else {
            completeICECollection();
        }
    }

    /**
     * Clearing the flag and every pending Handler callback stops the second-half timer from firing
     * later. Nulling the completion makes repeat calls harmless.
     */
    private void completeICECollection() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                sendAfterGatheringFirstRelay = false;
                if (iceCollectionHandler != null) {
                    iceCollectionHandler.removeCallbacksAndMessages(null);
                }
                if (null != iceGatheringCompletion) {
                    iceGatheringCompletion.onIceGatheringComplete();
                    iceGatheringCompletion = null;
                }
            }
        });
    }

    protected PeerConnection.IceGatheringState getICeGatheringState() {
        return iceGatheringState;
    }

    public void setWebRTCCall(WebRTCCall webRTCCall) {
        this.webRTCCall = webRTCCall;
    }


    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "New ICE Candidate: " + candidate);
                // The candidate line is put after the matching a=mid line in a copy of the local
                // SDP. The copy is only checked for a relay line and is never stored.
                if (sendAfterGatheringFirstRelay) {
                    String sdpStringCandidates = webRTCCall.getLocalDescription().description.replaceAll("a=mid:"
                            + candidate.sdpMid + "\r\\n", "a=mid:" + candidate.sdpMid + "\r\n"
                            + candidate.sdp + "\r\n");
                    if (Utils.isSdpHasRelayLine(sdpStringCandidates)) {
                        completeICECollection();
                    }
                }
            }
        });
    }

    @Override
    public void onSignalingChange(final PeerConnection.SignalingState newState) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.WARNING, TAG, "Signaling State Changed to " + newState);

            }
        });

    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.WARNING, TAG, "Ice Connection State Changed to " + newState);

            }
        });

    }

    @Override
    public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
        iceGatheringState = newState;
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Ice Gathering State Changed to " + newState);
                // COMPLETE ends the wait. If a timer already fired the completion, this call only
                // clears the timers.
                if (newState == PeerConnection.IceGatheringState.COMPLETE) {
                    if (null != webRTCCall) {
                        LogManager.log(Constants.LogLevel.INFO, TAG, "Ice Gathering completed");
                        completeICECollection();
                    } else {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "onIceGatheringChange WebRTCCall Object is null");

                    }
                }
            }
        });

    }

    @Override
    public void onAddStream(final MediaStream stream) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Streams that arrive before setWebRTCCall are logged and dropped.
                if (null != webRTCCall) {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "New stream added with v:" + stream.videoTracks.size() + " a:" + stream.audioTracks.size());
                    webRTCCall.onAddStream(stream);
                } else {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "onAddStream WebRTCCall Object is null");

                }
            }
        });

    }

    @Override
    public void onRemoveStream(final MediaStream stream) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                if (null != webRTCCall) {
                    webRTCCall.onRemoveStream(stream);
                } else {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "onRemoveStream WebRTCCall Object is null");

                }
            }
        });

    }

    @Override
    public void onDataChannel(final DataChannel dc) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                String s = "Program doesn't use data channels, but got: " + dc.label() +
                        " anyway!";
                LogManager.log(Constants.LogLevel.WARNING, TAG, s);

            }
        });

    }

    @Override
    public void onRenegotiationNeeded() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.WARNING, TAG, "Renogatiation is needed");

            }
        });
    }

}
