/*
 * Passive snapshot of a call, filled field by field by AbstractCall.createActivityRecord, with
 * toString as its only output. It does no validation and copies no objects. The records list,
 * callee record and Dates it receives are the same objects the call holds, so later changes to
 * those objects show up here.
 */
package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.call.types.CallActivityRecord;
import com.ixroto.kandy.calls.api.CallRoute;

import java.util.Date;
import java.util.List;

public class CallActivityRecordImpl implements CallActivityRecord {

    /**
     * Shared list reference. toString prints its contents under the label totalKandyRecords, not a
     * count.
     */
    private List<KandyRecord> records;
    private KandyRecord calleeRecord;
    private CallRoute callType;
    private Date startTime, endTime;
    private long duration;
    private String durationString;
    private String via;
    private boolean startedWithVideo;
    protected boolean audioOnly;
    private boolean incomingCall, missed, forwarded, transferred;
    /**
     * AbstractCall sets this to videoCall OR startedWithVideo, so it can be true while the call's
     * own videoCall flag is false.
     */
    private boolean videoCall;

    /**
     * A fresh instance has every reference null and every flag false until the setters run.
     */
    public CallActivityRecordImpl() {
    }

    public void setRecords(List<KandyRecord> records) {
        this.records = records;
    }

    public void setCalleeRecord(KandyRecord calleeRecord) {
        this.calleeRecord = calleeRecord;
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

    public void setAudioOnly(boolean isAudioOnly) {
        this.audioOnly = isAudioOnly;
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

    public void setVideoCall(boolean videoCall) { this.videoCall = videoCall; }

    @Override
    public String toString() {
        // String concatenation turns null fields into the text "null" instead of throwing, so this
        // is usable on a partly filled record.
        return "KandyCallActivityRecord [totalKandyRecords=" + records
                + ", calleeRecord=" + calleeRecord + ", type="
                + callType + ", startTime=" + startTime
                + ", endTime=" + endTime + ", duration=" + duration
                + ", durationString=" + durationString + ", via=" + via
                + ", isStartedWithVideo="
                + startedWithVideo + ", isAudioOnlyCall=" + audioOnly
                + ", isIncomingCall=" + incomingCall + ", isMissed="
                + missed + ", isForwarded=" + forwarded
                + ", isTransferred=" + transferred + ", isVideoCall=" + videoCall
                + "]";
    }
}
