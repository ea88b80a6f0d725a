/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls.
 * It keeps the offer/answer state and writes text SDP from the local streams and the remote offer;
 * host candidates on 127.0.0.1 are "gathered" at once and ICE counts as connected once both sides
 * have a description. No media flows. Callbacks come in order on one signaling thread. */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }
    public enum IceGatheringState { NEW, GATHERING, COMPLETE }
    public enum TcpCandidatePolicy { ENABLED, DISABLED }
    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }
    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }
    public enum IceTransportsType { NONE, RELAY, NOHOST, ALL }

    public static class IceServer {
        public final String uri, username, password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.NEGOTIATE;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);
        void onIceConnectionChange(IceConnectionState newState);
        void onIceGatheringChange(IceGatheringState newState);
        void onIceCandidate(IceCandidate candidate);
        void onAddStream(MediaStream stream);
        void onRemoveStream(MediaStream stream);
        void onDataChannel(DataChannel dataChannel);
        void onRenegotiationNeeded();
        default void onIceConnectionReceivingChange(boolean receiving) {}
        default void onIceCandidatesRemoved(IceCandidate[] candidates) {}
        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {}
    }

    private static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });
    private static int nextPort = 40000;

    private final Observer observer;
    private final boolean dtls;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private final int port;
    private final long sessionId = System.nanoTime() & 0xffffffffL;
    private int version = 1;
    private SessionDescription localDescription, remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceGatheringState gatheringState = IceGatheringState.NEW;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private MediaStream remoteStream;
    private long connectedAt;

    PeerConnection(RTCConfiguration config, MediaConstraints constraints, Observer observer) {
        this.observer = observer;
        // The DtlsSrtpKeyAgreement constraint must be exactly "true" to get DTLS fingerprint and
        // setup lines. Without it this stub writes SDES a=crypto lines, unlike WebRTC, where
        // DTLS-SRTP is on by default.
        this.dtls = constraints != null && "true".equals(constraints.find("DtlsSrtpKeyAgreement"));
        // The configuration is ignored here: ICE servers and the candidate, bundle, rtcp-mux and
        // transport policies have no effect, unlike WebRTC, which gathers and negotiates with
        // them.
        synchronized (PeerConnection.class) {
            port = nextPort;
            nextPort += 2;
        }
    }

    private void post(Runnable r) {
        SIGNALING.execute(r);
    }

    /**
     * Adding or removing a stream never calls onRenegotiationNeeded in this stub, unlike WebRTC,
     * which fires it when the local media changes.
     */
    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        localStreams.remove(stream);
    }

    public SessionDescription getLocalDescription() { return localDescription; }
    public SessionDescription getRemoteDescription() { return remoteDescription; }
    public SignalingState signalingState() { return signalingState; }
    public IceConnectionState iceConnectionState() { return iceState; }
    public IceGatheringState iceGatheringState() { return gatheringState; }

    private boolean hasLocal(boolean video) {
        for (MediaStream s : localStreams)
            if (!(video ? s.videoTracks : s.audioTracks).isEmpty()) return true;
        return false;
    }

    public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        boolean recvAudio = constraints == null || !"false".equals(constraints.find("OfferToReceiveAudio"));
        boolean recvVideo = constraints != null && "true".equals(constraints.find("OfferToReceiveVideo"));
        StringBuilder sdp = header();
        media(sdp, "audio", 9, direction(hasLocal(false), recvAudio), null);
        if (hasLocal(true) || recvVideo)
            media(sdp, "video", 9, direction(hasLocal(true), recvVideo), null);
        final SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdp.toString());
        post(() -> sdpObserver.onCreateSuccess(offer));
    }

    /**
     * The constraints argument is ignored when answering.
     */
    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            post(() -> sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription."));
            return;
        }
        StringBuilder sdp = header();
        for (String section : remoteDescription.description.split("(?=m=)")) {
            if (!section.startsWith("m=")) continue;
            String kind = section.substring(2, section.indexOf(' '));
            String dir = directionOf(section);
            boolean send = hasLocal(kind.equals("video")) && (dir.equals("sendrecv") || dir.equals("recvonly"));
            boolean recv = dir.equals("sendrecv") || dir.equals("sendonly");
            media(sdp, kind, section.startsWith("m=" + kind + " 0 ") ? 0 : 9, direction(send, recv), section);
        }
        final SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString());
        post(() -> sdpObserver.onCreateSuccess(answer));
    }

    private StringBuilder header() {
        return new StringBuilder("v=0\r\no=- " + sessionId + " " + (version++) + " IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=msid-semantic: WMS" + (localStreams.isEmpty() ? "" : " " + localStreams.get(0).label()) + "\r\n");
    }

    private static String direction(boolean send, boolean recv) {
        return send ? (recv ? "sendrecv" : "sendonly") : (recv ? "recvonly" : "inactive");
    }

    private static String directionOf(String section) {
        for (String d : new String[] { "sendrecv", "sendonly", "recvonly", "inactive" })
            if (section.contains("a=" + d)) return d;
        return "sendrecv";
    }

    /** Writes one m= section; codecs are those of the remote section when answering. */
    private void media(StringBuilder sdp, String kind, int mport, String dir, String remote) {
        boolean audio = kind.equals("audio");
        List<String> maps = new ArrayList<String>();
        if (remote != null) {
            for (String line : remote.split("\r?\n"))
                if (line.startsWith("a=rtpmap:")) maps.add(line.trim());
        }
        if (maps.isEmpty()) {
            if (audio) {
                maps.add("a=rtpmap:111 opus/48000/2");
                maps.add("a=rtpmap:0 PCMU/8000");
                maps.add("a=rtpmap:8 PCMA/8000");
                maps.add("a=rtpmap:126 telephone-event/8000");
            } else {
                maps.add("a=rtpmap:100 VP8/90000");
                maps.add("a=rtpmap:107 H264/90000");
            }
        }
        StringBuilder pts = new StringBuilder();
        for (String m : maps) pts.append(' ').append(m.substring(9, m.indexOf(' ')));
        sdp.append("m=").append(kind).append(' ').append(mport).append(" RTP/SAVPF").append(pts).append("\r\n")
           .append("c=IN IP4 127.0.0.1\r\n")
           .append("a=rtcp:9 IN IP4 127.0.0.1\r\n")
           .append("a=ice-ufrag:").append(Long.toHexString(sessionId)).append("\r\n")
           .append("a=ice-pwd:").append(Long.toHexString(sessionId * 31)).append("pwd\r\n");
        if (dtls)
            sdp.append("a=fingerprint:sha-256 ").append(String.format("%064X", sessionId).replaceAll("(..)(?!$)", "$1:")).append("\r\n")
               .append("a=setup:").append(remote == null ? "actpass" : "active").append("\r\n");
        sdp.append("a=mid:").append(kind).append("\r\n")
           .append("a=").append(dir).append("\r\n")
           .append("a=rtcp-mux\r\n");
        for (String m : maps) sdp.append(m).append("\r\n");
        if (!dtls)
            sdp.append("a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:")
               .append(java.util.Base64.getEncoder().encodeToString(String.format("%030d", sessionId).getBytes()))
               .append("\r\n");
        if (dir.startsWith("send")) {
            long ssrc = (sessionId + (audio ? 1 : 2)) & 0x7fffffffL;
            String label = localStreams.isEmpty() ? "stream" : localStreams.get(0).label();
            sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(Long.toHexString(sessionId)).append("\r\n")
               .append("a=ssrc:").append(ssrc).append(" msid:").append(label).append(' ').append(label).append(audio ? "a0" : "v0").append("\r\n");
        }
    }

    private String candidate(String kind) {
        return "candidate:1 1 udp 2122260223 127.0.0.1 " + (port + (kind.equals("audio") ? 0 : 1)) + " typ host generation 0";
    }

    /** The description with the host candidate written after each a=mid line. */
    private SessionDescription withCandidates(SessionDescription desc) {
        StringBuilder out = new StringBuilder();
        for (String line : desc.description.split("(?<=\r\n)")) {
            out.append(line);
            if (line.startsWith("a=mid:") && !desc.description.contains("a=candidate:"))
                out.append("a=").append(candidate(line.substring(6).trim())).append("\r\n");
        }
        return new SessionDescription(desc.type, out.toString());
    }

    private static boolean sends(String sdp, String kind) {
        for (String section : sdp.split("(?=m=)"))
            if (section.startsWith("m=" + kind + " ") && !section.startsWith("m=" + kind + " 0 ")) {
                String dir = directionOf(section);
                return dir.equals("sendrecv") || dir.equals("sendonly");
            }
        return false;
    }

    public void setLocalDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = next(true, sdp.type);
        if (next == null) {
            post(() -> sdpObserver.onSetFailure("Called in wrong state: " + signalingState));
            return;
        }
        localDescription = withCandidates(sdp);
        changeState(next);
        post(sdpObserver::onSetSuccess);
        if (gatheringState == IceGatheringState.NEW) {
            gatheringState = IceGatheringState.GATHERING;
            post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
            for (String section : localDescription.description.split("(?=m=)")) {
                if (!section.startsWith("m=")) continue;
                final String kind = section.substring(2, section.indexOf(' '));
                final int index = kind.equals("audio") ? 0 : 1;
                post(() -> observer.onIceCandidate(new IceCandidate(kind, index, candidate(kind))));
            }
            gatheringState = IceGatheringState.COMPLETE;
            post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
        }
        checkConnected();
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = next(false, sdp.type);
        if (next == null || sdp.description == null || !sdp.description.contains("m=")) {
            final String reason = next == null ? "Called in wrong state: " + signalingState : "Failed to parse SessionDescription.";
            post(() -> sdpObserver.onSetFailure(reason));
            return;
        }
        remoteDescription = sdp;
        changeState(next);
        updateRemoteStream(sdp.description);
        post(sdpObserver::onSetSuccess);
        checkConnected();
    }

    /** The next signaling state for a description set locally or remotely, or null if not allowed now. */
    private SignalingState next(boolean local, SessionDescription.Type type) {
        SignalingState s = signalingState;
        if (type == SessionDescription.Type.OFFER) {
            if (s == SignalingState.STABLE || s == (local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER))
                return local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
            return null;
        }
        boolean answerable = local ? (s == SignalingState.HAVE_REMOTE_OFFER || s == SignalingState.HAVE_LOCAL_PRANSWER)
                                   : (s == SignalingState.HAVE_LOCAL_OFFER || s == SignalingState.HAVE_REMOTE_PRANSWER);
        if (!answerable) return null;
        if (type == SessionDescription.Type.ANSWER) return SignalingState.STABLE;
        return local ? SignalingState.HAVE_LOCAL_PRANSWER : SignalingState.HAVE_REMOTE_PRANSWER;
    }

    private void changeState(final SignalingState next) {
        if (next != signalingState) {
            signalingState = next;
            post(() -> observer.onSignalingChange(next));
        }
    }

    private void updateRemoteStream(String sdp) {
        if (remoteStream == null) {
            remoteStream = new MediaStream("remote");
            if (sends(sdp, "audio")) remoteStream.addTrack(new AudioTrack("remote-a0"));
            if (sends(sdp, "video")) remoteStream.addTrack(new VideoTrack("remote-v0"));
            final MediaStream stream = remoteStream;
            post(() -> observer.onAddStream(stream));
            return;
        }
        final MediaStream stream = remoteStream;
        final boolean video = sends(sdp, "video");
        post(() -> {
            if (video && stream.videoTracks.isEmpty()) stream.addTrack(new VideoTrack("remote-v0"));
            else if (!video && !stream.videoTracks.isEmpty()) stream.removeTrack(stream.videoTracks.getFirst());
        });
    }

    /**
     * ICE goes to CONNECTED as soon as both descriptions are set, with no connectivity checks,
     * unlike WebRTC, where the state depends on candidate pairs actually answering.
     */
    private void checkConnected() {
        if (iceState == IceConnectionState.NEW && localDescription != null && remoteDescription != null) {
            iceState = IceConnectionState.CONNECTED;
            connectedAt = System.currentTimeMillis();
            post(() -> observer.onIceConnectionChange(IceConnectionState.CHECKING));
            post(() -> observer.onIceConnectionChange(IceConnectionState.CONNECTED));
        }
    }

    /**
     * No candidate is stored or used: this only reports true when a remote description exists and
     * the string starts with "candidate:", unlike WebRTC, which parses the candidate and adds it
     * to the ICE agent.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteDescription != null && candidate.sdp != null && candidate.sdp.startsWith("candidate:");
    }

    public DTMFSender createDTMFSender(AudioTrack track) {
        return new DTMFSender(track);
    }

    /** Counters grow with the time since ICE connected, as for a 64 kbit/s audio stream. */
    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        long ms = connectedAt == 0 ? 0 : System.currentTimeMillis() - connectedAt;
        final double now = System.currentTimeMillis();
        final String bytes = String.valueOf(ms * 8), packets = String.valueOf(ms / 20);
        final StatsReport[] reports = {
            new StatsReport("Conn-audio-1-0", "googCandidatePair", now, new StatsReport.Value[] {
                new StatsReport.Value("googLocalAddress", "127.0.0.1:" + port),
                new StatsReport.Value("googRemoteAddress", "127.0.0.1:" + port),
                new StatsReport.Value("googLocalCandidateType", "local"),
                new StatsReport.Value("googRemoteCandidateType", "local") }),
            new StatsReport("ssrc_1_send", "ssrc", now, new StatsReport.Value[] {
                new StatsReport.Value("audioInputLevel", "0"), new StatsReport.Value("googCodecName", "opus"),
                new StatsReport.Value("bytesSent", bytes), new StatsReport.Value("packetsSent", packets),
                new StatsReport.Value("packetsLost", "0") }),
            new StatsReport("ssrc_2_recv", "ssrc", now, new StatsReport.Value[] {
                new StatsReport.Value("audioOutputLevel", "0"), new StatsReport.Value("googCodecName", "opus"),
                new StatsReport.Value("bytesReceived", bytes), new StatsReport.Value("packetsReceived", packets),
                new StatsReport.Value("packetsLost", "0"), new StatsReport.Value("googJitterBufferMs", "0"),
                new StatsReport.Value("googCurrentDelayMs", "0") }) };
        post(() -> statsObserver.onComplete(reports));
        return true;
    }

    public void close() {
        if (iceState != IceConnectionState.CLOSED) {
            iceState = IceConnectionState.CLOSED;
            signalingState = SignalingState.CLOSED;
            post(() -> observer.onIceConnectionChange(IceConnectionState.CLOSED));
        }
    }

    public void dispose() {
        close();
        localStreams.clear();
    }
}
