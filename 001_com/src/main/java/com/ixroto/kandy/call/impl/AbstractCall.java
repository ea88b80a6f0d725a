/*
 * Holds the shared state of one call and declares the generic, incoming and outgoing call
 * interfaces, so a single subclass can act in either direction. Subclasses call init first to
 * build the local and remote participants and set the state to INITIAL. They may then call
 * determineTypeByCallee to pick the route and possibly replace the callee, and they update the
 * fields as the call goes on. Once timing and outcome are final, createActivityRecord copies the
 * fields into a CallActivityRecordImpl, which getCallActivityRecord returns.
 */
package com.ixroto.kandy.call.impl;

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
import com.ixroto.kandy.call.types.AnswerMode;
import com.ixroto.kandy.call.types.CallActivityRecord;
import com.ixroto.kandy.calls.api.CallRoute;
import com.ixroto.kandy.call.types.Participant;
import com.ixroto.kandy.call.spidr.CallRecordSession;
import com.ixroto.mobile.api.utilities.Configuration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AbstractCall implements IKandyCall, IKandyIncomingCall, IKandyOutgoingCall {
    private static final String logTag = AbstractCall.class.getSimpleName();

    protected String callId;
    /**
     * Null until init sets it to INITIAL; after that it changes only through setCallState here.
     */
    protected KandyCallState callState;
    /**
     * Set by determineTypeByCallee to IN for an inbound PSTN callee and to VOIP otherwise; null
     * until that method or setCallType runs.
     */
    protected CallRoute callType;

    protected KandyRecord callee;
    protected Date startTime;
    protected Date endTime;
    /**
     * Kept apart from durationString; nothing in this class derives one from the other, so callers
     * must set both.
     */
    protected long duration;
    protected String durationString;
    protected String via;

    protected boolean incomingCall;
    protected boolean startedWithVideo;
    protected boolean audioOnly;
    protected boolean missed;
    protected boolean forwarded;
    protected boolean transferred;
    /**
     * Separate from startedWithVideo; the activity record stores the OR of the two.
     */
    protected boolean videoCall;

    protected KandyCallTerminationReason terminationReason;

    protected AnswerMode answerMode;

    /**
     * After init this holds only the remote side; the local side lives in localParticipant.
     */
    protected List<AbstractParticipant> participants;
    protected Participant localParticipant;
    /**
     * No code in this class fills this list; createActivityRecord passes the same list reference
     * to the record.
     */
    protected List<KandyRecord> records;

    protected KandyView localVideoView;
    protected KandyView remoteVideoView;

    // Accounting
    protected CallActivityRecordImpl activityRecord;
    protected KandyRecord ownRecord;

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

    public boolean isCallStartedWithVideo() {
        return startedWithVideo;
    }

    public boolean isAudioOnlyCall() {
        return audioOnly;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public KandyCallTerminationReason getTerminationReason() {
        return terminationReason;
    }

    public void setTerminationReason(KandyCallTerminationReason reason) {
        this.terminationReason = reason;
    }

    public KandyView getLocalVideoView() {
        return localVideoView;
    }

    public void setLocalVideoView(KandyView localView) {
        this.localVideoView = localView;
    }

    public KandyView getRemoteVideoView() {
        return remoteVideoView;
    }

    public void setRemoteVideoView(KandyView remoteVideoView) {
        this.remoteVideoView = remoteVideoView;
    }

    /**
     * Returns null until createActivityRecord has run; the returned snapshot keeps its copied
     * flags and duration even if this call's fields change later.
     */
    public CallActivityRecord getCallActivityRecord() {
        return activityRecord;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    protected void determineTypeByCallee(KandyRecord callee, boolean isPSTNcall) {
        KandyLog.d(logTag, "setTypeByCallee:  callee: " + callee + " isPSTNCall: " + isPSTNcall);
        // Either a URI containing "kandyIn" or the caller's flag marks the call as inbound PSTN. A
        // null callee or a null URI throws NullPointerException here.
        boolean isIncomingPSTNCall = callee.getUri().contains("kandyIn") || isPSTNcall;
        callType = CallRoute.VOIP;
        if (isIncomingPSTNCall) {
            KandyLog.d(logTag, "setTypeByCallee:  isIncomingPSTNcall");
            callType = CallRoute.IN;
            // For inbound PSTN call UserName is kandyId
            try {
                // On the IN route the normalized user name becomes the new callee. If normalizing
                // or building the record throws, callType stays IN and the earlier callee field is
                // kept.
                String kandyId = KandyRecord.normalize(callee.getUserName());
                this.callee = new KandyRecord(kandyId);
            } catch (KandyIllegalArgumentException ex) {
                KandyLog.e(logTag, "setTypeByCallee:  " +  ex.getLocalizedMessage(), ex);
            }
        }
        else {
            // This branch leaves the callee field untouched, so it keeps whatever init or earlier
            // code stored.
            KandyLog.d(logTag, "setTypeByCallee:  isVOIPcall");
            callType = CallRoute.VOIP;
        }
    }

    /**
     * Builds a new snapshot on every call and replaces activityRecord, so call it only after
     * endTime, duration and missed are final. Flags and the long are copied, while records, callee
     * and the Dates are shared references.
     */
    public void createActivityRecord() {
        KandyLog.d(logTag, "createActivityRecord: ");
        CallActivityRecordImpl callActivityRecord = new CallActivityRecordImpl();
        callActivityRecord.setRecords(records);
        callActivityRecord.setCalleeRecord(callee);
        callActivityRecord.setStartTime(startTime);
        callActivityRecord.setDuration(duration);
        callActivityRecord.setDurationString(durationString);
        callActivityRecord.setEndTime(endTime);
        callActivityRecord.setMissed(missed);
        callActivityRecord.setForwarded(forwarded);
        callActivityRecord.setTransferred(transferred);
        callActivityRecord.setIncomingCall(incomingCall);
        callActivityRecord.setVia(via);
        callActivityRecord.setCallType(callType);
        callActivityRecord.setStartedWithVideo(startedWithVideo);
        callActivityRecord.setAudioOnly(audioOnly);

        // Example: with videoCall false and startedWithVideo true, the record still gets true.
        callActivityRecord.setVideoCall(videoCall ||  startedWithVideo);

        KandyLog.d(logTag, "createActivityRecord: created: " + callActivityRecord);
        this.activityRecord = callActivityRecord;
    }

    /**
     * Must run before the participant fields are used; it also sets the callee field directly,
     * without the IN-route rewrite that determineTypeByCallee applies.
     */
    protected void init(KandyRecord callee) {
        KandyLog.d(logTag, "init: callee: " +  callee);
        KandyRecord localRecord = null;
        try {
            // The local side is built from the configured user name as a CONTACT record. If that
            // constructor throws, the error is logged and localParticipant wraps a null record.
            localRecord = new KandyRecord(Configuration.getInstance().getUsername(), KandyRecordType.CONTACT);
        } catch (KandyIllegalArgumentException e) {
            KandyLog.e(logTag, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
        localParticipant = new CallRecordSession(localRecord);
        this.callee = callee;

        // A new list is made on each init, so any earlier participants are dropped; it starts with
        // just the remote session.
        participants = new ArrayList<>(1);
        CallRecordSession otherParticipant = new CallRecordSession(callee);
        participants.add(otherParticipant);

        callState = KandyCallState.INITIAL;
    }
}
