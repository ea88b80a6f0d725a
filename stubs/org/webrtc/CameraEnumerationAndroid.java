/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public class CameraEnumerationAndroid {
    public static class CaptureFormat {
        public final int width;
        public final int height;
        public final int minFramerate;
        public final int maxFramerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.minFramerate = minFramerate;
            this.maxFramerate = maxFramerate;
        }
    }

    public static String getDeviceName(int index) {
        // WebRTC also appends ", Orientation n" from the camera's info; this stub leaves it out.
        return "Camera " + index + ", Facing " + (index == 1 ? "front" : "back");
    }
}
