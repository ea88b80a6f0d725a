package com.ixroto.mobile.api.services.call;

public class MediaState
{

    /**
     * To specify the capture device whether it is a front camera or back camera
     */
    public int  captureDevicePosition;
    
    /**
     * Local video activation status
     */
    public boolean localVideo;
    
    /**
     * Remote video activation status
     */
    public boolean remoteVideo;
    
    /**
     * Microphone mute status
     */
    public boolean mute;
    
    public MediaState()
    {
        // Starts at -1 rather than 0, so an untouched state is distinguishable from position 0.
        captureDevicePosition = -1;
    }
}
