package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.call.types.CallActivityRecord;
import com.ixroto.kandy.call.types.CallType;
import com.ixroto.mobile.api.services.call.CallInterface;

import java.util.Date;

/**
 * This Interface presents a call, the role in the call and the service used to
 * perform action with it.
 * 
 */
public interface IKandyCall {
	/**
	 * This method will hangup current Call.
	 * 
	 * @param callResponseListener
     *            notifying on a success/failure of the operation.
	 */
	public void hangup(KandyCallResponseListener callResponseListener);
	/**
	 * This method will perform blind call transfer to the given
	 * destination
	 * 
	 * @param destination
	 *            to which the call will be transferred
	 * @param callResponseListener
	 *            notifying on a success/failure of the operation.
	 */
	public void transfer(String destination, KandyCallResponseListener callResponseListener);
	/**
	 * This method used on established call. It will pause/hold the call for
	 * both ends: local and remote, i.e. both ends won't be able to hear each
	 * other. If the call is already in paused/hold state, nothing will happen.
	 * 
	 * 
	 * @param callResponseListener
	 *            notifying on a success/failure of the operation.
	 */
	public void hold(KandyCallResponseListener callResponseListener);
	/**
	 * This method used on established call in pause/hold state. It will resume
	 * the call both for local and remote ends. If the call is already in
	 * resume state, nothing will happen.
	 * 
	 * 
	 * @param callResponseListener
	 *            notifying on a success/failure of the operation.
	 */
	public void unhold(KandyCallResponseListener callResponseListener);
	/**
	 * This method used on established call. It will start the video streaming from
	 * the local device to the remote device. It will negotiate a new video stream 
	 * between the user and the other call participant
	 * 
	 * @param callResponseListener
	 *            notifying on a success/failure of the operation.
	 */
	public void startVideoSharing(KandyCallResponseListener callResponseListener);
	/**
	 * This method used on established call. It will stop the video streaming from the 
	 * local device to the remote device. It will negotiate a new video stream 
	 * between the user and the other call participant
	 * 
	 * @param callResponseListener
	 *            notifying on a success/failure of the operation.
	 */
	public void stopVideoSharing(KandyCallResponseListener callResponseListener);
	/**
	 * This method used on established call. It will mute the local device. The other end or 
	 * multi-Party will still hear you.
	 * 
	 * @param callResponseListener
	 *            notifying on a success/failure of the operation.
	 */
	public void mute(KandyCallResponseListener callResponseListener);
	/**
	 * This method used on established call. It will unmute the local device. only
	 * if the user previously called mute
	 * 
	 * @param callResponseListener
	 *            notifying on a success/failure of the operation.
	 */
	public void unmute(KandyCallResponseListener callResponseListener);
	/**
	 * This method will send the given tone to participants.
	 * 
	 * @param DTMF
	 *            tone to be send {@link Character}"1","2","3"...
	 */
	public void sendDTMF(char DTMF);
	
	/**
	 * This method will return the call identification.
	 * 
	 * @return {@link String} call id.
	 */
	public String getCallId();
	/**
	 * This method will return the call state {@link KandyCallState}..
	 * 
	 * @return {@link KandyCallState} call state.
	 */
	public KandyCallState getCallState();
	
	
	/**
	 * This method will return whether the call is video call or audio only call. 
	 * Returns the start video info even if after the call-state changes to another state
	 * 
	 * @return {@link CallType} whether the call is audio/video
	 */
	public CallType getCallType();
	
	/**
	 * This method will return {@link KandyRecord} on the other side. 
	 * If the call is remote, this is the caller user.
	 * If the call is outgoing, this is the called user.
	 * 
	 * @return KandyRecord of the other side.
	 */
	public KandyRecord getCallee();
	/**
	 * This method will return the time the call was started.
	 * If the call is Accepted, it is the time the user accepted the call.
	 * 
	 * @return{@link java.util.Date} start time.
	 */
	public Date getStartTime();

