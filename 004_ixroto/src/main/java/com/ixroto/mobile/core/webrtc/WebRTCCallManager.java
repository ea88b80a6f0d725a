/*
 * Creates and tracks WebRTC calls as a single shared instance. getInstance builds it once,
 * registering the configured ICE server, the PeerConnectionFactory, the call list and a sensor
 * orientation listener. createOffer and incomingOffer register a new WebRTCCall and start the SDP
 * exchange through SDPObserver callbacks. incomingAnswer and updateRemoteSDP later find a call by
 * its ID; answers for unknown IDs are kept in unhandledNotifications. All calls share one video
 * capturer and one video source, created lazily and released on the main thread once the call list
 * becomes empty.
 */
package com.ixroto.mobile.core.webrtc;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.ixroto.mobile.api.configuration.OrientationMode;
import com.ixroto.mobile.api.services.call.CallStates;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.config.Config;
import com.ixroto.mobile.core.webrtc.utils.Utils;
import com.ixroto.mobile.core.webrtc.view.VideoView;
import com.ixroto.mobile.implementation.utilities.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

/**
 * WebRTCCallManager is responsible for Handling WebRTCCall objects.
 */
public class WebRTCCallManager {
	
	private static final String TAG = "WebRTCCallManager";

    /**
     * Built once by initPeerconnectionFactory during initialize; used to create the shared video
     * source.
     */
    private PeerConnectionFactory peerConnectionFactory = null;
    /**
     * Created lazily by addICEServer, which initialize calls before anything else.
     */
    private List<PeerConnection.IceServer> iceServerList = null;
    /**
     * Holds every call made by createWebRTCCall; ID lookups scan it in order and stop at the first
     * match, so duplicate IDs resolve to the earliest call.
     */
    private List<WebRTCCall> webRtcCalls = null;
    /**
     * Shared by all calls; created by getVideoCapturer and replaced by
     * switchCameraDeviceToPosition.
     */
    private VideoCapturer videoCapturer = null;
    private VideoSource videoSource = null;

    private static WebRTCCallManager instance = null;
    /**
     * 1 means a front-facing capturer and 0 a back-facing one; correctCameraOrientation mirrors
     * the angle when it is 0.
     */
    public int currentCaptureDevicePosition = 1;
    /**
     * Compared against the computed angle, which is always 0, 90, 180 or 270, so the initial -100
     * never matches.
     */
    private int currentCameraRotation = -100;

    /**
     * Keyed by call ID; each list holds, in arrival order, the codec-adjusted SDP text of answers
     * whose ID matched no tracked call.
     */
    public HashMap<String,ArrayList<String>> unhandledNotifications = new HashMap<String,ArrayList<String>>();


