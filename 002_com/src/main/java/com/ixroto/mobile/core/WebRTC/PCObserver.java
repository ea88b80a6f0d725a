/*
 * Receives WebRTC peer-connection callbacks for a call and hands each one to the
 * WebRTCThreadDispatcher. There it logs the event, reports ICE connection and gathering changes
 * through the call's interface, and keeps the remote stream. It also puts a time limit on ICE
 * candidate gathering: waitUntilICEGatheringComplete stores a completion callback and can arm a
 * timer, and completeICECollection runs that callback once, whether gathering completes, a relay
 * candidate shows up or the timer runs out. setWebRTCCall must supply the call before the timer
 * fires or a candidate reaches the relay check, because both read it directly.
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
import org.webrtc.PeerConnection.IceConnectionState;
import org.webrtc.PeerConnection.IceGatheringState;

public class PCObserver implements PeerConnection.Observer
{
    private static String				TAG							= "WebRTC.PCObserver";

    /**
     * Call whose local SDP the relay checks read and whose interface receives the additionalInfo
     * reports; it is set only through setWebRTCCall.
     */
    private WebRTCCall					webRTCCall					= null;
    private WebRTCThreadDispatcher		threadDispatcher			= null;
    private IceGatheringState			iceGatheringState			= IceGatheringState.NEW;
    /**
     * True only after the first timer found no relay line in the local SDP, and only until
     * collection completes; while it is set, each new candidate is tested for a relay.
     */
    private boolean						sendAfterGatheringFirstRelay	= false;
    /**
     * Posts both halves of the gathering timeout; completeICECollection drops every pending post.
     */
    private Handler						iceCollectionHandler		= null;
    /**
     * Cleared after it runs, so only the first completion path reports and invokes it; later paths
     * only clear state.
     */
    private Callback		iceGatheringCompletion		= null;
    /**
     * Last state reported, so each move into CONNECTED or DISCONNECTED is sent once.
     */
    private IceConnectionState			updatedICEConnectionState	= null;

    public PCObserver()
    {
        threadDispatcher = WebRTCThreadDispatcher.getInstance();
        sendAfterGatheringFirstRelay = false;
        // A Handler built without arguments binds to the constructing thread's Looper, so the
        // timeouts run on that thread and the constructor needs a thread that has a Looper.
        iceCollectionHandler = new Handler();
    }

    protected void waitUntilICEGatheringComplete(Callback completion)
    {
        iceGatheringCompletion = completion;

        // The timeout is in seconds and is split into two halves; with 4, the first check runs
        // after 2000 ms. At zero or below no timer is set, and only finished gathering ends
        // collection.
        if (Config.ICECollectionTimeout > 0)
        {
            this.iceCollectionHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    iceTimeout();
                }

            }, Config.ICECollectionTimeout * 1000 / 2);
        }
    }

    /**
     * Runs at the first half mark and ends collection at once when no relay can be expected or one
     * is already present. Otherwise it waits for a relay candidate or the second half, so with a
     * 4-second timeout the timer gives up after 2 plus 2 seconds.
     */
    private void iceTimeout()
    {
        boolean hasRelay = false;
        Configuration.getInstance().getICEServers();
        for (ICEServers.ICEServer iceServer : Config.ICEServers.getIceServers())
        {
            // Only servers with a turn: or turns: URL can produce relay candidates.
            if (iceServer.getUrl().startsWith("turn:") || iceServer.getUrl().startsWith("turns:"))
            {
                hasRelay = true;
                break;
            }
        }

        if (!hasRelay)
        {
            completeICECollection("iceNoRelay", System.currentTimeMillis());
            return;
        }

        // A relay line already present in the local SDP is enough to stop waiting.
        if (Utils.isSdpHasRelayLine(webRTCCall.getLocalDescription().description))
        {
            completeICECollection("iceOneRelay", System.currentTimeMillis());
            return;
        }

        sendAfterGatheringFirstRelay = true;

        this.iceCollectionHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                completeICECollection("iceNoRelay", System.currentTimeMillis());
            }

        }, Config.ICECollectionTimeout * 1000 / 2);
    }

    /**
     * Runs on the dispatcher thread. The timestamp is the caller's capture time, not the dispatch
     * time, and the callers here pass iceNoRelay, iceOneRelay or iceNormal as status.
     */
    private void completeICECollection(final String status, final long timestamp)
    {
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                sendAfterGatheringFirstRelay = false;
                // Removing every pending post stops the remaining half timer from completing again
                // later.
                if (iceCollectionHandler != null)
                    iceCollectionHandler.removeCallbacksAndMessages(null);
                if (iceGatheringCompletion != null)
                {
                    webRTCCall.getWebRTCCallInterface().additionalInfo("iceTimeout", status, timestamp);
                    iceGatheringCompletion.invoke();
                    iceGatheringCompletion = null;
                }
            }
        });

    }

    protected IceGatheringState getICeGatheringState()
    {
        return iceGatheringState;
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate)
    {
        // Taken on the callback thread, so the report carries the candidate's arrival time.
        final long timestamp = System.currentTimeMillis();

        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                LogManager.log(LogLevel.INFO, TAG, "New ICE Candidate: " + candidate);
                if (sendAfterGatheringFirstRelay)
                {
                    // Inserts the candidate line after its section's a=mid line, which ends in CR
                    // LF, in a copy of the local SDP, so the relay check sees the new candidate
                    // together with those already gathered.
                    if (Utils.isSdpHasRelayLine(webRTCCall.getLocalDescription().description.replaceAll("a=mid:"
                            + candidate.sdpMid + "\r\\n", "a=mid:" + candidate.sdpMid + "\r\n" + candidate.sdp + "\r\n")))
                    {
                        completeICECollection("iceOneRelay", timestamp);
                    }
                }
            }
        });
    }

    @Override
    public void onSignalingChange(final PeerConnection.SignalingState signalingState)
    {
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                LogManager.log(LogLevel.INFO, TAG, "Signaling State Changed to " + signalingState);
            }
        });
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState connectionState)
    {
        final long timestamp = System.currentTimeMillis();

        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                LogManager.log(LogLevel.INFO, TAG, "Ice Connection State Changed to " + connectionState);
                // Other states are only logged and don't reset the record: CONNECTED, FAILED,
                // CONNECTED reports once, while CONNECTED, DISCONNECTED, CONNECTED reports three
                // times.
                if (connectionState == IceConnectionState.CONNECTED
                        && updatedICEConnectionState != IceConnectionState.CONNECTED)
                {
                    updatedICEConnectionState = IceConnectionState.CONNECTED;
                    webRTCCall.getWebRTCCallInterface().additionalInfo("iceState",
                            "iceConnected", timestamp);
                } else if (connectionState == IceConnectionState.DISCONNECTED
                        && updatedICEConnectionState != IceConnectionState.DISCONNECTED)
                {
                    updatedICEConnectionState = IceConnectionState.DISCONNECTED;
                    webRTCCall.getWebRTCCallInterface().additionalInfo("iceState",
                            "iceDisconnected", timestamp);
                }
            }
        });
    }

    @Override
    public void onIceConnectionReceivingChange(final boolean receiving)
    {
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                LogManager.log(LogLevel.INFO, TAG, "Ice Connection Receiving is Changed to " + receiving);
            }
        });
    }

    @Override
    public void onIceGatheringChange(final IceGatheringState iceGatheringState)
    {
        // Stored on the callback thread before dispatching, so getICeGatheringState returns the
        // new state even before the logging task runs.
        this.iceGatheringState = iceGatheringState;

        final long timestamp = System.currentTimeMillis();

        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                LogManager.log(LogLevel.INFO, TAG, "Ice Gathering State Changed to " + iceGatheringState);

                // Finished gathering ends collection with iceNormal; if a timer or relay path
                // already finished it, nothing is reported twice.
                if (iceGatheringState == IceGatheringState.COMPLETE)
                {
                    if (null != webRTCCall)
                    {
                        LogManager.log(LogLevel.INFO, TAG, "Ice Gathering completed");
                        completeICECollection("iceNormal", timestamp);
                    }
                    else
                    {
                        LogManager.log(LogLevel.ERROR, TAG, "onIceGatheringChange WebRTCCall Object is null");
                    }
                }
            }
        });
    }

    @Override
    public void onAddStream(final MediaStream stream)
    {
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != webRTCCall)
                {
                    LogManager.log(LogLevel.INFO, TAG, "New stream added with v:" + stream.videoTracks.size() + " a:"
                            + stream.audioTracks.size());
                    // A stream without audio tracks, such as one logged as v:1 a:0, is neither
                    // kept nor given a delegate.
                    if (stream.audioTracks.size() == 0)
                        return;
                    webRTCCall.remoteMediaStream = stream;
                    stream.setMediaStreamDelegate(new RemoteStreamObserver(webRTCCall));
                }
                else
                {
                    LogManager.log(LogLevel.ERROR, TAG, "onAddStream WebRTCCall Object is null");
                }
            }
        });
    }

    @Override
    public void onRemoveStream(final MediaStream stream)
    {
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != webRTCCall)
                {
                    LogManager.log(LogLevel.INFO, TAG, "Remote peer removed its media stream");
                }
                else
                {
                    LogManager.log(LogLevel.ERROR, TAG, "onRemoveStream WebRTCCall Object is null");
                }
            }
        });
    }

    @Override
    public void onDataChannel(final DataChannel dc)
    {
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                String msg = "Program doesn't use data channels, but got: " + dc.label() + " anyway!";
                LogManager.log(LogLevel.WARNING, TAG, msg);
            }
        });
    }

    @Override
    public void onRenegotiationNeeded()
    {
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run()
            {
                LogManager.log(LogLevel.WARNING, TAG, "Renogatiation is needed");
            }
        });
    }

    /**
     * Must be called before gathering events arrive, because the timer and the candidate relay
     * check read this call's local description directly.
     */
    public void setWebRTCCall(WebRTCCall capi)
    {
        this.webRTCCall = capi;
    }
}
