/*
 * Watches one WebRTCCall's peer connection, re-running each callback as a task on the
 * WebRTCThreadDispatcher and logging it. Its main job is deciding when ICE gathering has gone far
 * enough. setCollectionListener arms a two-stage timer on an Android Handler, while onIceCandidate
 * and onIceGatheringChange watch for a relay candidate or for the end of gathering. Each of these
 * paths ends in reportIceTimeout, which notifies the listener once and cancels the timers. setCall
 * must link the call before events arrive, and the link is dropped when the ICE connection reaches
 * CLOSED.
 */
package com.ixroto.mobile.core.WebRTC;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;
import com.ixroto.mobile.impl.utilities.Config;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

class PeerConnectionObserver implements PeerConnection.Observer {

    protected WebRTCThreadDispatcher threadDispatcher;
    /**
     * Receives the single gathering-complete notice; reportIceTimeout nulls it after notifying, so
     * later reports do nothing until a new listener is set.
     */
    private IceEventListener listener = null;
    protected String tag = "WebRTC.PCObserver";
    private PeerConnection.IceGatheringState iceGatheringState = PeerConnection.IceGatheringState.NEW;
    /**
     * Last state reported as iceState info. It starts null, so the first CONNECTED or DISCONNECTED
     * is always reported.
     */
    private PeerConnection.IceConnectionState iceConnectionState = null;
    /**
     * Set when the first timer stage finds TURN servers but no relay line. While it is set,
     * onIceCandidate checks each new candidate for a relay line.
     */
    private boolean relayFound = false;
    /**
     * Android's no-argument Handler binds to the Looper of the thread that constructs it, so both
     * timer stages run on that thread.
     */
    private Handler handler = null;

	protected WebRTCCall call;

	protected PeerConnectionObserver() {
        threadDispatcher = WebRTCThreadDispatcher.getInstance();
        relayFound = false;
        handler = new Handler();
    }

    protected final void setCall(WebRTCCall webRTCCall) {
		this.call = webRTCCall;
	}

