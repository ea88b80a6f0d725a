/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

/** Offers a back camera (0) and a front camera (1). */
public class Camera1Enumerator implements CameraEnumerator {
    public Camera1Enumerator(boolean captureToTexture) {}

    @Override
    public String[] getDeviceNames() {
        // Always the same two cameras; WebRTC's enumerator asks Android how many cameras exist.
        return new String[] { CameraEnumerationAndroid.getDeviceName(0), CameraEnumerationAndroid.getDeviceName(1) };
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.endsWith("front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName.endsWith("back");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new VideoCapturerAndroid(isFrontFacing(deviceName) ? 1 : 0, eventsHandler, false);
    }
}
