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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.webrtc.AudioTrack;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Process-wide singleton that owns the PeerConnectionFactory, the active camera capturer and video
 * source, and the listener that broadcasts camera rotation.
 */
public class WebRTCCallManager {

    private PeerConnectionFactory peerConnectionFactory = null;
    private VideoCapturer videoCapturer = null;
    private VideoSource videoSource = null;

    /*TAGS For Logs*/
    private static final String TAG = "WebRTCCallManager";
    private OrientationEventListener orientationEventListener = null;

    private static WebRTCCallManager instance = null;
    private int currentCaptureDevicePosition = Config.defaultCameraMode;
    /**
     * Starts at -100, which no computed rotation can equal, so the first orientation check always
     * broadcasts.
     */
    private int currentCameraRotation = -100;

    /*Private Constructor*/
    private WebRTCCallManager() {
    }

    /**
     * This method returns singleton instance of this class.
     *
     * @return WebRTCCallManager
     */
    public static synchronized WebRTCCallManager getInstance() {
        // Synchronized, so only one thread builds and initializes the instance; after reset() the
        // next call builds and initializes a new one.
        if (instance == null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing WebRTCCallManager");
            instance = new WebRTCCallManager();
            instance.initialize();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized WebRTCCallManager");
        }
        return instance;
    }

    /*For testing Purpose*/
    public static void setInstance(WebRTCCallManager webRTCCallManager) {
        instance = webRTCCallManager;
    }

    /**
     * Only drops the reference; the next getInstance() creates a fresh manager with its own
     * factory.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * This method initializes the PeerConnectionFactory and the orientation listener.
     */
    private void initialize() {
        initPeerconnectionFactory();
        /*initialising rotate orientation for camera support*/
        initRotateOrientations();

    }

    /**
     * This method initialize the PeerConnectionFactory.
     */
    private void initPeerconnectionFactory() {

        // Guards against building a second factory for the same instance.
        if (peerConnectionFactory == null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Initializing PeerConnectionFactory");

            /*TO CREATE PeerConnectionFactory on android this method is to be called*/
            Utils.abortUnless(PeerConnectionFactory.initializeAndroidGlobals
                    (Globals.applicationContext, true, true, true, null)
                    , "Failed to initializeAndroidGlobals", TAG);

            // On the worker thread the factory is built directly, because dispatching to this same
            // thread and then waiting for the result would never finish.
            if (ThreadManager.getInstance().isCurrentWorkerThread()) {
                peerConnectionFactory = new PeerConnectionFactory();
            } else {
                // The factory is built on the worker thread and the caller blocks until the field
                // is set.
                final CountDownLatch latch = new CountDownLatch(1);
                ThreadManager.getInstance().dispatch(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            peerConnectionFactory = new PeerConnectionFactory();
                        } finally {
                            latch.countDown();
                        }
                    }
                });

