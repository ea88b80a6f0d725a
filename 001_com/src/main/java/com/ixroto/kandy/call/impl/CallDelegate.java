/*
 * Wraps one underlying call behind the incoming and outgoing call interfaces and forwards every
 * call operation and getter to it. Callers can keep a single handle while setCall replaces the
 * wrapped call with a new CallSession. It keeps three values of its own: whether it wraps a
 * CallSession, whether outside code has marked it established, and a remote id. None of these are
 * read or changed by the forwarded methods. setCall resets the established flag but leaves
 * remoteId as it was.
 */
package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.types.CallActivityRecord;
import com.ixroto.kandy.calls.api.CallRoute;
import com.ixroto.kandy.account.CallImpl;
import com.ixroto.kandy.call.spidr.CallSession;
import com.ixroto.mobile.api.services.call.CallInterface;

import java.util.Date;

public class CallDelegate implements IKandyIncomingCall, IKandyOutgoingCall {
    private static final String logTag = CallDelegate.class.getSimpleName();

    /**
     * Typed as IKandyCall so either constructor's argument fits; the incoming and outgoing methods
     * cast it back.
     */
    private IKandyCall call;
    /**
     * True when a CallSession is wrapped and false for a CallImpl; only the constructors and
     * setCall change it.
     */
    private boolean wrappingNewCall;
    private String remoteId;
    /**
     * Owned by outside code through setEstablished. The CallImpl constructor does not touch it, so
     * it keeps its default of false.
     */
    private boolean established;

    public CallDelegate(CallImpl call) {
        this.call = call;
        this.wrappingNewCall = false;
    }

    public CallDelegate(CallSession call) {
        this.call = call;
        this.established = false;
        this.wrappingNewCall = true;
    }

    public IKandyCall getCall() {
        return call;
    }

    /**
     * The callee is logged before the assignment, so a null argument throws before the wrapped
     * call changes. remoteId survives the swap.
     */
    public void setCall(CallSession call) {
        KandyLog.d(logTag, "setCall:  " +  call.getCallee());
        this.call = call;
        wrappingNewCall = true;
        established = false;
    }

    /* IKandyCall Implementation */
    @Override
    public void hangup(KandyCallResponseListener callback) {
        // Each IKandyCall method from here on delegates to whichever call is wrapped at the moment
        // it runs, so results follow the most recent setCall.
        call.hangup(callback);
    }

    @Override
    public void transfer(String targetUserId, KandyCallResponseListener callback) {
        call.transfer(targetUserId, callback);
    }

    @Override
    public void hold(KandyCallResponseListener callback) {
        call.hold(callback);
    }

    @Override
    public void unhold(KandyCallResponseListener callback) {
        call.unhold(callback);
    }

    @Override
    public void startVideoSharing(KandyCallResponseListener callback) {
        call.startVideoSharing(callback);
    }

    @Override
    public void stopVideoSharing(KandyCallResponseListener callback) {
        call.stopVideoSharing(callback);
    }

    @Override
    public void mute(KandyCallResponseListener callback) {
        call.mute(callback);
    }

    @Override
    public void unmute(KandyCallResponseListener callback) {
        call.unmute(callback);
    }

    @Override
    public void sendDTMF(char digit) {
        call.sendDTMF(digit);
    }

    @Override
    public String getCallId() {
        return call.getCallId();
    }

    @Override
    public KandyCallState getCallState() {
        return call.getCallState();
    }

    @Override
    public CallRoute getCallType() {
        return call.getCallType();
    }

    @Override
    public KandyRecord getCallee() {
        return call.getCallee();
    }

    @Override
    public Date getStartTime() {
        return call.getStartTime();
    }

    @Override
    public Date getEndTime() {
        return call.getEndTime();
    }

    @Override
    public long getDuration() {
        return call.getDuration();
    }

    @Override
    public String getDurationString() {
        return call.getDurationString();
    }

    @Override
    public String getVia() {
        return call.getVia();
    }

    @Override
    public boolean isReceivingVideo() {
        return call.isReceivingVideo();
    }

    @Override
    public boolean isSendingVideo() {
        return call.isSendingVideo();
    }

    @Override
    public boolean canReceiveVideo() {
        return call.canReceiveVideo();
    }

    @Override
    public boolean isIncomingCall() {
        return call.isIncomingCall();
    }

    @Override
    public boolean isCallStartedWithVideo() {
        return call.isCallStartedWithVideo();
    }

    @Override
    public boolean isAudioOnlyCall() {
        return call.isAudioOnlyCall();
    }

    @Override
    public boolean isVideoCall() {
        return call.isVideoCall();
    }

    @Override
    public boolean isOnHold() {
        return call.isOnHold();
    }

    @Override
    public boolean isOtherParticipantOnHold()  { return call.isOtherParticipantOnHold(); }

    @Override
    public KandyCallTerminationReason getTerminationReason() { return call.getTerminationReason(); }


    @Override
    public boolean isMute() {
        return call.isMute();
    }

    @Override
    public void setLocalVideoView(KandyView localVideoView) {
        call.setLocalVideoView(localVideoView);
    }

    @Override
    public KandyView getLocalVideoView() {
        return call.getLocalVideoView();
    }

    @Override
    public void setRemoteVideoView(KandyView remoteVideoView) {
        call.setRemoteVideoView(remoteVideoView);
    }

    @Override
    public KandyView getRemoteVideoView() {
        return call.getRemoteVideoView();
    }

    @Override
    public KandyCameraInfo getCameraForVideo() {
        return call.getCameraForVideo();
    }

    @Override
    public void switchCamera(KandyCameraInfo cameraId) {
        call.switchCamera(cameraId);
    }

    @Override
    public void switchCamera(CallInterface.ImageSource source) {
        call.switchCamera(source);
    }

    @Override
    public CallActivityRecord getCallActivityRecord() {
       return call.getCallActivityRecord();
    }

    @Override
    public void getRTPStatistics(KandyCallRTPStatisticsListener listener) {
        call.getRTPStatistics(listener);
    }

    /* IKandyIncomingCall implementation */
    @Override
    public void accept(boolean withVideo, KandyCallResponseListener callback) {
        ((IKandyIncomingCall)call).accept(withVideo, callback);
    }

    /**
     * accept, ignore, reject and establish cast the wrapped call to the incoming or outgoing
     * interface. They throw ClassCastException if the current call does not implement it.
     */
    @Override
    public void ignore(KandyCallResponseListener callback) {
        ((IKandyIncomingCall)call).ignore( callback);
    }

    @Override
    public void reject(KandyCallResponseListener callback) {
        ((IKandyIncomingCall)call).reject(callback);
    }
    /* IKandyOutgoingCall implementation */

    @Override
    public void establish(KandyCallResponseListener callback) {
        ((IKandyOutgoingCall)call).establish( callback);
    }

    /**
     * remoteId is only stored here for outside code: setRemoteId writes it and this getter reads
     * it.
     */
    public String getRemoteId() {
        return remoteId;
    }

    public boolean isEstablished() {
        return established;
    }

    public void setEstablished(boolean established) {
        this.established = established;
    }

    public boolean isWrappingNewCall() {
        return wrappingNewCall;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }
}
