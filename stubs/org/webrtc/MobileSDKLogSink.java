/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

/** Sink the engine writes its own log to; the stand-in engine logs through Logging. */
public class MobileSDKLogSink {
    public MobileSDKLogSink() {}
}
