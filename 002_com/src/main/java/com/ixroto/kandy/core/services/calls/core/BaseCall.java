/*
 * Abstract base for a call's state: who is called, route, timing, video flags, participants and
 * the final activity summary. A subclass calls initCall first: it sets callee and originalCallee
 * to the same record, builds the local participant from the configured username, puts one
 * participant for the callee in a new list, and sets the state to INITIAL. setTypeByCallee then
 * picks the route and, for an inbound route, replaces callee with a normalized record.
 * createActivityRecord copies the current fields into a CallActivityRecord, which
 * getCallActivityRecord returns from then on.
 */
package com.ixroto.kandy.core.services.calls.core;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.calls.api.CallRoute;
import com.ixroto.kandy.call.types.Participant;
import com.ixroto.kandy.call.spidr.CallRecord;
import com.ixroto.mobile.api.utilities.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Being abstract, it need not define every method of the three call interfaces it implements;
 * concrete subclasses supply the rest, including the isMissedCall used by createActivityRecord.
 */
public abstract class BaseCall implements IKandyCall, IKandyIncomingCall, IKandyOutgoingCall {

    private String callId;
    protected KandyCallState callState;

    protected KandyRecord caller;
    protected KandyRecord callee;
    /**
     * Holds the record passed to initCall and is never changed by setTypeByCallee, so it still
     * holds the unnormalized contact after callee has been replaced.
     */
    protected KandyRecord originalCallee;
    protected Date startTime;
    protected Date endTime;
    protected long duration;
    protected String durationString;
    protected String via;

    protected CallRoute callType;
    protected boolean incomingCall;
    protected boolean videoCall;
    protected boolean startedWithVideo;
    protected boolean audioOnlyCall;

    protected boolean transferred;
    protected boolean forwarded;
    protected KandyCallTerminationReason terminationReason;

    protected Participant localParticipant;

    /**
     * initCall creates this list with exactly one entry, a CallRecord for the callee; any earlier
     * list is dropped.
     */
    protected List<CallParticipant> participants;
    protected int attemptCount;


    /**
     * Passed to the activity record by reference, not copied, so later changes to this list also
     * show in the activity record.
     */
    protected List<KandyRecord> records;
    protected KandyRecord lastRecord;

    protected KandyView localVideoView;
    protected KandyView remoteVideoView;

    /**
     * Stays null until createActivityRecord runs.
     */
    protected CallActivityRecord activityRecord;

    @Override
    public String getCallId() {
        return callId;
    }

    public final void setCallId(String callId) {
        this.callId = callId;
    }

    @Override
    public KandyCallState getCallState() {
        return callState;
    }

    public final void setCallState(KandyCallState callState) {
        this.callState = callState;
    }

    @Override
    public CallRoute getCallType() {
        return callType;
    }

    public final void setCallType(CallRoute callType) {
        this.callType = callType;
    }

    @Override
    public KandyRecord getCallee() {
        return callee;
    }

