/*
 * Holds local audio, local video and remote video flags plus a capture device position.
 */
package com.ixroto.mobile.api.utilities;

public class MediaState {
	
	public boolean localAudio;
	
	public boolean localVideo;
	
	public boolean remoteVideo;

	/*
	 *  -1 by default.
	 */
	public int captureDevicePosition;
	
	public MediaState() {
		this.captureDevicePosition = -1;
	}
}
