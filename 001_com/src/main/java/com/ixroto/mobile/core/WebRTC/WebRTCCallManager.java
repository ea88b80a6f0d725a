/*
 * Manages a single shared WebRTC setup: getInstance lazily builds it, creating the
 * PeerConnectionFactory on the worker thread and setting up an orientation listener.
 * createWebRTCCall builds a PeerConnection from the configured ICE servers and wires it to a
 * PCObserver and a WebRTCCall. Audio streams and video tracks come from the same factory. Video
 * tracks share one VideoSource and one capturer held in fields. These are reused while the same
 * camera is requested and torn down by stopVideoSources before any switch. While a camera source
 * is active, the orientation listener rounds device angles to quarter turns and broadcasts each
 * change as an intent.
 */
package com.ixroto.mobile.core.WebRTC;

import android.content.Intent;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.ImageSource;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class WebRTCCallManager {

    private final static String TAG = "WebRTCCallManager";
    /**
     * Volatile because another thread may assign it while the calling thread spins waiting for it
     * in initPeerconnectionFactory.
     */
    private volatile PeerConnectionFactory peerConnectionFactory = null;
    /**
     * Capturer for the current video feed, paired with videoSource; at most one of each is held,
     * and stopVideoSources disposes both and nulls them.
     */
    private VideoCapturerAndroid videoCapturer = null;
    private VideoSource videoSource = null;
    private OrientationEventListener orientationEventListener = null;

    private static WebRTCCallManager instance = null;
    /**
     * Camera position the held videoSource was built for (0 back, 1 front, -1 after an image
     * source); getVideoSource compares against it to decide whether to reuse the source.
     */
    private int currentCaptureDevicePosition = Config.defaultCameraMode;
    /**
     * Last broadcast rotation; -100 matches none of the values 0, 90, 180 or 270 that the rotation
     * formula yields for inputs from -1 to 359, so the first correction always broadcasts.
     */
    private int currentCameraRotation = -100;

    private WebRTCCallManager() {

    }

    /**
     * Synchronized so concurrent first calls build and initialize only one manager; initialize
     * finishes before the instance is returned.
     */
    public static synchronized WebRTCCallManager getInstance() {

        if (instance == null) {

            LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing WebRTCCallManager");

            instance = new WebRTCCallManager();
            instance.initialize();

            LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized WebRTCCallManager");

        }

        return instance;
    }

    public static void setInstance(WebRTCCallManager webRTCCallManager) {
        instance = webRTCCallManager;
    }

    /**
     * Clears the shared manager, so the next getInstance builds a new one and runs initialize
     * again, including a fresh factory and listener.
     */
    public static void reset() {
        instance = null;
    }

    private void initialize() {

        initPeerconnectionFactory();

        initRotateOrientations();

    }

    private void initPeerconnectionFactory() {

        if (this.peerConnectionFactory == null) {

            //initializeAndroidGlobals
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Initializing PeerConnectionFactory");

            final boolean failureOnMissingTracer = true;
            // Utils.abortUnless is given the failure message, so the factory is not built after
            // Android global initialization reports failure.
            Utils.abortUnless(PeerConnectionFactory.initializeAndroidGlobals(Globals.applicationContext, true, true, failureOnMissingTracer, null), "Failed to initializeAndroidGlobals", TAG);

            // The factory is always constructed on the ThreadManager worker thread: directly if
            // already there, otherwise by dispatching and spinning until the worker's write to the
            // volatile field becomes visible.
            if (ThreadManager.getInstance().isCurrentWorkerThread()) {
                peerConnectionFactory = new PeerConnectionFactory();
            } else {

                ThreadManager.getInstance().dispatch(new Runnable() {
                    @Override
                    public void run() {
                        peerConnectionFactory = new PeerConnectionFactory();
                    }
                });

                while (peerConnectionFactory == null) {
                }
            }

        }

    }


    private void initRotateOrientations() {

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Initializing rotate orientations");

        // Android orientation listeners start disabled; getVideoSource enables this one when a
        // camera source starts, and stopVideoSources disables it.
        this.orientationEventListener = new OrientationEventListener(Globals.applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {

                if (Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_NONE) {
                    return;
                }

                correctCameraOrientation(orientation);
            }
        };
    }

    //region rotate orientation
    private void correctCameraOrientation(int orientation) {

        if (Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_NONE) {
            return;
        }

        // Rounds the angle to the nearest quarter turn and inverts it: 0 gives 0, 90 gives 270,
        // 180 gives 180, 270 gives 90, and 359 rounds to 360 and wraps to 0. Because of the -1
        // offset, -1 maps to 0, 45 maps to 0 and 46 maps to 270.
        int Rotate = (360 - 90 * (int) (Math.round((orientation - 1) / 90.0))) % 360;

        // Broadcasts only on a change, so movement within one quarter turn does not resend the
        // intent.
        if (currentCameraRotation != Rotate) {
            currentCameraRotation = Rotate;
            rotateCameraOrientationToDegree(Rotate);
        }
    }

    private static void rotateCameraOrientationToDegree(int degree) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Broadcasting camera rotate orientation for degree " + degree);
        Intent intent = new Intent();
        // Receivers of this action read the rotation from the DEGREE int extra.
        intent.setAction("org.webrtc.ROTATE_RECEIVER");
        intent.putExtra("DEGREE", degree);
        Globals.applicationContext.sendBroadcast(intent);
    }
    //endregion

    public WebRTCCall createWebRTCCall(WebRTCCallInterface webRTCCallInterface) {

        LogManager.log(Constants.LogLevel.INFO, TAG, "Initiating a WebRTC call object");

        // Native WebRTC tracing is set on each call: full tracing only when the log level is
        // TRACE_WEBRTC, otherwise no trace levels at error severity.
        if (Config.logLevel == Constants.LogLevel.TRACE_WEBRTC) {
            enableLogging(true);
        } else {
            enableLogging(false);
        }

        // The observer must exist before the PeerConnection, which takes it at creation; the call
        // is linked back to it afterwards, giving a two-way reference between observer and call.
        final PCObserver pcObserver = new PCObserver();

        final PeerConnection peerConnection = createPeerConnection(pcObserver);
        final WebRTCCall webRTCCall = new WebRTCCall(peerConnection, webRTCCallInterface);

        pcObserver.setWebRTCCall(webRTCCall);
        webRTCCall.observer = pcObserver;

        return webRTCCall;

    }

    //region Private
    PeerConnection createPeerConnection(PCObserver pcObserver) {

        // An empty list is passed on when no ICE servers are configured.
        List<PeerConnection.IceServer> iceServers = getICEServers();

        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
        /*
        * TCP candidates are only useful when connecting to a server that supports
        * ICE-TCP.
        */
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
        rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.BALANCED;
        rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
        rtcConfiguration.iceTransportsType = PeerConnection.IceTransportsType.ALL;

        // Reads the volatile field once into a local, so one factory is used for the whole call.
        PeerConnectionFactory peerConnectionFactory = this.peerConnectionFactory;
        MediaConstraints peerConnectionConstraints = Utils.createPeerConnectionConstraints();

        return peerConnectionFactory.createPeerConnection(rtcConfiguration, peerConnectionConstraints, pcObserver);

    }

    /**
     * Builds an audio-only stream; video tracks are made separately by createVideoTrack. The audio
     * track is always created, and a false flag only disables it through setEnabled.
     */
    protected MediaStream createMediaStream(boolean enabled) {

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Creating Media stream for audio " + enabled);

        PeerConnectionFactory pcFactory = this.peerConnectionFactory;

        MediaStream mediaStream = pcFactory.createLocalMediaStream("ARDAMS");
        final AudioTrack audioTrack = pcFactory.createAudioTrack("ARDAMSa0", pcFactory.createAudioSource(getAudioConstraints()));

        audioTrack.setEnabled(enabled);

        mediaStream.addTrack(audioTrack);

        return mediaStream;
    }

    protected VideoTrack createVideoTrack(int cameraPosition) {

        VideoTrack videoTrack = null;
        // Any exception, including the MobileException for an invalid position or a missing
        // capturer, is logged and null is returned, so callers must check the result.
        try {

            LogManager.log(Constants.LogLevel.TRACE, TAG, "Adding Video to stream");

            PeerConnectionFactory pcFactory = this.peerConnectionFactory;

            videoTrack = pcFactory.createVideoTrack("ARDAMSv0", getVideoSource(cameraPosition));
            // -1 maps to rotation 0, so a broadcast goes out only if the last broadcast rotation
            // was something else.
            correctCameraOrientation(-1);

        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception while Adding Video to stream! " + e.toString());
        }

        return videoTrack;
    }


    protected VideoTrack createVideoTrack(ImageSource imageSource) {

        VideoTrack videoTrack = null;
        try {

            LogManager.log(Constants.LogLevel.TRACE, TAG, "Adding ImageVideo to stream");

            PeerConnectionFactory pcFactory = this.peerConnectionFactory;

            // Unlike the camera variant, this always rebuilds the source and sends no rotation
            // correction.
            videoTrack = pcFactory.createVideoTrack("ARDAMSv0", getVideoSource(imageSource));

        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception while Adding Video to stream! " + e.toString());
        }

        return videoTrack;
    }


    public void stopVideoSources() {

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Disposing videoSource and videoCapturer");


        if (videoSource != null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "videoSource is stopping");
            videoSource.stop();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "videoSource is stopped");

            videoSource.dispose();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "videoSource is disposed");

            // Nulling the fields makes getVideoSource's reuse check fail and lets repeated calls
            // skip disposal.
            videoSource = null;
        }


        if (videoCapturer != null) {

            LogManager.log(Constants.LogLevel.TRACE, TAG, "videoCapturer disposing");

            videoCapturer.dispose();
            videoCapturer = null;

            LogManager.log(Constants.LogLevel.TRACE, TAG, "videoCapturer disposed");

        }

        // Runs even when nothing was held, so rotation broadcasts stop whenever sources are
        // stopped.
        orientationEventListener.disable();

    }


    private VideoCapturerAndroid getVideoCapturer(int position) throws MobileException {

        // Any position other than 0 is named front; getVideoSource only passes 0 or 1.
        String cameraType = position == 0 ? "back" : "front";

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Trying to get " + cameraType + " video capturing device");

        videoCapturer = null;
        int[] orientationsArray = new int[]{0, 90, 180, 270};
        String cameraDeviceName = null;

        // Tries each sensor orientation in the device name until create returns a capturer; for
        // position 1 the first name tried is Camera 1, Facing front, Orientation 0.
        for (int orientation : orientationsArray) {

            cameraDeviceName = "Camera " + position + ", Facing " + cameraType + ", Orientation " + orientation;
            videoCapturer = VideoCapturerAndroid.create(cameraDeviceName, null);

            if (videoCapturer != null) {

                LogManager.log(Constants.LogLevel.INFO, TAG, "Using camera: " + cameraDeviceName);
                // Recorded only on success, so the reuse check in getVideoSource reflects the
                // camera actually opened.
                currentCaptureDevicePosition = position;

                return videoCapturer;

            }

        }

        String errorMsg = cameraType + " video capturer devices is not available";

        LogManager.log(Constants.LogLevel.ERROR, TAG, errorMsg);

        // Reached only after all four names fail, with videoCapturer left null.
        throw new MobileException(4013, errorMsg);

    }

    private VideoCapturerAndroid getVideoCapturer(ImageSource imageSource) throws MobileException {

        // Runs the same four-name search as the camera variant, but always with the back-camera
        // name plus the image source, and it leaves currentCaptureDevicePosition untouched.
        videoCapturer = null;
        int[] orientationsArray = new int[]{0, 90, 180, 270};


        for (int orientation : orientationsArray) {

            String cameraDeviceName = "Camera 0, Facing back, Orientation " + orientation;
            videoCapturer = VideoCapturerAndroid.create(imageSource, cameraDeviceName, null);

            if (videoCapturer != null) {

                return videoCapturer;

            }

        }

        String errorMsg = "Image capturer devices is not available";

        LogManager.log(Constants.LogLevel.ERROR, TAG, errorMsg);

        throw new MobileException(4013, errorMsg);

    }


    private VideoSource getVideoSource(int cameraPosition) throws MobileException {

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Getting video source");


        // Validated first, so an invalid position throws before the current source is stopped.
        if (cameraPosition != 0 && cameraPosition != 1) {
            throw new MobileException(4006, "Invalid camera parameter.");
        }

        //If the request camera is in use, Then don't recreate video source.
        if (currentCaptureDevicePosition == cameraPosition && videoSource != null) {

            LogManager.log(Constants.LogLevel.WARNING, TAG, "Video Source is in use");

            return videoSource;
        }

        //Stop current capturing source.
        stopVideoSources();

        //Start new capturing source.
        videoSource = peerConnectionFactory.createVideoSource(getVideoCapturer(cameraPosition), getVideoConstraints());

        //Start the orientation mode.
        orientationEventListener.enable();

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Video source is ready to use");

        return videoSource;
    }

    /**
     * Always rebuilds the source; the orientation listener stays off because stopVideoSources
     * disabled it and nothing here enables it.
     */
    private VideoSource getVideoSource(ImageSource imageSource) throws MobileException {

        //Stop current capturing source.
        stopVideoSources();
        // -1 matches no camera position, so the next camera request always builds a new source
        // instead of reusing the image source.
        currentCaptureDevicePosition = -1;

        //Start new capturing source.
        videoSource = peerConnectionFactory.createVideoSource(getVideoCapturer(imageSource), getVideoConstraints());

        LogManager.log(Constants.LogLevel.TRACE, TAG, "ImageSource is ready to use");

        return videoSource;
    }


    // Constraints to apply on Camera/Media.
    private MediaConstraints getVideoConstraints() {

        MediaConstraints videoConstraints = new MediaConstraints();

        // Without a configured resolution the constraints are empty. Otherwise each bound is added
        // as a mandatory string value, and fps becomes the minimum frame rate.
        if (null != Config.videoResoultion) {
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", String.valueOf(Config.videoResoultion.getMaxWidth())));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", String.valueOf(Config.videoResoultion.getMaxHeight())));

            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", String.valueOf(Config.videoResoultion.getMinWidth())));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", String.valueOf(Config.videoResoultion.getMinHeight())));

            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", String.valueOf(Config.videoResoultion.getFps())));
        }
        return videoConstraints;
    }


    private MediaConstraints getAudioConstraints() {
        // Echo cancellation is added as optional rather than mandatory, so it is a preference, not
        // a requirement.
        MediaConstraints audioConstraints = new MediaConstraints();

        //Echo Cancellation
        audioConstraints.optional.add(
                new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));

        return audioConstraints;
    }


    private List<PeerConnection.IceServer> getICEServers() {

        final List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();

        ICEServers servers = Configuration.getInstance().getICEServers();
        if (null != servers) {
            for (ICEServers.ICEServer ICEServer : servers.getIceServers()) {
                String username = ICEServer.getUsername();
                String password = ICEServer.getPassword();
                // When a server has both credentials empty, the configured default ICE username
                // and password replace them; otherwise the server's own pair is used, even if only
                // one of the two is set.
                if (ICEServer.getUsername().equals("") && ICEServer.getPassword().equals("")) {
                    username = Configuration.getInstance().getDefaultICEUsername();
                    password = Configuration.getInstance().getDefaultICEPassword();
                }
                iceServers.add(new PeerConnection.IceServer(ICEServer.getUrl(), username, password));
            }
        }

        return iceServers;
    }

    private void enableLogging(boolean enable) {
        if (enable) {

            /*
            TRACE_DEFAULT:
                all logging enabled

            TRACE_NONE:
                no logging enabled
            */


            Logging.enableTracing("logcat:", EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT), Logging.Severity.LS_INFO);
        } else {
            // No trace levels at error severity keep native logging quiet whenever TRACE_WEBRTC is
            // not set.
            Logging.enableTracing("logcat:", EnumSet.of(Logging.TraceLevel.TRACE_NONE), Logging.Severity.LS_ERROR);
        }
    }


}
