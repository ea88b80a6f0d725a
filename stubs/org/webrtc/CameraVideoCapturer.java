/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /**
     * Declares no callbacks here, unlike WebRTC's handler with onCameraError, onCameraClosed and
     * others.
     */
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);
        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchHandler);
}