    /**
     * Config.ICECollectionTimeout is in seconds, and each stage waits half of it. For a timeout of
     * 10, the check runs after 10*1000/2 = 5000 ms and NoRelayTimeoutTask runs after another 5000
     * ms, so collection is cut off by 10 s. With zero or less no timer is set, so only gathering
     * COMPLETE ends collection.
     */
    protected void setCollectionListener(IceEventListener listener){
        this.listener = listener;
        if(Config.ICECollectionTimeout > 0) {
            // After half the timeout, check for TURN servers and relay candidates
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isTurn = false;
                    Configuration.getInstance().getICEServers();
                    // Any turn: or turns: URL counts. Without one, no relay candidate can appear,
                    // so collection ends at once as iceNoRelay.
                    for (ICEServers.ICEServer server : Config.ICEServers.getIceServers()) {
                        if (server.getUrl().startsWith("turn:") || server.getUrl().startsWith("turns:")) {
                            isTurn = true;
                            break;
                        }
                    }
                    if (! isTurn) {
                        reportIceTimeout("iceNoRelay", System.currentTimeMillis());
                        return;
                    }
                    // A relay line already in the local description ends collection as
                    // iceOneRelay. Otherwise one more half-timeout is allowed for a relay
                    // candidate to arrive.
                    if(Utils.isSdpHasRelayLine(call.getLocalDescription().description)) {
                        reportIceTimeout("iceOneRelay", System.currentTimeMillis());
                    } else {
                        relayFound = true;
                        handler.postDelayed(new NoRelayTimeoutTask(PeerConnectionObserver.this), (Config.ICECollectionTimeout * 1000) / 2);
                    }
                }
            }, (Config.ICECollectionTimeout * 1000) / 2);
        }
    }

    /**
     * Runs on the dispatcher. It clears the relay flag and cancels every pending Handler task, so
     * neither timer stage fires later. Only while a listener is registered does it send the
     * iceTimeout reason, signal completion and unregister. The reasons passed in this class are
     * iceNoRelay, iceOneRelay and iceNormal.
     */
    final void reportIceTimeout(final String dataType, final long tempTime) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                relayFound = false;
                if(handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (listener != null) {
                    call.getWebRTCCallInterface().additionalInfo("iceTimeout", dataType, tempTime);
                    listener.onIceGatheringComplete();
                    listener = null;
                }
            }
        });
    }

    protected final PeerConnection.IceGatheringState getIceGatheringState() {
        return iceGatheringState;
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // Stamped on the callback thread, so the report carries the candidate's arrival time
        // rather than the time the dispatched task ran.
        final long tempTime = System.currentTimeMillis();
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, tag, "ICE Candidate obtained: " + candidate);
                if(relayFound) {
                    // The candidate is spliced into a copy of the local SDP right after its
                    // media's a=mid line, so a relay candidate not yet in getLocalDescription
                    // still counts. For sdpMid audio, the a=mid:audio line is followed by the
                    // candidate line. The description itself is left untouched.
                    String sdp = call.getLocalDescription().description;
                    String searchStr = "a=mid:" + candidate.sdpMid + "\r\\n";
                    String replaceStr = "a=mid:" + candidate.sdpMid + "\r\n" + candidate.sdp + "\r\n";
                    sdp = sdp.replaceAll(searchStr, replaceStr);
                    if (Utils.isSdpHasRelayLine(sdp)) {
                        reportIceTimeout("iceOneRelay", tempTime);
                    }
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                for(IceCandidate candidate: candidates) {
                    LogManager.log(LogLevel.INFO, tag, "Ice candiate removed: " + candidate);
                }
            }
        });
    }
    @Override
    public void onSignalingChange(final PeerConnection.SignalingState newState) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, tag, "Signaling State Changed to " + newState);
            }
        });
    }

	@Override
	public void onIceConnectionChange(final PeerConnection.IceConnectionState state) {
        final long tempTime = System.currentTimeMillis();
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, tag, "Ice Connection State Changed to " + state);
                // Only entries into CONNECTED or DISCONNECTED are reported, and other states leave
                // the stored state alone. So CONNECTED, CHECKING, CONNECTED reports iceConnected
                // once.
                if((state == PeerConnection.IceConnectionState.CONNECTED)&&(iceConnectionState !=PeerConnection.IceConnectionState.CONNECTED)){
                    iceConnectionState = PeerConnection.IceConnectionState.CONNECTED;
                    call.getWebRTCCallInterface().additionalInfo("iceState", "iceConnected", tempTime);
                }
                else if((state==PeerConnection.IceConnectionState.DISCONNECTED)&&(iceConnectionState !=PeerConnection.IceConnectionState.DISCONNECTED)){
                    iceConnectionState = PeerConnection.IceConnectionState.DISCONNECTED;
                    call.getWebRTCCallInterface().additionalInfo("iceState", "iceDisconnected", tempTime);
                }
                // Converts by ordinal, which relies on WRTCConnectionState listing the same seven
                // states in the same order as PeerConnection.IceConnectionState.
                call.getWebRTCCallInterface().didChangeIceConnectionState(WebRTCCallInterface.WRTCConnectionState.values()[state.ordinal()]);
                if(state == PeerConnection.IceConnectionState.CLOSED){
                    call.setWebRTCCallInterface(null);
                    call = null;
                }
            }
        });
	}

    @Override
    public void onIceConnectionReceivingChange(final boolean receiving) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, tag, "Ice Connection Receiving is Changed to " + receiving);
            }
        });
	}

    @Override
    public void onIceGatheringChange(final PeerConnection.IceGatheringState state) {
        // Set before dispatching, so getIceGatheringState sees the new state at once.
        iceGatheringState = state;
        final long tempTime = System.currentTimeMillis();
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, tag, "Ice Gathering State Changed to " + state);
                // COMPLETE ends collection as iceNormal. If a timer or relay report came first,
                // reportIceTimeout finds no listener and only cancels timers.
                if (state == PeerConnection.IceGatheringState.COMPLETE) {
                    if (call != null) {
                        LogManager.log(LogLevel.INFO, tag, "Ice Gathering completed");
                        reportIceTimeout("iceNormal", tempTime);
                    }else{
                        LogManager.log(LogLevel.ERROR, tag, "onIceGatheringChange WebRTCCall Object is null");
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
                LogManager.log(LogLevel.INFO, tag, "Adding Remote Stream a:" + stream.audioTracks.size() + " v:" + stream.videoTracks.size() + " VideoView : " + call.remoteVideoView);
                // A stream without audio tracks is ignored even if it carries video, so it never
                // becomes the call's remote stream.
                if(stream.audioTracks.size()==0){
                    LogManager.log(LogLevel.TRACE, tag, "Empty stream is received, not adding observer");
                    return;
                }

                // Stored before the delegate is built, since RemoteStreamObserver's video track
                // callbacks edit call.remoteMediaStream.
                call.remoteMediaStream = stream;
                RemoteStreamObserver remoteStreamObserver = new RemoteStreamObserver(call);

                stream.setMediaStreamDelegate(remoteStreamObserver);
            }
        });
	}

    @Override
    public void onRemoveStream(final MediaStream stream) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.INFO, tag, "Remote peer removed its media stream");
                if(call.remoteMediaStream!=null && call.remoteMediaStream.equals(stream)){
                    LogManager.log(LogLevel.INFO, tag, "Media stream delegate is removed");
                }
            }
        });
	}

    @Override
    public void onDataChannel(DataChannel channel) {
        final DataChannel dataChannel = channel;
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.WARNING, tag, "Program doesn't use data channels, but got: " + dataChannel.label() + " anyway!");
            }
        });
	}

    @Override
    public void onRenegotiationNeeded() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(LogLevel.WARNING, tag, "Renogatiation is needed");
            }
        });
	}
    @Override
    public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
}
