/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

import android.content.Context;

/** A camera capturer: keeps the camera in use and the capture format. */
public class VideoCapturerAndroid implements CameraVideoCapturer {
    protected Context applicationContext;
    private int cameraId;
    private boolean capturing;
    private int width, height, framerate;

    protected VideoCapturerAndroid(int cameraId, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.cameraId = cameraId;
    }

    /**
     * Always 0 here, unlike WebRTC, which reads the display rotation.
     */
    protected int getDeviceOrientation() {
        return 0;
    }

    @Override
    public void startCapture(int width, int height, int framerate, SurfaceTextureHelper surfaceTextureHelper,
                             Context applicationContext, CapturerObserver frameObserver) {
        this.applicationContext = applicationContext;
        startCapture(width, height, framerate);
        if (frameObserver != null) frameObserver.onCapturerStarted(true);
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        changeCaptureFormat(width, height, framerate);
        capturing = true;
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    @Override
    public void stopCapture() throws InterruptedException {
        capturing = false;
    }

    /** Moves to the other of the two cameras (0 back, 1 front). */
    @Override
    public void switchCamera(CameraSwitchHandler switchHandler) {
        // Flips between 0 and 1 without checking how many cameras exist. WebRTC reports
        // onCameraSwitchError when there is no other camera.
        cameraId = cameraId == 1 ? 0 : 1;
        if (switchHandler != null) switchHandler.onCameraSwitchDone(cameraId == 1);
    }

    @Override
    public void dispose() {
        capturing = false;
    }
}
