/*
 * Holds the process-wide WebRTC setup for calls. A lazily created singleton owns one
 * PeerConnectionFactory, the current video capturer and source, and an orientation listener.
 * createWebRTCCall builds the factory on first use, picks an observer by ICE option and wires it
 * to a new peer connection and WebRTCCall; the create track methods then build local media from
 * that factory. Only one video source exists at a time: each new camera or screen source stops the
 * previous one, and a camera source is reused when the same camera is asked for again.
 * releaseSources tears down video and the factory, so the next call rebuilds them.
 */
package com.ixroto.mobile.core.WebRTC;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.projection.MediaProjection;
import android.view.OrientationEventListener;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.implementation.utilities.Globals;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MobileSDKLogSink;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class WebRTCCallManager {

    private static final String TAG = "WebRTCCallManager";

    /**
     * Created by initPeerConnectionFactory, then disposed and nulled by releaseSources. The create
     * methods use it without a null check, so createWebRTCCall has to run first.
     */
    private PeerConnectionFactory peerConnectionFactory = null;

    /**
     * Feeds videoSource, from either a camera or the screen. getVideoSource uses its type to
     * decide whether the current source can be reused.
     */
    protected VideoCapturer videoCapturer = null;

    private VideoSource videoSource = null;

    private OrientationEventListener orientationEventListener = null;

    private static WebRTCCallManager instance = null;

    /**
     * Camera of the live capturer, 1 for front and 0 for back. It starts from
     * Config.defaultCameraMode and changes only when a camera capturer is created.
     */
    private int currentCaptureDevicePosition = Config.defaultCameraMode;

    /**
     * Builds and initializes the instance under the class lock. setInstance and reset replace or
     * clear it without touching any sources.
     */
    public static synchronized WebRTCCallManager getInstance() {
        if (instance == null) {
            LogManager.log(LogLevel.TRACE, TAG, "initializing WebRTCCallManager");
            instance = new WebRTCCallManager();
            instance.initialize();
            LogManager.log(LogLevel.TRACE, TAG, "initialized WebRTCCallManager");
        }
        return instance;
    }

    public static void setInstance(WebRTCCallManager instance){
        WebRTCCallManager.instance = instance;
    }

    /**
     * Stops video capture, then disposes the factory and nulls it, so initPeerConnectionFactory
     * rebuilds it for the next call.
     */
    public void releaseSources() {
        stopVideoSources();
        if(peerConnectionFactory != null){
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
    }

    public static void reset() {
        instance = null;
    }

    private WebRTCCallManager() {}

    private void initialize() {
        initRotateOrientations();
        new MobileSDKLogSink();
    }

    /**
     * Creates the factory once. The Android globals are initialized before the factory is
     * constructed.
     */
    private void initPeerConnectionFactory() {
        if (peerConnectionFactory == null) {
            LogManager.log(LogLevel.TRACE, TAG, "Initializing PeerConnectionFactory");
            boolean initialized = PeerConnectionFactory.initializeAndroidGlobals(Globals.applicationContext, true, true, true);
            Utils.abortUnless(initialized, "Failed to initializeAndroidGlobals", TAG);
            // On the ThreadManager worker thread the factory is built in place. From any other
            // thread its construction is dispatched to that worker, so the field is set by that
            // task rather than within this call.
            if (ThreadManager.getInstance().isCurrentWorkerThread()) {
                peerConnectionFactory = new PeerConnectionFactory();
            } else {
                ThreadManager.getInstance().dispatch(new Runnable() {
                    @Override
                    public void run() {
                        peerConnectionFactory = new PeerConnectionFactory();
                    }
                });
            }
        }
    }

    /**
     * Android creates the listener disabled. getVideoSource enables it for camera sources and
     * stopVideoSources disables it, so orientation updates reach Utils only while a camera
     * captures.
     */
    private void initRotateOrientations() {
        LogManager.log(LogLevel.TRACE, TAG, "Initializing rotate orientations");
        orientationEventListener = new OrientationEventListener(Globals.applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                Utils.setCameraOrientation(orientation);
            }
        };
    }

    /**
     * Order matters here. The factory must exist before createPeerConnection, and the peer
     * connection needs the observer before the call exists, so setCall and call.observer link the
     * two afterwards.
     */
    public WebRTCCall createWebRTCCall(WebRTCCallInterface wrtcCallInterface) {
        LogManager.log(LogLevel.INFO, TAG, "Initiating a WebRTC call object");
        initPeerConnectionFactory();
        PeerConnectionObserver observer = null;
        // Trickle ICE uses the TrickleIceObserver subclass; any other option uses the base
        // observer with its relay timeout logic.
        if (Config.iceOption == ICEOptions.ICE_TRICKLE) {
            observer = new TrickleIceObserver();
        } else {
            observer = new PeerConnectionObserver();
        }

        WebRTCCall call = new WebRTCCall(createPeerConnection(observer), wrtcCallInterface);
        observer.setCall(call);
        call.observer = observer;
        return call;
    }

    /**
     * Uses the filtered list from getICEServers, with TCP candidates enabled, balanced bundling,
     * negotiated RTCP mux and all transport types, so host, reflexive and relay candidates can all
     * be gathered.
     */
    PeerConnection createPeerConnection(PeerConnectionObserver observer) {
        PeerConnection.RTCConfiguration conf = new PeerConnection.RTCConfiguration(getICEServers());
        conf.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        conf.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
        conf.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
        conf.iceTransportsType = PeerConnection.IceTransportsType.ALL;
        return peerConnectionFactory.createPeerConnection(conf, Utils.createPeerConnectionConstraints(), observer);
    }

    /**
     * The same EGL context is given to the factory for both encoding and decoding acceleration.
     */
    void enableHardwareDecode(EglBase.Context renderContext) {
        peerConnectionFactory.setVideoHwAccelerationOptions(renderContext, renderContext);
    }

    MediaStream createMediaStream() {
        LogManager.log(LogLevel.TRACE, TAG, "Creating Media stream");
        return peerConnectionFactory.createLocalMediaStream("SPDRASTRM");
    }

    AudioTrack createAudioTrack() throws MobileException {
        LogManager.log(LogLevel.TRACE, TAG, "Creating and adding audio to stream");
        // The audio source is built with getAudioConstraints, which asks for echo cancellation as
        // an optional constraint.
        return peerConnectionFactory.createAudioTrack("SPDRSTRMa0", peerConnectionFactory.createAudioSource(getAudioConstraints()));
    }

    /**
     * Both video track builders use the same track id, whether the source is a camera or the
     * screen.
     */
    VideoTrack createVideoTrack(int cameraPosition, Camera.Size videoSize) throws MobileException {
        LogManager.log(LogLevel.TRACE, TAG, "Adding Video to stream");
        return peerConnectionFactory.createVideoTrack("SPDRSTRMv0", getVideoSource(cameraPosition, videoSize));
    }

    VideoTrack createVideoTrack(Intent screenCaptureIntent) throws MobileException {
        LogManager.log(LogLevel.TRACE, TAG, "Adding ImageVideo to stream");
        return peerConnectionFactory.createVideoTrack("SPDRSTRMv0", getVideoSource(screenCaptureIntent));
    }

    /**
     * Capture is stopped before the source is disposed. An InterruptedException from stopCapture
     * is logged and teardown still goes on. The capturer is dropped and the orientation listener
     * disabled even when nothing was running.
     */
    void stopVideoSources() {
        LogManager.log(LogLevel.TRACE, TAG, "Disposing videoSource and videoCapturer");

        if(videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                LogManager.log(LogLevel.ERROR,TAG,"stopVideoSources method error. Error description : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        if (videoSource != null) {
            LogManager.log(LogLevel.TRACE, TAG, "videoSource is stopped");
            videoSource.dispose();
            LogManager.log(LogLevel.TRACE, TAG, "videoSource is disposed");
            videoSource = null;
        }
        videoCapturer = null;
        orientationEventListener.disable();
    }

    // deviceType: 1 = front camera, 0 = back camera
    VideoCapturer getVideoCapturer(int deviceType) throws MobileException {
        String errorMessage = null;
        // Any value other than 0 is logged as front, but only 1 matches a front camera. For
        // example, deviceType 2 matches nothing and throws with the message front video capturer
        // devices is not available.
        String msg = deviceType == 0 ? "back" : "front";
        // With false, frames are not captured to a texture.
        CameraEnumerator enumerator = new Camera1Enumerator(false);
        final String[] deviceNames = enumerator.getDeviceNames();
        LogManager.log(LogLevel.TRACE, TAG, "Trying to get " + msg + " video capturing device");
        // Cleared first, so a failed search leaves no capturer behind.
        this.videoCapturer = null;

        // The first matching camera whose capturer is created wins. If createCapturer returns
        // null, the search moves on to the next device with that facing.
        for(String deviceName: deviceNames) {
            if ((deviceType == 1 && enumerator.isFrontFacing(deviceName))
                    ||(deviceType == 0 && enumerator.isBackFacing(deviceName))) {
                Logging.d(TAG, "Creating " + msg + " facing camera capturer.");
                CameraVideoCapturer frontFacingVideoCapturer = enumerator.createCapturer(deviceName, null);
                if (frontFacingVideoCapturer != null) {
                    currentCaptureDevicePosition = deviceType;
                    this.videoCapturer = frontFacingVideoCapturer;
                    return this.videoCapturer;
                }
            }

        }
        errorMessage = msg + " video capturer devices is not available";
        LogManager.log(LogLevel.ERROR, TAG, errorMessage);
        // Reached when no device matched or every matching one gave no capturer.
        throw new MobileException(4013, errorMessage);
    }

    /**
     * Replaces the stored capturer with a screen capturer for the given projection intent. When
     * the projection stops, the callback only logs.
     */
    private VideoCapturer getVideoCapturer(Intent screenCaptureIntent) throws MobileException {
        videoCapturer = new ScreenCapturerAndroid(screenCaptureIntent, new MediaProjection.Callback() {
            @Override
            public void onStop() {
            LogManager.log(LogLevel.ERROR, TAG, "User revoked permission to capture the screen.");

            }
        });
        return videoCapturer;
    }

    private VideoSource getVideoSource(int cameraPosition, Camera.Size cameraSize) throws MobileException {
        LogManager.log(LogLevel.TRACE, TAG, "Getting video source");
        // Reuse needs all three conditions: the same camera position, an existing source and a
        // camera capturer. After screen sharing, asking for the same camera rebuilds the source,
        // because the stored capturer is a ScreenCapturerAndroid. A reused source keeps its old
        // resolution, since cameraSize is not applied.
        if(currentCaptureDevicePosition ==cameraPosition&&videoSource!=null&&this.videoCapturer instanceof CameraVideoCapturer){
            LogManager.log(LogLevel.WARNING, TAG, "Video Source is in use");
            return videoSource;
        }
        // The old capture is stopped before a new camera is opened.
        stopVideoSources();
        VideoCapturer videoCapturer = getVideoCapturer(cameraPosition);
        videoSource = peerConnectionFactory.createVideoSource(videoCapturer);
        // Without a size, capture runs at 640x480; either way it runs at 30 fps.
        if(videoCapturer!=null&&cameraSize!=null)
            videoCapturer.startCapture(cameraSize.width, cameraSize.height, 30);
        else if(videoCapturer!=null)
            videoCapturer.startCapture(640, 480, 30);
        // Orientation tracking is turned on only for camera sources.
        orientationEventListener.enable();
        LogManager.log(LogLevel.TRACE, TAG, "Video source is ready to use");
        return videoSource;
    }

    private VideoSource getVideoSource(Intent screenCaptureIntent) throws MobileException {
        stopVideoSources();
        VideoCapturer videoCapturer = getVideoCapturer(screenCaptureIntent);
        videoSource = peerConnectionFactory.createVideoSource(videoCapturer);
        // Screen capture runs at 15 fps, at Config.videoResolution when it is set and otherwise at
        // 360x640.
        if(videoCapturer!=null&&Config.videoResolution!=null)
            videoCapturer.startCapture(Config.videoResolution.width, Config.videoResolution.height, 15);
        else if(videoCapturer!=null)
            videoCapturer.startCapture(360, 640, 15);
        LogManager.log(LogLevel.TRACE, TAG, "ImageSource is ready to use");
        return videoSource;
    }

    private MediaConstraints getAudioConstraints() {
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        return audioConstraints;
    }

    /**
     * Builds the list from Configuration's ICE servers; null there yields an empty list. A server
     * whose username and password are both empty takes the configured defaults, with null defaults
     * becoming empty strings. A server whose URL fails Utils.isTurnAddressValid is logged and left
     * out.
     */
    private List<PeerConnection.IceServer> getICEServers() {
        List<PeerConnection.IceServer> iceServerList = new ArrayList<PeerConnection.IceServer>();
        ICEServers iceServers = Configuration.getInstance().getICEServers();
        if (iceServers != null) {
            for (ICEServers.ICEServer iceServer : iceServers.getIceServers()) {
                String username = iceServer.getUsername();
                String password = iceServer.getPassword();
                if (iceServer.getUsername().equals("") && iceServer.getPassword().equals("")) {
                    username = Configuration.getInstance().getDefaultICEUsername() == null ? "" : Configuration.getInstance().getDefaultICEUsername();
                    password = Configuration.getInstance().getDefaultICEPassword() == null ? "" : Configuration.getInstance().getDefaultICEPassword();
                }
                if(Utils.isTurnAddressValid(iceServer.getUrl()))
                    iceServerList.add(new PeerConnection.IceServer(iceServer.getUrl(), username, password));
                else
                    LogManager.log(LogLevel.WARNING,TAG,"Ice server address is not valid " + iceServer.getUrl() + " is not added");
            }
        }
        return iceServerList;
    }
}