    public final KandyRecord getOriginalCallee() {
        return originalCallee;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    public final void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    public final void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String getDurationString() {
        return durationString;
    }

    public final void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    @Override
    public String getVia() {
        return via;
    }

    @Override
    public boolean isIncomingCall() {
        return incomingCall;
    }

    @Override
    public boolean isCallStartedWithVideo() {
        return startedWithVideo;
    }

    @Override
    public boolean isAudioOnlyCall() {
        return audioOnlyCall;
    }

    @Override
    public KandyCallTerminationReason getTerminationReason() {
        return terminationReason;
    }

    public final void setTerminationReason(KandyCallTerminationReason terminationReason) {
        this.terminationReason = terminationReason;
    }

    @Override
    public KandyView getLocalVideoView() {
        return localVideoView;
    }

    @Override
    public void setLocalVideoView(KandyView kandyVideoView) {
        this.localVideoView = kandyVideoView;
    }

    @Override
    public KandyView getRemoteVideoView() {
        return remoteVideoView;
    }

    @Override
    public void setRemoteVideoView(KandyView remoteVideoView) {
        this.remoteVideoView = remoteVideoView;
    }

    /**
     * Returns null before createActivityRecord has been called.
     */
    @Override
    public com.ixroto.kandy.call.types.CallActivityRecord getCallActivityRecord() {
        return activityRecord;
    }

    @Override
    public boolean isVideoCall() {
        return videoCall;
    }

    public final void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    /**
     * Helper method. Defines the call type basing on the input contact.
     *
     * @param callee    input contact. Expecting callee of the call.
     * @param isPSTNcall is call from PSTN or not.
     */
    protected final void setTypeByCallee(KandyRecord callee, boolean isPSTNcall) {
        // callee must not be null, because its URI is read on the next line.
        KandyLog.d("KandyBaseCallCore", "setTypeByCallee:  callee: " + callee +
                " isPSTNCall: " + isPSTNcall);
        // A URI counts as inbound only when it is non-empty and contains "kandyIn"; a null or
        // empty URI gives false.
        boolean isKandyIn = UriUtils.isKandyInUri(callee.getUri());
        // Either condition is enough: a PSTN call whose URI lacks "kandyIn" is also routed IN.
        boolean isVoipIn = isKandyIn || isPSTNcall;
        callType = CallRoute.VOIP;
        if (isVoipIn) {
            KandyLog.d("KandyBaseCallCore", "setTypeByCallee:  isIncomingPSTNcall");
            callType = CallRoute.IN;
            try {
                // A leading plus is removed before normalizing, so a user name "+15551234567"
                // becomes "15551234567" and is then passed to KandyRecord.normalize.
                String userName = UriUtils.stripPlusPrefix(callee.getUserName());
                this.callee = new KandyRecord(KandyRecord.normalize(userName));
            } catch (KandyIllegalArgumentException e) {
                KandyLog.e("KandyBaseCallCore",
                        "setTypeByCallee:  " + e.getLocalizedMessage(), e);
            }
        }
        else
        {
            KandyLog.d("KandyBaseCallCore", "setTypeByCallee:  isVOIPcall");
            callType = CallRoute.VOIP;
        }
    }

    /**
     * Helper method. Creates CallActivityRecord structure.
     */
    public final void createActivityRecord() {
        KandyLog.d("KandyBaseCallCore", "createActivityRecord: ");
        // Every value is copied at the moment of the call, except records, which is shared. Fields
        // changed afterwards, such as endTime or duration, are not reflected, so call this once
        // the call's final values are set.
        CallActivityRecord kandyCallActivityRecord = new CallActivityRecord();

        kandyCallActivityRecord.setRecords(this.records);
        kandyCallActivityRecord.setCalleeRecord(this.callee);
        kandyCallActivityRecord.setStartTime(this.startTime);
        kandyCallActivityRecord.setDuration(this.duration);
        kandyCallActivityRecord.setDurationString(this.durationString);
        kandyCallActivityRecord.setEndTime(this.endTime);
        // The missed flag comes from the subclass's isMissedCall and is worked out at this point,
        // not stored in a field here.
        kandyCallActivityRecord.setMissed(this.isMissedCall());
        kandyCallActivityRecord.setForwarded(this.forwarded);
        kandyCallActivityRecord.setTransferred(this.transferred);
        kandyCallActivityRecord.setIncomingCall(this.incomingCall);
        kandyCallActivityRecord.setVia(this.via);
        kandyCallActivityRecord.setCallType(this.callType);
        kandyCallActivityRecord.setStartedWithVideo(this.startedWithVideo);
        kandyCallActivityRecord.setAudioOnlyCall(this.audioOnlyCall);
        // Counts the call as video if it started with video, even if it is no longer one:
        // videoCall false and startedWithVideo true stores true.
        kandyCallActivityRecord.setVideoCall(this.videoCall || this.startedWithVideo);

        KandyLog.d("KandyBaseCallCore", "createActivityRecord: created: " +
                kandyCallActivityRecord);
        this.activityRecord = kandyCallActivityRecord;
    }

    /**
     * Helper method. Initializes basic arguments used in all call flows.
     *
     * @param callee callee of the call
     */
    protected final void initCall(KandyRecord callee) {
        KandyLog.d("KandyBaseCallCore", "init: callee: " + callee);
        // Stays null if the configured username is rejected, and in that case the local
        // participant is built around a null record.
        KandyRecord rec = null;
        try {
            rec = new KandyRecord(Configuration.getInstance().getUsername(), KandyRecordType.CONTACT);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e("KandyBaseCallCore",
                    "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        // CallRecord serves both as the local Participant and as a CallParticipant entry in the
        // participants list.
        localParticipant = new CallRecord(rec);
        this.callee = callee;
        this.originalCallee = callee;
        // The initial capacity of 1 matches the single remote party added on the next lines.
        this.participants = new ArrayList<>(1);
        CallRecord newParticipant = new CallRecord(callee);
        this.participants.add(newParticipant);
        // Runs last, so the call is in INITIAL only after all the fields above are set.
        this.callState = KandyCallState.INITIAL;
    }
}