                // Wait until the worker thread has created the factory.
                boolean interrupted = false;
                while (true) {
                    try {
                        latch.await();
                        break;
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }

        }

    }

    /**
     * This method initializing Orientation Listener.
     *
     * @link {@link com.ixroto.mobile.core.WebRTC.WebRTCCallManager#rotateCameraOrientationToDegree(int)}
     */
    private void initRotateOrientations() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Initializing rotate orientations");
        // The listener is only created here; getVideoSource enables it when a source is created
        // and stopVideoSources disables it.
        orientationEventListener = new OrientationEventListener(Globals.applicationContext, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                // If core config. orientation mode is none, then orientation changes are ignored.
                if (Config.orientationMode != OrientationMode.CAMERA_ORIENTATION_USES_NONE) {

                    correctCameraOrientation(orientation);
                }
            }
        };
    }

    /**
     * @param orientation current orientation of device.
     * @link {@link com.ixroto.mobile.core.WebRTC.WebRTCCallManager#rotateCameraOrientationToDegree(int)}
     */

    private void correctCameraOrientation(int orientation) {

        // If core config. orientation mode is none, then orientation changes are ignored.
        if (Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_NONE) return;
        // Snaps the angle to the nearest quarter turn and inverts it, giving 0, 90, 180 or 270.
        // For example 90 gives round(89/90.0)=1, so (360-90)%360 = 270; 45 gives 0; 46 gives 270;
        // 359 and -1 both give 0.
        int velocity = (360 - (int) Math.round((orientation - 1) / 90.0) * 90) % 360;

        // If app client doesn't have any change in orientation then there is no need to broadcast. This prevents unwanted broadcast.
        if (currentCameraRotation != velocity) {
            currentCameraRotation = velocity;

            // Notify all registered receiver about change in orientation.
            rotateCameraOrientationToDegree(velocity);
        }
    }

    /**
     * This method sends a broadcast so that receivers can correct the camera orientation.
     *
     * @param degree .
     */
    private static void rotateCameraOrientationToDegree(int degree) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Broadcasting camera rotate orientation for degree " + degree);
        Intent intent = new Intent();
        // Receivers must register for this exact action and read the "DEGREE" int extra.
        intent.setAction("org.webrtc.ROTATE_RECEIVER");
        intent.putExtra("DEGREE", degree);
        Globals.applicationContext.sendBroadcast(intent);

    }

    /**
     * @return WebRTCCall object of this class.
     * @link {@link WebRTCCall}.
     */
    public WebRTCCall createWebRTCCall() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Initiating a WebRTC call object");

        // The observer must exist before createPeerConnection, so the call is linked to it
        // afterwards, giving each a reference to the other.
        PCObserver observer = new PCObserver();
        PeerConnection peerConnection = peerConnectionFactory.createPeerConnection(getICEServers(), Utils.createPeerConnectionConstraints(), observer);
        WebRTCCall webRTCCall = new WebRTCCall(peerConnection);
        observer.setWebRTCCall(webRTCCall);
        webRTCCall.observer = observer;
        return webRTCCall;
    }

    /**
     * This method create a stream which are of audio type.
     *
     * @param isAudioEnabled true to enable audio stream.
     * @return MediaStream.
     */
    protected MediaStream createMediaStream(boolean isAudioEnabled) {
        // The stream label also prefixes the track id, giving "ARDAMSa0".
        String label = "ARDAMS";
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Creating Media stream for audio " + isAudioEnabled);

        MediaConstraints constraints = new MediaConstraints();
        constraints.optional.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "true"));
        constraints.optional.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));


        MediaStream stream = peerConnectionFactory.createLocalMediaStream(label);
        AudioTrack audioTrack = peerConnectionFactory.createAudioTrack(
                label + 'a' + 0,
                peerConnectionFactory.createAudioSource(constraints));
        // The track is added even when audio is disabled, so the stream always carries an audio
        // track, muted when false.
        audioTrack.setEnabled(isAudioEnabled);
        stream.addTrack(audioTrack);

        return stream;
    }


    /**
     * This method adds Video Track to stream which is of type video.
     *
     * @param cameraPosition 0 for rear camera, 1 for front camera.
     * @return VideoTrack, or null if it could not be created.
     */
    protected VideoTrack createVideoTrack(int cameraPosition) {
        VideoTrack videoTrack = null;
        // Any failure, including an invalid camera position or a missing camera, is logged and
        // turns into a null return.
        try {


            String label = "ARDAMS";
            char lchar = 'v';
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Adding Video to stream");
            // Track id becomes "ARDAMSv0".
            videoTrack = peerConnectionFactory.createVideoTrack(label + lchar + 0, getVideoSource(cameraPosition));
            // -1 maps to 0 degrees, so a new track re-broadcasts rotation 0 unless 0 is already
            // the last value sent.
            correctCameraOrientation(-1);
        } catch (Exception e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception while Adding Video to stream! " + e.toString());
        }
        return videoTrack;

    }

    /**
     * This method stops video capturing device and video source.
     */
    public void stopVideoSources() {

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Disposing videoSource and videoCapturer");
        // Both fields are cleared so getVideoSource builds a new source on its next call.
        if (videoCapturer != null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "videoCapturer disposing");
            videoCapturer.dispose();
            videoCapturer = null;
            LogManager.log(Constants.LogLevel.TRACE, TAG, "videoCapturer disposed");
        }

        if (videoSource != null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "videoSource is stopping");
            videoSource.stop();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "videoSource is stopped");
            videoSource.dispose();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "videoSource is disposed");
            videoSource = null;
        }
        orientationEventListener.disable();
    }

    /**
     * This method is used for getting video capturing device.
     *
     * @param cameraPosition 0 for rear camera, 1 for front camera.
     * @return VideoCapturer
     * @throws com.ixroto.mobile.api.utilities.exception.MobileException
     */
    private VideoCapturer getVideoCapturer(int cameraPosition) throws MobileException {

        String videoCaptureDeviceType = "front";
        if (cameraPosition == 0) {
            videoCaptureDeviceType = "back";
        }

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Trying to get " + videoCaptureDeviceType + " video capturing device");
        // Cleared first so a failed lookup leaves no stale capturer in the field.
        videoCapturer = null;
        // The device name includes the mounting orientation, so each one is tried and the first
        // that opens wins, e.g. "Camera 1, Facing front, Orientation 270".
        for (int orientation : new int[]{0, 90, 180, 270}) {
            String camera = "Camera " + cameraPosition + ", Facing " + videoCaptureDeviceType + ", Orientation " + orientation;
            videoCapturer = VideoCapturer.create(camera);
            if (videoCapturer != null) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Using camera: " + camera);
                // The position is recorded only once a capturer opens, so a failed switch keeps
                // the old value.
                currentCaptureDevicePosition = cameraPosition;
                return videoCapturer;
            }
        }
        // Generate Exception if video capture device is not available.
        String errorMessage = videoCaptureDeviceType + " video capturer devices is not available";
        LogManager.log(Constants.LogLevel.ERROR, TAG, errorMessage);
        throw new MobileException(13, errorMessage);
    }

    /**
     * This method is used to get VideoSource according to selected camera.
     * This method also checks for currentCaptureDevicePosition and selected camera position, if not equal or videoSource is null, creates new videoSource
     *
     * @param cameraPosition 0 for rear camera, 1 for front camera.
     * @return VideoSource
     * @throws MobileException
     */
    private VideoSource getVideoSource(int cameraPosition) throws MobileException {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Getting video source");
        // Only 0 and 1 are accepted; anything else fails with error code 6.
        if (cameraPosition != 0 && cameraPosition != 1) {
            throw new MobileException(6, "Invalid camera parameter.");
        } else if (currentCaptureDevicePosition != cameraPosition || null == videoSource) {
            stopVideoSources();
            // If no capturer can be opened the exception leaves videoSource null and the listener
            // disabled.
            videoSource = peerConnectionFactory.createVideoSource(getVideoCapturer(cameraPosition), getVideoConstraints());
            orientationEventListener.enable();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Video source is ready to use");

        } else {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Video Source is in use");
        }
        return videoSource;
    }

    /**
     *
     * @return Media Constrains
     */
    private MediaConstraints getVideoConstraints() {
        MediaConstraints videoConstraints = new MediaConstraints();
        // With no configured resolution the constraints stay empty.
        if (null != Config.videoResoultion) {
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "" + Config.videoResoultion.getMaxWidth()));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "" + Config.videoResoultion.getMaxHeight()));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "" + Config.videoResoultion.getMinWidth()));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "" + Config.videoResoultion.getMinHeight()));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", "" + Config.videoResoultion.getFps()));
        }
        return videoConstraints;
    }

    /**
     * This method returns the ICE servers used to create a peer connection.
     **/
    private List<PeerConnection.IceServer> getICEServers() {
        // Returns an empty list when no ICE servers are configured.
        List<PeerConnection.IceServer> iceServerList = new ArrayList<PeerConnection.IceServer>();

        Configuration configuration = Configuration.getInstance();
        ICEServers iceServers = configuration.getICEServers();


        if (iceServers != null) {

            Iterator<ICEServers.ICEServer> iterator = iceServers.getIceServers().iterator();

            ICEServers.ICEServer iceServer;
            while (iterator.hasNext()) {
                iceServer = iterator.next();
                String username = iceServer.getUsername();
                String password = iceServer.getPassword();

                /*Check if username and password of ICE server is empty then consider
                 * default configured username and password from configuration.
                 */
                if (iceServer.getUsername().equals("") && iceServer.getPassword().equals("")) {
                    // Defaults apply only when both username and password are empty; a server with
                    // just one of them empty keeps its own values.
                    username = Configuration.getInstance().getDefaultICEUsername();
                    password = Configuration.getInstance().getDefaultICEPassword();

                }
                iceServerList.add(new PeerConnection.IceServer(iceServer.getUrl(), username, password));
            }
        }

        return iceServerList;
    }
}
