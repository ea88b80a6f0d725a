/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public class VideoSource {
    final VideoCapturer capturer;

    VideoSource(VideoCapturer capturer) { this.capturer = capturer; }

    public void stop() {}
    public void dispose() {}
}
