package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 * CallInterface is the most basic interface which binds all types of calls,
 * audio and video calls. Audio calls can be escalated to Video by calling
 * Video start. Similarly Video calls can be de-escalated by calling Video
 * stop.
 */
public interface CallInterface {

	/**
	 * Method to end a current call.
	 * 
	 * @throws MobileException
	 * 
	 */
	void endCall() throws MobileException;

	/**
	 * This method will be called to start video in the current call.
	 */
	void videoStart();

	/**
	 * This method will be called to stop video in the current call.
	 */
	void videoStop();

	/**
	 * This method will be called to mute the current call.
	 */
	void mute();

	/**
	 * This method will be called to unmute the current call.
	 */
	void unMute();

	/**
	 * This method will be called to put the current call on hold.
	 */
	void holdCall();

	/**
	 * This method will be called to put the current call in unhold state.
	 */
	void unHoldCall();

	/**
	 * This method will be called to rotate camera orientation while on call.
	 * 
	 * @param rotationDegrees
	 *            the camera rotation in degrees.
	 * @throws MobileException
	 */
	void switchCameraToPosition(int rotationDegrees) throws MobileException;

	/**
	 * This method will be join current call with another active call.
	 * 
	 * @param callInterface
	 *            CallInterface holding the details of call to be join with.
	 * @param localVideoView
	 *            VideoView containing the render view of local view component
	 *            for video call.
	 * @param remoteVideoView
	 *            VideoView containing the render view of remote view component
	 *            for video call.
	 */
	void join(CallInterface callInterface, VideoView localVideoView,
			VideoView remoteVideoView);

	/**
	 * This method will be used to transfer current call to some other party.
	 * 
	 * @param calleeId
	 *            String representing the contact id of other party.
	 */
	void transferCall(String calleeId);

	/**
	 * Returns the caller address.
	 * 
	 * @return String
	 */
	String getCallerAddress();

	/**
	 * Returns the callee address.
	 * 
	 * @return String
	 */
	String getCalleeAddress();

	/**
	 * Returns the call id.
	 * 
	 * @return String
	 */
	String getCallId();

	/**
	 * Valid for only video calls.
	 * 
	 * @param videoView
	 *            VideoView for the local video
	 */
	void setLocalVideoView(VideoView videoView);

	/**
	 * Valid for only video calls.
	 * 
	 * @param videoView
	 *            VideoView for the remote video
	 */
	void setRemoteVideoView(VideoView videoView);

	/**
	 * Returns the current call state.
	 * 
	 * @return CallState
	 */
	CallState getCallState();

	/**
	 * Returns the current media state.
	 * 
	 * @return MediaState
	 */
	MediaState getMediaState();

	/**
	 * Return whether the call is mute or not.
	 * 
	 * @return boolean
	 */
	boolean isMute();

	/**
	 * Returns true if voice is enabled.
	 * 
	 * @return boolean
	 */
	boolean isVoiceEnabled();

	/**
	 * Enables or disables the voice.
	 * 
	 * @param enable
	 *            boolean
	 */
	void setVoiceEnabled(boolean enable);

	/**
	 * returns true if video is enabled for the call.
	 * 
	 * @return boolean
	 */
	boolean isVideoEnabled();

	/**
	 * Enables or disables the video during the call.
	 * 
	 * @param enable
	 *            boolean
	 */
	void setVideoEnabled(boolean enable);

	/**
	 * Switches the audio route.
	 * 
	 * @param type
	 *            AudioOutRoute
	 */
	void switchAudioRoute(Constants.AudioOutRoute type);

	/**
	 * Returns whether the call can receive video or not.
	 * 
	 * @return boolean
	 */
	boolean canReceiveVideo();

	/**
	 * Returns whether the call is receiving video.
	 * 
	 * @return boolean
	 */
	boolean isReceivingVideo();

	/**
	 * Returns whether the call is sending the video.
	 * 
	 * @return boolean
	 */
	boolean isSendingVideo();

	/**
	 * Returns whether the call can send video.
	 * 
	 * @return boolean
	 */
	boolean canSendVideo();

	/**
	 * Sets the caller name.
	 * 
	 * @param name
	 *            String
	 */
	void setCallerName(String name);

	/**
	 * Sends DTMF code over call.
	 * 
	 * @param dtmf
	 *            the DTMF character to send
	 * @return Whether operation was successful
	 */
	boolean sendDTMF(char dtmf);

}
