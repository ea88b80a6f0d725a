/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

import android.content.Context;

import java.util.List;

/** A source of video frames. Capture state is kept; no frames are produced. */
public interface VideoCapturer {
    default List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats() { return null; }

    default void startCapture(int width, int height, int framerate, SurfaceTextureHelper surfaceTextureHelper,
                              Context applicationContext, CapturerObserver frameObserver) {
        startCapture(width, height, framerate);
    }

    default void startCapture(int width, int height, int framerate) {}

    default void changeCaptureFormat(int width, int height, int framerate) {}

    default boolean isScreencast() { return false; }

    void stopCapture() throws InterruptedException;

    void dispose();
}
