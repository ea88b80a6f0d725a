/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);
    void onByteBufferFrameCaptured(byte[] data, int width, int height, int rotation, long timeStamp);
}
