/*
 * Holds a snapshot of a call's media flags (local audio, local video, remote video) and its local
 * and remote video aspect ratios. It can be built empty, copied from another instance, or filled
 * from a WebRTCMediaState. isEqualToCurrentMediaAttributes tells whether a new WebRTCMediaState
 * differs from the held values.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;

public class MediaAttributes {
	
	private boolean localVideo;
	private boolean remoteVideo;
	private boolean localAudio;
	private float remoteVideoAspectRatio;
	private float localVideoAspectRatio;
	
	/**
	 * Empty instance: false flags and 0.0 ratios, the Java field defaults.
	 */
	protected MediaAttributes() {
	}

	/**
	 * Field-by-field copy of primitives, so later setter calls on either instance do not affect
	 * the other.
	 */
	protected MediaAttributes(MediaAttributes mediaAttributes) {
		this.localAudio = mediaAttributes.localAudio;
		this.localVideo = mediaAttributes.localVideo;
		this.remoteVideo = mediaAttributes.remoteVideo;
		this.remoteVideoAspectRatio = mediaAttributes.remoteVideoAspectRatio;
		this.localVideoAspectRatio = mediaAttributes.localVideoAspectRatio;
	}

	protected MediaAttributes(WebRTCMediaState mediaState) {
		this.localAudio = mediaState.localAudio;
		this.localVideo = mediaState.localVideo;
		this.remoteVideo = mediaState.remoteVideo;
		this.remoteVideoAspectRatio = mediaState.remoteVideoAspectRatio;
		this.localVideoAspectRatio = mediaState.localVideoAspectRatio;
	}

	public boolean getLocalVideo() {
		return localVideo;
	}

	public float getLocalVideoAspectRatio() {
		return localVideoAspectRatio;
	}

	public float getRemoteVideoAspectRatio() {
		return remoteVideoAspectRatio;
	}

	public boolean getLocalAudio() {
		return localAudio;
	}

	public boolean getRemoteVideo() {
		return remoteVideo;
	}
	
	public void setLocalVideo(boolean localVideo){
		this.localVideo = localVideo;
	}

	public void setRemoteVideo(boolean remoteVideo){
		this.remoteVideo = remoteVideo;
	}

	public void setLocalAudio(boolean localAudio){
		this.localAudio = localAudio;
	}

	public void setRemoteVideoAspectRatio(float remoteVideoAspectRatio){
		this.remoteVideoAspectRatio = remoteVideoAspectRatio;
	}

	public void setLocalVideoAspectRatio(float localVideoAspectRatio){
		this.localVideoAspectRatio = localVideoAspectRatio;
	}

	/**
	 * @param mediaState
	 * @return true/false based on media states are equal
	 */
	boolean isEqualToCurrentMediaAttributes(WebRTCMediaState mediaState) {

		boolean isEqualTo = false;
		// All five values must match; floats compare with exact ==, so 1.7777778f against
		// 1.7777777f gives false, and a NaN ratio never matches.
		if (this.localAudio == mediaState.localAudio && this.localVideo == mediaState.localVideo
				&& this.remoteVideo == mediaState.remoteVideo
				&& this.remoteVideoAspectRatio == mediaState.remoteVideoAspectRatio
				&& this.localVideoAspectRatio == mediaState.localVideoAspectRatio) {
			isEqualTo = true;
		}

		return isEqualTo;
	}

	

}
