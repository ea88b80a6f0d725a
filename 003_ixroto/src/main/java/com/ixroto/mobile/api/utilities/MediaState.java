package com.ixroto.mobile.api.utilities;

/**
 * captureDevicePosition starts at -1 until set; the flags default to false and audioRoute to null.
 */
public class MediaState {		
	
	/**
	* Audio capture flags
	*/
	public boolean localAudio;
		
	/**
	 * Video capture flags
	 */
	public boolean localVideo;

    /**
	 * Camera/Capture device position of current media session.
	 */
    public int captureDevicePosition = -1;
		
	/**
	 * Tells if the current call has remote video or not.
	 */
	public boolean remoteVideo;
	
	/**
	 * Selected audio route.
	 */
	public Constants.AudioOutRoute audioRoute;
}
