/*
 * Holds the shared per-call state as protected fields that concrete call classes extend while
 * implementing IKandyCall. Getters and setters read and write the fields directly, with no checks,
 * copies or derived values. The activity record is stored as the concrete CallActivityRecordData
 * but handed out as the CallActivityRecord interface from the call.types package. Start time, end
 * time, duration and its display string are independent values, so whoever sets one must keep the
 * others consistent.
 */
package com.ixroto.kandy.call.model;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.call.types.CallActivityRecord;
import com.ixroto.kandy.call.contract.CallAnswerMode;
import com.ixroto.kandy.call.contract.CallParty;
import com.ixroto.kandy.calls.api.CallRoute;

import java.util.Date;
import java.util.List;

public abstract class AbstractKandyCall implements IKandyCall {

    protected String callId;

    protected KandyCallState callState;

    /**
     * Route of the call, typed as CallRoute rather than the CallType enum despite the field name.
     */
    protected CallRoute callType;

    protected KandyRecord callee;

    protected Date startTime;

    protected Date endTime;

    /**
     * Raw duration as a long; this class fixes no unit and does not compute it from startTime and
     * endTime.
     */
    protected long duration;

    /**
     * Display form of the duration, stored separately and never derived from duration.
     */
    protected String durationString;

    /**
     * Participants as CallPartyBase objects, each wrapping one KandyRecord.
     */
    protected List<CallPartyBase> parties;

    protected CallParty callParty;

    protected List<KandyRecord> records;

    protected String via;

    protected boolean incomingCall;

    /**
     * Whether video was on at setup, kept apart from videoCall, which setVideoCall can change
     * later.
     */
    protected boolean startedWithVideo;

    protected boolean audioOnlyCall;

    protected boolean missed;

    protected boolean forwarded;

    protected boolean transferred;

    protected boolean videoCall;

    /**
     * Null until setTerminationReason is called.
     */
    protected KandyCallTerminationReason terminationReason;

    /**
     * One of the CallAnswerMode values; null until a subclass assigns it.
     */
    protected CallAnswerMode answerMode;

    protected KandyView localVideoView;

    protected KandyView remoteVideoView;

    /**
     * Typed concretely so only CallActivityRecordData can be stored, while the getter exposes just
     * the interface.
     */
    protected CallActivityRecordData callActivityRecord;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public KandyCallState getCallState() {
        return callState;
    }

    public void setCallState(KandyCallState callState) {
        this.callState = callState;
    }

    public CallRoute getCallType() {
        return callType;
    }

    public void setCallType(CallRoute callType) {
        this.callType = callType;
    }

    public KandyRecord getCallee() {
        return callee;
    }

    public void setCallee(KandyRecord callee) {
        this.callee = callee;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Does not touch durationString or the time fields; callers update them together.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getDurationString() {
        return durationString;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public String getVia() {
        return via;
    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    /**
     * Reads startedWithVideo, not videoCall; a call switched to video mid-call can return false
     * here while isVideoCall returns true.
     */
    public boolean isCallStartedWithVideo() {
        return startedWithVideo;
    }

    public boolean isAudioOnlyCall() {
        return audioOnlyCall;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public KandyCallTerminationReason getTerminationReason() {
        return terminationReason;
    }

    public void setTerminationReason(KandyCallTerminationReason terminationReason) {
        this.terminationReason = terminationReason;
    }

    public KandyView getLocalVideoView() {
        return localVideoView;
    }

    public void setLocalVideoView(KandyView localVideoView) {
        this.localVideoView = localVideoView;
    }

    public KandyView getRemoteVideoView() {
        return remoteVideoView;
    }

    public void setRemoteVideoView(KandyView remoteVideoView) {
        this.remoteVideoView = remoteVideoView;
    }

    /**
     * Returns the stored CallActivityRecordData through the CallActivityRecord interface it
     * implements; null if none was set.
     */
    public CallActivityRecord getCallActivityRecord() {
        return callActivityRecord;
    }

    public void setCallActivityRecord(CallActivityRecordData callActivityRecord) {
        this.callActivityRecord = callActivityRecord;
    }

    /**
     * Independent of startedWithVideo and audioOnlyCall; no check keeps the three flags
     * consistent.
     */
    public boolean isVideoCall() {
        return this.videoCall;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }
}