    /**
     * This method will return the time the call ended.
     *
     * @return {@link java.util.Date} end time.
     */

	public Date getEndTime();
	/**
	 * This method will return the duration of the call in units of milliseconds.
	 * 
	 * @return duration of the call in milliseconds.
	 */
	public long getDuration();
	
	/**
	 * This method will return the duration of the call in String format
	 *
	 * @return call duration as string
	 */
	public String getDurationString();

	/**
	 * This method will return a string which contains call information
     *
	 * @return {@link String} the call information
	 */
	String getVia();

	/**
	 * This method will return flag is receiving video
	 *
	 * @return {@link boolean} the receiving video state
	 */
	public boolean isReceivingVideo();
	/**
	 * This method will return flag is sending video
	 *
	 * @return {@link boolean} the sending video state
	 */
	public boolean isSendingVideo();
	/**
	 * This method will return flag is able to receive video
	 *
	 * @return {@link boolean} the receiving video ability state
	 */
	public boolean canReceiveVideo();
	/**
	 * This method will return flag if this call is incoming call
	 *
	 * @return {@link boolean} the call is incoming state
	 */
	public boolean isIncomingCall();
	/**
	 * This method will return flag is this call started with video
	 *
	 * @return {@link boolean} the call is video state
	 */
	public boolean isCallStartedWithVideo();
	/**
	 * This method will return true if only audio stream exists
	 * @return {@link boolean} true if call contains only audio stream
	 */
	public boolean isAudioOnlyCall();
	/**
	 * This method will return true if the call has video stream
	 * @return {@link boolean} true if call contains video stream
	 */
	public boolean isVideoCall();

	/**
	 * This method will return true if local side hold the call
	 * @return {@link boolean} true if local user held the call
	 */
	public boolean isOnHold();

	/**
	 * This method will return true if remote side held the call
	 * @return {@link boolean} true if remote user held the call
	 */
	public boolean isOtherParticipantOnHold();

	/**
	 * This method will return termination reason
	 *
	 * @return {@link KandyCallTerminationReason} the termination reason
	 */
	KandyCallTerminationReason getTerminationReason();

	/**
	 * This method will return mute state of the call
	 * @return {@link boolean} true if call is muted
	 */
	public boolean isMute();

	/**
	 * Sets this call's local video view
	 *
	 * @param localVideoView - incoming parameter {@link KandyView}
	 */
	public void setLocalVideoView(KandyView localVideoView);
	/**
	 * Get this call's local video view
	 *
	 * @return {@link KandyView} local video view
	 */
	public KandyView getLocalVideoView();
	/**
	 * Set this call's remote video view
	 *
	 * @param remoteVideoView - incoming parameter {@link KandyView}
	 */
	public void setRemoteVideoView(KandyView remoteVideoView);
	/**
	 * Get this call's remote video view
	 *
	 * @return {@link KandyView} remote video view
	 */
	public KandyView getRemoteVideoView();

	/**
	 * Get this call's Camera used for video
	 * @return {@link KandyCameraInfo}
	 */
	public KandyCameraInfo getCameraForVideo();

	/**
	 * This method will switch the camera of video to the new mode if video started
	 * @param imageSource - incoming parameter {@link CallInterface.ImageSource}
	 */
	public void switchCamera(CallInterface.ImageSource imageSource);
    /**
     * This method will switch the camera of video to the new mode if video started
     * @param cameraMode - incoming parameter {@link KandyCameraInfo}
     */
	public void switchCamera(KandyCameraInfo cameraMode);
    /**
     * This method will return the {@link CallActivityRecord} of this call
     */
	public CallActivityRecord getCallActivityRecord();

    /**
     * This method ask for current RTP statistics
     * @param listener {@link KandyCallRTPStatisticsListener}
     */
	public void getRTPStatistics(KandyCallRTPStatisticsListener listener);
}
