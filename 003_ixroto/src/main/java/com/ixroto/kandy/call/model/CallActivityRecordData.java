/*
 * Carries a snapshot of a call's details: records, callee, route, timing and flags, filled one
 * field at a time through setters and read back here only through toString. It implements
 * CallActivityRecord so AbstractKandyCall can expose it through that interface. No setter
 * validates or derives values; duration, durationString and the two times are independent, and the
 * list is kept as passed.
 */
package com.ixroto.kandy.call.model;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.call.types.CallActivityRecord;
import com.ixroto.kandy.calls.api.CallRoute;

import java.util.Date;
import java.util.List;

public class CallActivityRecordData implements CallActivityRecord {

    private List<KandyRecord> records;

    private KandyRecord callee;

    private CallRoute callType;

    private Date startTime;

    private Date endTime;

    private long duration;

    private String durationString;

    private String via;

    private boolean startedWithVideo;

    /**
     * Unlike the other fields this one is protected, so subclasses and classes in the same package
     * can read it directly.
     */
    protected boolean audioOnlyCall;

    private boolean incomingCall;

    private boolean missed;

    private boolean forwarded;

    private boolean transferred;

    private boolean videoCall;

    /**
     * Leaves every field at its default: null references, zero duration and false flags until
     * setters fill them.
     */
    public CallActivityRecordData() {
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show up in this record.
     */
    public void setRecords(List<KandyRecord> records) {
        this.records = records;
    }

    public void setCallee(KandyRecord callee) {
        this.callee = callee;
    }

    public void setCallType(CallRoute callType) {
        this.callType = callType;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public void setStartedWithVideo(boolean startedWithVideo) {
        this.startedWithVideo = startedWithVideo;
    }

    public void setAudioOnlyCall(boolean audioOnlyCall) {
        this.audioOnlyCall = audioOnlyCall;
    }

    public void setIncomingCall(boolean incomingCall) {
        this.incomingCall = incomingCall;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    /**
     * Prints every field on one line; unset references print as "null", and the totalKandyRecords
     * label prints the whole list through its own toString, not a count.
     */
    @Override
    public String toString() {
        return "KandyCallActivityRecord [totalKandyRecords=" + records + ", calleeRecord=" + callee + ", type="
                + callType + ", startTime=" + startTime + ", endTime=" + endTime + ", duration=" + duration
                + ", durationString=" + durationString + ", via=" + via + ", isStartedWithVideo=" + startedWithVideo
                + ", isAudioOnlyCall=" + audioOnlyCall + ", isIncomingCall=" + incomingCall + ", isMissed=" + missed
                + ", isForwarded=" + forwarded + ", isTransferred=" + transferred + ", isVideoCall=" + videoCall + "]";
    }

}
