package com.ixroto.mobile.api.services.call;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.beans.PropertyChangeListener;

/**
 * Shared by incoming and outgoing calls. Most actions return void, and their results arrive later
 * on CallApplicationListener as Succeeded/Failed pairs.
 */
public interface CallInterface {
	public void endCall() throws MobileException;

	/**
	 * Same as endCall() but passes an end reason string along. Both overloads declare
	 * MobileException, unlike the other actions.
	 */
	public void endCall(String endReason) throws MobileException;

	public void videoStart();

	public void videoStop();

	public void mute();

	public void unMute();

	public void holdCall();

	public void unHoldCall();
	
	/**
	 * Both capture-device overloads report through the given ProcessListener rather than through
	 * CallApplicationListener.
	 */
	public void setCaptureDevice(int device, Camera.Size size, ProcessListener processListener);
	
	public void setCaptureDevice(Intent intent, ProcessListener processListener);
	
	public void changeVideoResolution(int width, int height);

	/**
	 * Takes a second call plus the local and remote views to use. The result arrives as
	 * joinSucceeded or joinFailed.
	 */
	public void join(CallInterface incomingCall, VideoView localView,
			VideoView remoteView);

	public void transferCall(String transferTo);

	public String getCallerAddress();

	public String getCalleeAddress();

	/**
	 * getId and getCallId are separate accessors. IncomingCallInterface can overwrite the value
	 * through setId.
	 */
	public String getId();

	public String getCallId();

	public void setLocalVideoView(VideoView videoView);

	public void setRemoteVideoView(VideoView videoView);

	public CallState getCallState();

	public MediaAttributes getMediaAttributes();

	public boolean isMute();
	
	/**This method retrieves the enabling state of playback for remote media.
	 * 
	 * @return
	 */
	public boolean isVoiceEnabled();
	
	/**This method enables and disables playback of the remote media.
	 * 
	 * @param isEnabled True to enable the voice playback,false to disable.
	 */
	public void setVoiceEnabled(boolean isEnabled);
	
	/**This method retrieves the enabling state of video streaming for remote media.
	 * 
	 * @return
	 */
	public boolean isVideoEnabled();
	
	/**This method enables and disables display of the remote video.
	 * 
	 * @param isEnabled True to enable the video display,false to disable.
	 */
	public void setVideoEnabled(boolean isEnabled);
	
	public boolean canReceiveVideo();
	
	public boolean canSendVideo();
	
	public int getActiveCamera();
	
	public Camera.Size getCameraResolution();
	
	public void setCallerName(String callerName);
	
	/**
	 * Unlike the other actions, this one returns its result directly as a boolean.
	 */
	public boolean sendDTMF(char dtmf);

	/**
	 * Adds a PropertyChangeListener that is invoked when the property with the given key changes.
	 * @param key
	 * 			Key of the property to which listener will be added.
	 * @param listener
	 * 			PropertyChangeListener which should be added. 
	 */
	public void addPropertyChangeListener(Constants.ChangeListenerKey key, PropertyChangeListener listener);
	
	/**
	 * Get RTP statistics for this call 
	 * @param handler
	 *              Object that implements the RTPStatisticsHandler interface that
	 *              must handle the getStats callback.
	 */
	public void getRTPStatistics(RTPStatisticsHandler handler);
}
