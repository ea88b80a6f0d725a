/*
 * Plain mutable holder of public audio, video and mute flags plus aspect ratios, with no logic.
 */
package com.ixroto.mobile.core.WebRTC.utils;

public class WebRTCMediaState {
	public boolean localAudio;
	public boolean localVideo;
	public boolean remoteVideo;
	public boolean remoteMute;
	public float localVideoAspectRatio;
	public float remoteVideoAspectRatio;
	
    /**
     * Starts at -1, while the other fields start at Java's defaults.
     */
    public int captureDevicePosition = -1;
}
