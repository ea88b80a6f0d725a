/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private final MediaProjection.Callback callback;

    /**
     * The permission Intent is ignored and the callback is stored but never called, unlike WebRTC,
     * which starts a MediaProjection from them.
     */
    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isScreencast() { return true; }

    @Override
    public void stopCapture() {}

    @Override
    public void dispose() {}
}
