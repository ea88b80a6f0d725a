package com.ixroto.kandy.api.services.calls;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.call.types.CallActivityRecord;
import com.ixroto.kandy.calls.api.CallRoute;

import java.util.Date;

/**
 * A single call, outgoing or incoming. The control methods (hangup, hold, mute, video sharing and
 * so on) report completion through their listener rather than returning a result. The getters
 * reflect the call's current state and may change while the call runs. See IKandyIncomingCall for
 * the extra operations on incoming calls.
 */
public interface IKandyCall {

	/**
	 * Hangs up the call.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void hangup(KandyCallResponseListener listener);

	/**
	 * Transfers the call.
	 * 
	 * @param calledParty
	 *            The location to transfer the call to
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void transfer(String calledParty, KandyCallResponseListener listener);

	/**
	 * Holds the call.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void hold(KandyCallResponseListener listener);

	/**
	 * Unholds the call.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void unhold(KandyCallResponseListener listener);

	/**
	 * Starts sending video.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void startVideoSharing(KandyCallResponseListener listener);

	/**
	 * Stops sending video.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void stopVideoSharing(KandyCallResponseListener listener);

	/**
	 * Mute the call.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void mute(KandyCallResponseListener listener);

	/**
	 * Unmute the call.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void unmute(KandyCallResponseListener listener);

	/**
	 * Send dtmf char to other party
	 * 
	 * @param digit
	 *            The DTMF to send
	 */
	public void sendDTMF(char digit);

	/* -------------- Getters ----------------- */

	/**
	 * Gets the call's id
	 * 
	 * @return String id
	 */

	public String getCallId();

	/**
	 * Gets the call state
	 * 
	 * @return Call state
	 */
	public KandyCallState getCallState();

	/**
	 * Gets the call type
	 * 
	 * @return Call type as CallRoute
	 */
	public CallRoute getCallType();

	/**
	 * Gets the other party addressRecord
	 * 
	 * @return KandyRecord other party address record
	 */
	public KandyRecord getCallee();

	/**
	 * Gets the call start time
	 * 
	 * @return call start time as Date
	 */
	public Date getStartTime();

	/**
	 * Gets the call end time
	 * 
	 * @return call end time as Date
	 */
	public Date getEndTime();

	/**
	 * Gets the duration time of a call (not in string).
	 * 
	 * @return duration as long
	 */
	public long getDuration();
	
	/**
	 * Gets the duration time of a call as string.
	 * 
	 * @return duration string
	 */
	public String getDurationString();

	/**
	 * Gets the information on how the call was started
	 * 
	 * @return How the call was made as string
	 */
	public String getVia();

	/**
	 * Returns true if called party send a video
	 * 
	 * @return true if the call is receiving video
	 */
	public boolean isReceivingVideo();

	/**
	 * Returns true if I send a video
	 * 
	 * @return true if the call is sending video
	 */
	public boolean isSendingVideo();

	/**
	 * Gets if the call can receive video
	 * 
	 * @return true if the call can receive a video
	 */
	public boolean canReceiveVideo();

	/**
	 * Returns true if it is an incoming call
	 * 
	 * @return true if it is incoming call
	 */
	public boolean isIncomingCall();

	/**
	 * Returns true if the call is started with video
	 * 
	 * @return true if the call is started with video
	 */
	public boolean isCallStartedWithVideo();

	/**
	 * Returns true if the call is audio only and false if not
	 * 
	 * @return true if the call is audio only
	 */
	public boolean isAudioOnlyCall();

	/**
	 * Returns true if the call is a video call and false if not
	 * 
	 * @return true if the call is video call
	 */
	public boolean isVideoCall();

	/**
	 * Returns true if I hold the call, false otherwise
	 * 
	 * @return true if I hold the call. False otherwise
	 */
	public boolean isOnHold();

	/**
	 * Whether or not second party hold the call
	 * 
	 * @return true if he hold the call. False otherwise
	 */
	public boolean isOtherParticipantOnHold();

	/**
	 * Get the call termination reason.<br>
	 * For more information see {@link KandyCallTerminationReason}
	 * 
	 * @return The Call termination reason object
	 */
	public KandyCallTerminationReason getTerminationReason();

	/**
	 * Whether or not this call is on mute mode for me.
	 * 
	 * @return true if the call is on mute
	 */
	public boolean isMute();

	/* ----------- Video View Getter & Setters ---------- */

	/**
	 * Sets the local video view on the call.
	 * 
	 * @param localVideoView
	 *            to display local video on
	 */
	public void setLocalVideoView(KandyView localVideoView);

	/**
	 * Gets local video view
	 * 
	 * @return The local video view
	 */
	public KandyView getLocalVideoView();

	/**
	 * Sets the remote video view on the call.
	 * 
	 * @param remoteVideoView
	 *            to display remote video on
	 */
	public void setRemoteVideoView(KandyView remoteVideoView);

	/**
	 * Gets the remote video view
	 * 
	 * @return The remote video view
	 */
	public KandyView getRemoteVideoView();

	/**
	 * Gets the current camera that is published for video by the local user
	 * 
	 * @return the current directed camera
	 */
	public KandyCameraInfo getCameraForVideo();

	/**
	 * Switch local video camera.
	 * 
	 * @param cameraId
	 *            The ID for the camera to switch to
	 * @param videoSize
	 *            The new video size for the call
	 * @param listener
	 *            The user implemented callback for completion handling.
	 */
	public void switchCamera(KandyCameraInfo cameraId, Camera.Size videoSize, KandyResponseListener listener);

	/**
	 * Switch local video camera.
	 * 
	 * @param data
	 *            The intent received on Activity Result
	 * @param listener
	 *            The user implemented callback for completion handling
	 */
	public void switchCamera(Intent data, KandyResponseListener listener);

	/**
	 * Change the device's video resolution.
	 * 
	 * @param width
	 *            The width of the video
	 * @param height
	 *            The height of the video
	 */
	public void changeVideoResolution(int width, int height);

	/**
	 * Returns The call Activity Record.
	 *
	 * @return the ActivityRecord
	 */
	public CallActivityRecord getCallActivityRecord();

	/**
	 * Gets the call RTP statistics for Audio and Video calls.
	 * 
	 * @param listener
	 *            The user implemented callback for completion handling
	 *            (statistics received)
	 */
	public void getRTPStatistics(KandyCallRTPStatisticsListener listener);

	/**
	 * Returns true if the call is a missed call.
	 * 
	 * @return the boolean
	 */
	boolean isMissedCall();

	/**
	 * Synchronous counterpart to getRTPStatistics, which delivers the same statistics type through
	 * a listener instead.
	 */
	public IKandyCallStatistics getQualityCallStatistics();

	/**
	 * Compares the call's remote party with the given id.
	 */
	boolean hasSameRemoteRecord(String id);
}