    /**
    * Function to get Instance of WebRTCCallManager
    *
    * @return WebRTCCallManager Instance
    *
    * @see com.ixroto.mobile.core.webrtc.WebRTCCallManager
    */
    public synchronized static WebRTCCallManager getInstance()
    {
        // The method is synchronized, so concurrent first callers wait and only one instance is
        // built and initialized.
        if(instance == null)
        {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "initializing WebRTCCallManager");
            instance = new WebRTCCallManager();
            instance.initialize();
            LogManager.log(Constants.LogLevel.TRACE, TAG, "initialized WebRTCCallManager");
        }
        return instance;
    }


    /**
    * Initializes common Objects and Intializes PeerConnectionFactory
    *
    * @return void
    *
    */
    private void initialize()
    {
        // The ICE server goes in with an empty username and password.
        addICEServer(Config.iceServer, "", "");
        initPeerconnectionFactory();
        // The list must exist before createOffer or incomingOffer run, because createWebRTCCall
        // adds to it.
        webRtcCalls = new ArrayList<WebRTCCall>();
        initRotateOrientations();
    }


    /**
     * Initializes Obeservers for Orientation change
     * @return void
     */
    private void initRotateOrientations()
    {
        OrientationEventListener myOrientationEventListener;
        myOrientationEventListener = new OrientationEventListener(Globals.applicationContext,
                SensorManager.SENSOR_DELAY_NORMAL){

            public void onOrientationChanged(int rotation) {
                // Mode CAMERA_ORIENTATION_USES_NONE turns off sensor-driven rotation;
                // correctCameraOrientation repeats the check for direct callers.
                if(Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_NONE)
                    return;
                correctCameraOrientation(rotation);
            }};
            // The listener receives nothing until enabled.
            myOrientationEventListener.enable();
        }

    /**
     * Handles Orientation change
     * @param rotation
     * @return void
     */
    public void correctCameraOrientation(int rotation)
    {
        if(Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_NONE)
            return;

        // Snap the sensor angle to the nearest multiple of 90 degrees
        int px_rotation = (int)(Math.round((rotation-1) / 90d) * 90 % 360);

        // The display rotation is only used in status-bar mode or when the sensor reports -1
        // (unknown orientation).
        WindowManager wm = (WindowManager) Globals.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayRotation = 0;
        switch (display.getRotation()) {
            case Surface.ROTATION_0: displayRotation=0; break;
            case Surface.ROTATION_90: displayRotation=90; break;
            case Surface.ROTATION_180: displayRotation=180; break;
            case Surface.ROTATION_270: displayRotation=270; break;
        }

        // Reverses the direction of the angle, e.g. 90 becomes 270; 0 stays 0.
        px_rotation = (360 - px_rotation) % 360;

        // This replaces, rather than adjusts, the sensor angle.
        if(Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_STATUS_BAR || rotation == -1)
            px_rotation = displayRotation;
        // When Utils.getDeviceDefaultOrientation() reports 1, the angle is shifted by 270, e.g. 0
        // becomes 270 and 90 becomes 0.
        if(Utils.getDeviceDefaultOrientation() == 1 )
            px_rotation = (px_rotation + 270) % 360;

        // For the back capturer (position 0) the angle is mirrored again. Trace: sensor 80, front
        // camera, no other adjustment: 79/90 rounds to 1, so 90, reversed to 270, which is
        // broadcast.
        if(currentCaptureDevicePosition == 0)
            px_rotation = (360 - px_rotation)%360;

        // The broadcast is only sent when the angle differs from currentCameraRotation.
        if(currentCameraRotation != px_rotation)
            rotateCameraOrientationToDegree(px_rotation);
    }

    /**
    * Function to Creates PeerConnectionFactory
    *
    * @return void
    *
    */
    private void initPeerconnectionFactory()
    {
        // The guard keeps a second call from building another factory.
        if(peerConnectionFactory == null)
        {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Initializing PeerConnectionFactory");
            // The boolean result of initializeAndroidGlobals goes to Utils.abortUnless with the
            // failure message, and the factory is built only after that check.
            Utils.abortUnless(PeerConnectionFactory.initializeAndroidGlobals(Globals.applicationContext, true, true),
                    "Failed to initializeAndroidGlobals","WebRTCCallManager");
            peerConnectionFactory = new PeerConnectionFactory();
        }
    }


    /**
    * Function to Creates an offer with given parameters
    *
    * @param isVideo - define offer with video or not
    * @param ownView - VideoView of local stream
    * @param remoteView - VideoView of remote stream
    * @param isJoin - Join call
    * @param callInterface
    * @return WebRTCCall
    *
    * @see com.ixroto.mobile.core.webrtc.WebRTCCall
    * @see com.ixroto.mobile.core.webrtc.WebRTCCallInterface
    * @see com.ixroto.mobile.core.webrtc.view.VideoView
    */
    public WebRTCCall createOffer (boolean isVideo,
                                   VideoView ownView,
                                   VideoView remoteView,
                                   boolean isJoin,
                                   WebRTCCallInterface callInterface )
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Creating an Outgoing WebRTCCall");

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Creating a webRTC call");
        // The call is in webRtcCalls before any SDP work starts.
        final WebRTCCall webRTCCall = createWebRTCCall(isVideo, ownView, remoteView, callInterface);

        // JOINING is set before the offer is requested, so the state is in place when the observer
        // runs.
        if(isJoin)
            webRTCCall.setCallState(CallStates.JOINING);

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Creating an offer on webRTC call");
        // This observer only logs; its created flag is not checked.
        SDPObserver sdpObserver = new SDPObserver()
        {
            @Override
            public void onCompilation(boolean created) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "created an offer on webRTC call");
            }
        };

        // The method returns the call right after issuing the request; the observer's
        // onCompilation reports completion.
        sdpObserver.createOfferToWebRTCCall(webRTCCall);
        return webRTCCall;
    }


    /**
    * Function to handle incoming offer with given parameters
    *
    * @param callID - call identifier
    * @param remoteSDPStr - remote SDP
    * @param isVideo - define offer with video or not
    * @param ownView - VideoView of local stream
    * @param remoteView - VideoView of remote stream
    * @param webRTCCallInterface
    * @return WebRTCCall
    *
    * @see com.ixroto.mobile.core.webrtc.WebRTCCall
    * @see com.ixroto.mobile.core.webrtc.WebRTCCallInterface
    * @see com.ixroto.mobile.core.webrtc.view.VideoView
    */
    public WebRTCCall incomingOffer(String callID,
                                    String remoteSDPStr,
                                    boolean isVideo,
                                    VideoView ownView,
                                    VideoView remoteView,
                                    WebRTCCallInterface webRTCCallInterface )
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "An offer is received.");

        LogManager.log(Constants.LogLevel.TRACE, TAG, "creating web rtc call for incoming offer");
        // Registered in the list first; the call ID is set right after so incomingAnswer and
        // updateRemoteSDP can find the call by the remote ID.
        final WebRTCCall webRTCCall = createWebRTCCall(isVideo, ownView, remoteView, webRTCCallInterface);

        webRTCCall.setCallId(callID);
        LogManager.log(Constants.LogLevel.TRACE, TAG, "set call id in web rtc call for incoming offer : " + callID);
        // The audio codec preference is applied to the offer text before it is wrapped as a
        // SessionDescription.
        remoteSDPStr = Utils.preferSpecificAudioCodec(remoteSDPStr, TAG);

        final SessionDescription SDPdesc =
                new SessionDescription(SessionDescription.Type.OFFER,remoteSDPStr);

        // step is the observer's own counter: the first callback (step 0) follows setting the
        // remote offer and triggers answer creation; the next (step 1) follows the answer.
        SDPObserver sdpObserver = new SDPObserver() {
            @Override
            public void onCompilation(boolean success) {
                if(step == 0) {
                    // step is raised before createAnswerToWebRTCCall so the callback it produces
                    // takes the logging branch instead of creating a second answer.
                    step = 1;
                    createAnswerToWebRTCCall(webRTCCall);
                } else if(step == 1){
                    LogManager.log(Constants.LogLevel.INFO, TAG, "Answer created and set");
                }
            }
        };
        // Setting the remote offer starts the chain above.
        sdpObserver.setRemoteSDP(webRTCCall,SDPdesc);

        LogManager.log(Constants.LogLevel.TRACE, TAG, "set remote sdp in web rtc call for incoming offer : " + remoteSDPStr);

        return webRTCCall;
    }


    /**
    * Function to create call
    *
    * @param isVideo - define offer with video or not
    * @param ownView - VideoView of local stream
    * @param remoteView - VideoView of remote stream
    * @param callInterface
    * @return WebRTCCall
    *
    * @see com.ixroto.mobile.core.webrtc.WebRTCCall
    */
    private WebRTCCall createWebRTCCall(boolean isVideo,
                                        VideoView ownView,
                                        VideoView remoteView,
                                        WebRTCCallInterface callInterface)
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Initiating call from WebRTC");

        WebRTCCall webRTCCall = new WebRTCCall(isVideo,
                                                ownView,
                                                remoteView,
                                                callInterface);
        // A call leaves the list only through removeWebRTCCallFromList.
        webRtcCalls.add(webRTCCall);
        LogManager.log(Constants.LogLevel.TRACE, TAG, "added new created web rtc call to web rtc call array");
        return webRTCCall;
    }


    /**
    * Function to incoming answer and update internal object accordingly
    *
    * @param callID
    * @param remoteSDPStr
    * @return void
    */
    public void incomingAnswer(String callID,String remoteSDPStr)
    {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Answer came. Setting Remote Description! callId is "+callID);
        // The codec rewrite happens before matching, so stored unhandled answers are already
        // adjusted too.
        remoteSDPStr = Utils.preferSpecificAudioCodec(remoteSDPStr,TAG);
        LogManager.log(Constants.LogLevel.TRACE, TAG, "modified remote sdp value in incoming answer : " + remoteSDPStr);
        final SessionDescription desc = new SessionDescription(SessionDescription.Type.ANSWER, remoteSDPStr);
        boolean isMatched = false;
        // Only the first call with an equal ID gets the answer; the break skips the rest.
        for (final WebRTCCall call : webRtcCalls) {
            if (callID.equals(call.getCallId())) {
                isMatched = true;
                LogManager.log(Constants.LogLevel.TRACE,TAG,"setting remote sdp for call : " + call.getCallId());
                new SDPObserver() {
                    @Override
                    public void onCompilation(boolean success) {
                        LogManager.log(Constants.LogLevel.INFO, TAG, "Workaround is done successfully");
                    }
                }.setRemoteSDPOfWebRTCCallWithWorkaround(call, desc);
                break;
            }
        }

       // Unmatched answers accumulate per ID, e.g. two answers for "abc" arriving before any call
       // has that ID yield a list of two SDP strings under "abc".
       if(!isMatched){
           if (unhandledNotifications.containsKey(callID)){
               unhandledNotifications.get(callID).add(desc.description);
           }
           else {
               ArrayList<String> sdpValues = new ArrayList<String>();
               sdpValues.add(desc.description);
               unhandledNotifications.put(callID,sdpValues);
           }
       }
    }


    /**
    * Function to updated Remote SDP with given parameter
    *
    * @param callID
    * @param remoteSDPStr
    * @return void
    */
    public void updateRemoteSDP(String callID,String remoteSDPStr)
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "starting updateRemoteSDP");
        // The updated remote description is always typed as an OFFER. An ID that matches no call
        // is ignored and, unlike incomingAnswer, not stored.
        final SessionDescription SDPDesc = new SessionDescription
                                            (
                                                    SessionDescription.Type.OFFER,
                                                    Utils.preferSpecificAudioCodec(remoteSDPStr, TAG)
                                            );
        for (final WebRTCCall call : webRtcCalls) {
            if (callID.equals(call.getCallId())) {
                applySSRCWorkAround(call, SDPDesc);
                break;
            }
        }
    }

    /**
    * Function to allow peer connection take all SRCs
    *
    * @param call
    * @param remoteSDP
    * @return void
    *
    * @see com.ixroto.mobile.core.webrtc.WebRTCCall
    */
    private void applySSRCWorkAround(WebRTCCall call, SessionDescription remoteSDP) {
        // The remote description is applied twice: first with the video track removed by
        // Utils.modifySDPToRemoveVideoTrack, then the full SDP.
        String strSDP = remoteSDP.description;
        strSDP = Utils.modifySDPToRemoveVideoTrack(strSDP,true);
        SessionDescription desc = new SessionDescription(SessionDescription.Type.OFFER,strSDP);
        // Final locals let the anonymous observer reach the call and the unmodified SDP.
        final WebRTCCall webRTCCall = call;
        final SessionDescription remoteSDPValue = remoteSDP;
        // Set the SDP without the video track first, then the full remote SDP
        new SDPObserver(){

            @Override
            public void onCompilation(boolean success) {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Step1 is done");
                // The full SDP is set only from inside the first callback, so it always follows
                // the stripped version; its own callback does nothing.
                new SDPObserver() {
                    @Override
                    public void onCompilation(boolean success) {
                    }
                }.setRemoteSDP(webRTCCall,remoteSDPValue);
            }

        }.setRemoteSDP(call,desc);
    }


    /**
    * Function to setup ICE Servers
    *
    * @param URI
    * @param username
    * @param password
    * @return void
    */
    private void addICEServer(String URI,String username, String password){
        LogManager.log(Constants.LogLevel.INFO, TAG, "Adding STUN Server : " + URI);
        if(iceServerList == null)
            iceServerList = new ArrayList<PeerConnection.IceServer>();
        // Servers are appended; repeated calls would add duplicates without checking.
        iceServerList.add(new PeerConnection.IceServer(URI, username, password));
    }


    /**
    * Function to remove webrtc call from list
    *
    * @param webRTCCall
    * @return void
    */
    public void removeWebRTCCallFromList(WebRTCCall webRTCCall)
    {
        // A null argument throws NullPointerException here, since getCallId is called before
        // anything else.
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Removing webRTC call from list : "+webRTCCall.getCallId());
        // Removal uses equals; if the call is not in the list, nothing is removed and the empty
        // check still runs.
        if(webRtcCalls.remove(webRTCCall)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "removed webRTC call from list : "+webRTCCall.getCallId());
            webRTCCall = null;
        }
        // Once no call remains, the shared capturer and source are released; this also happens
        // when the list was already empty.
        if(webRtcCalls.isEmpty()) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call list is empty, disposing videoSource and videoCapturer");
            Context context = Globals.applicationContext;
            // Disposal is posted to the main looper, so it runs after this method returns rather
            // than inside it.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Both fields are nulled after release, so the next getVideoCapturer or
                    // getVideoSource builds new ones.
                    if(videoCapturer != null) {
                        videoCapturer.dispose();
                        videoCapturer = null;
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "videoCapturer disposed");
                    }
                    if(videoSource != null) {
                        videoSource.stop();
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "videoSource is stopped" );
                        videoSource.dispose();
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "videoSource is disposed");
                        videoSource = null;
                    }

                }
            });
        }
    }


    /**
    * Function to get PeerConnectionFactory
    *
    * @return PeerConnectionFactory
    */
    public PeerConnectionFactory getPeerConnectionFactory(){
        // Non-null once getInstance has returned, since initialize builds it.
        return peerConnectionFactory;
    }

    /**
    * Function to Ice Server list
    *
    * @return List of IceServer objects
    *
    * @see org.webrtc.PeerConnection.IceServer
    */
    public List<PeerConnection.IceServer> getICEServerList(){
        // Returns the internal list itself, not a copy, so changes made through it affect every
        // later caller.
        return iceServerList;
    }

    /**
    * Function to get VideoCapturer
    *
    * @return VideoCapturer
    */
    protected VideoCapturer getVideoCapturer() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Getting Video Capturing device");
        // Tries up to 16 device names in order: front then back, index 0 then 1, orientation 0,
        // 90, 180, 270; the first name VideoCapturer.create accepts wins, e.g. "Camera 0, Facing
        // front, Orientation 0".
        if (videoCapturer == null)
        {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Video capturer is null, initializing");
            String[] cameraFaces = new String[]{"front", "back"};
            int[] cameraIndex = new int[]{0, 1};
            int[] cameraOrientation = new int[]{0, 90, 180, 270};
            for (String facing : cameraFaces) {
                for (int index : cameraIndex) {
                    for (int orientation : cameraOrientation) {
                        String name = "Camera " + index + ", Facing " + facing +
                                ", Orientation " + orientation;
                        VideoCapturer capturer = VideoCapturer.create(name);
                        if (capturer != null) {
                            boolean front = facing.equals("front");
                            // Records which side was found so correctCameraOrientation mirrors
                            // correctly.
                            currentCaptureDevicePosition = front ? 1 : 0;
                            LogManager.log(Constants.LogLevel.INFO, TAG, "Using camera: " + name);
                            videoCapturer = capturer;
                            return videoCapturer;
                        }
                    }
                }
            }
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Failed to open video capturer");
            // The field stays null on failure, so a later call scans again.
            throw new RuntimeException("Failed to open video capturer");
        }

        return videoCapturer;
    }

    /**
     * capturePosition is both the camera index and the side: 0 selects "back", anything else
     * "front", e.g. 1 tries "Camera 1, Facing front, Orientation 0" through 270. Needs an existing
     * capturer and source, since both are used without null checks.
     */
    protected boolean switchCameraDeviceToPosition(int capturePosition){
        int cameraIndex = capturePosition;
        int[] cameraOrientation = new int[]{0, 90, 180, 270};
        String facing = cameraIndex == 0 ? "back" : "front";
        // A one-element loop: only the index equal to the requested position is tried.
        for (int index:new int[]{cameraIndex}){
            for (int orientation:cameraOrientation){
                String name = "Camera " + index + ", Facing " + facing +
                        ", Orientation " + orientation;
                VideoCapturer capturer = VideoCapturer.create(name);
                if (capturer != null) {
                    LogManager.log(Constants.LogLevel.INFO, TAG, "Using camera: " + name);
                    // The old capturer is disposed only after a replacement has been created.
                    videoCapturer.dispose();
                    videoCapturer = capturer;
                    videoSource.stop();
                    // getVideoCapturer returns the new capturer here because the field is already
                    // set, so the new source is built on it.
                    videoSource = peerConnectionFactory.
                            createVideoSource(getVideoCapturer(), getVideoConstraints());

                    // Updated only on success; on failure the current capturer, source and
                    // position stay unchanged.
                    currentCaptureDevicePosition = capturePosition;
                    return true;
                }
            }
        }
        LogManager.log(Constants.LogLevel.ERROR, TAG, "No camera available for this position ...");
        return false;

    }

    /**
     * Rotation is requested by a broadcast with action org.webrtc.ROTATE_RECEIVER and an int extra
     * DEGREE; a receiver registered for that action does the work.
     */
    public static void rotateCameraOrientationToDegree(int rotation)
    {
        Intent intent = new Intent();
        intent.setAction("org.webrtc.ROTATE_RECEIVER");
        intent.putExtra("DEGREE",rotation);
        Globals.applicationContext.sendBroadcast(intent);
    }


    /**
    * Function to get Video Source
    *
    * @return VideoSource object
    *
    * @see org.webrtc.VideoSource
    */
    protected VideoSource getVideoSource()
    {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Getting video source");
        // The first call also creates the capturer through getVideoCapturer, so it can throw when
        // no camera opens.
        if(this.videoSource == null)
        {
            this.videoSource = peerConnectionFactory.createVideoSource(getVideoCapturer(), getVideoConstraints());
        }

        LogManager.log(Constants.LogLevel.TRACE, TAG, "Video source is ready to use");
        return videoSource;
    }

    /**
     * Video Constraints
     */
    private MediaConstraints getVideoConstraints()
    {
        MediaConstraints constraints = new MediaConstraints();
        // With no configured resolution the constraints are empty; otherwise all five entries are
        // mandatory, with numbers turned into strings by concatenation.
        if(null != Config.videoResoultion) {
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth",
                    "" + Config.videoResoultion.getMaxWidth()));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight",
                    "" + Config.videoResoultion.getMaxHeight()));

            constraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth",
                    "" + Config.videoResoultion.getMinWidth()));
            constraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight",
                    "" + Config.videoResoultion.getMinHeight()));

            constraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", "" + Config.videoResoultion.getFps()));

        }

        return constraints;
    }
}
