package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.call.contract.CallActivityRecord;
import com.ixroto.kandy.call.contract.CallType;

import java.util.Date;

public interface IKandyCall {

    /**
     * Hang up the call. This method should be called during the call
     *
     * @param listener the response listener to get notified when the request is completed
     */
    void hangup(KandyCallResponseListener listener);

    /**
     * Transfer the call
     *
     * @param kandyRecord the uri which will get the transferred call
     * @param listener    the response listener to get notified when the request is completed
     */
    void transfer(String kandyRecord, KandyCallResponseListener listener);

    /**
     * Keep this call on hold
     *
     * @param listener the response listener to get notified when the request is completed
     */
    void hold(KandyCallResponseListener listener);

    /**
     * Get the call off hold
     *
     * @param listener the response listener to get notified when the request is completed
     */
    void unhold(KandyCallResponseListener listener);

    /**
     * Start video sharing in the call
     *
     * @param listener the response listener to get notified when the request is completed
     */
    void startVideoSharing(KandyCallResponseListener listener);

    /**
     * Stop video sharing in the call
     *
     * @param listener the response listener to get notified when the request is completed
     */
    void stopVideoSharing(KandyCallResponseListener listener);

    /**
     * Mute the call
     *
     * @param listener the response listener to get notified when the request is completed
     */
    void mute(KandyCallResponseListener listener);

    /**
     * Un-mute the call
     *
     * @param listener the response listener to get notified when the request is completed
     */
    void unmute(KandyCallResponseListener listener);

    /**
     * Sends a single digit DTMF signal.
     *
     * @param digits Contains the DTMF digit.
     */
    void sendDTMF(char digits);

    /**
     * Get the call ID
     *
     * @return {@link String} representing the call id
     */
    String getCallId();

    /**
     * Get the call state
     *
     * @return {@link KandyCallState} representing the call state
     */
    KandyCallState getCallState();

    /**
     * Get the call type
     *
     * @return {@link CallType} representing the call type
     */
    CallType getCallType();

    /**
     * Get the call callee
     *
     * @return {@link KandyRecord} representing the call callee
     */
    KandyRecord getCallee();

    /**
     * Get the call start time
     *
     * @return Date representing the call start time
     */
    Date getStartTime();

    /**
     * Get the call end time
     *
     * @return Date representing the call end time
     */
    Date getEndTime();

    /**
     * Get the call duration
     *
     * @return {@link Long} representing the call duration
     */
    long getDuration();

    /**
     * Get the call duration string
     *
     * @return {@link String} representing the call duration
     */
    String getDurationString();

    /**
     * Get the call via
     *
     * @return {@link String} representing the call via
     */
    String getVia();

    /**
     * Check if video call is receiving
     *
     * @return boolean true if the call is already receiving the video stream
     */
    boolean isReceivingVideo();

    /**
     * Check if video call is sending
     *
     * @return boolean true if the call is already sending the video stream
     */
    boolean isSendingVideo();

    /**
     * Returns whether this participant can receive the video.
     *
     * @return true if he can receive and false otherwise
     */
    boolean canReceiveVideo();

    /**
     * Check if the call is an incoming call or not.
     *
     * @return {@link Boolean} true if the call is an incoming call
     */
    boolean isIncomingCall();

    /**
     * Check if the call was started as a call with video
     *
     * @return {@link Boolean} true if the call was started with video
     */
    boolean isCallStartedWithVideo();

    /**
     * Check if this is an audio only call
     *
     * @return boolean if this is an audio only call
     */
    boolean isAudioOnlyCall();

    /**
     * Check if this call is on hold
     *
     * @return true if this call is on hold and false otherwise
     */
    boolean isOnHold();

    /**
     * Check if the other participant has this call on hold
     *
     * @return true if the other participant has this call on hold and false otherwise
     */
    boolean isOtherParticipantOnHold();

    /**
     * Get call termination reason
     *
     * @return KandyCallTerminationReason representing call termination reason
     */
    KandyCallTerminationReason getTerminationReason();

    /**
     * Check if the call is muted
     *
     * @return {@link Boolean} true if the call is muted
     */
    boolean isMute();

    /**
     * Set the local video view
     *
     * @param view {@link KandyView} for the local video
     */
    void setLocalVideoView(KandyView view);

    /**
     * Get the local video view
     *
     * @return {@link KandyView}
     */
    KandyView getLocalVideoView();

    /**
     * Set the remote video view
     *
     * @param view {@link KandyView} for the remote video
     */
    void setRemoteVideoView(KandyView view);

    /**
     * Get the remote video view
     *
     * @return {@link KandyView}
     */
    KandyView getRemoteVideoView();

    /**
     * Get the camera information
     *
     * @return {@link KandyCameraInfo}
     */
    KandyCameraInfo getCameraForVideo();

    /**
     * Switch the camera information
     *
     * @param cameraInfo {@link KandyCameraInfo}
     */
    void switchCamera(KandyCameraInfo cameraInfo);

    /**
     * get call activity record data
     *
     * @return {@link CallActivityRecord}
     */
    CallActivityRecord getCallActivityRecord();
}
