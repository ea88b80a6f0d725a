package com.ixroto.kandy.core.services.calls.core;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.calls.api.CallRoute;

import java.util.Date;
import java.util.List;

/**
 * The class represents the extended information based on call activity.
 */
public final class CallActivityRecord implements com.ixroto.kandy.call.types.CallActivityRecord {

    /**
     * Holds the list instance given to setRecords, so later changes to that list show up here.
     */
    private List<KandyRecord> records;

    /**
     * Remote users contact card
     */
    private KandyRecord calleeRecord;

    /**
     * Type of the call.
     */
    private CallRoute callType;

    /**
     * Start time of the communication.
     */
    private Date startTime;

    /**
     * End time of the communication.
     */
    private Date endTime;

    /**
     * Duration of the communication.
     */
    private long duration;

    /**
     * Duration of the communication represented in string.
     */
    private String durationString;

    private String via;

    /**
     * True if started as video call. <br>
     * False otherwise.
     */
    private boolean startedWithVideo;

    /**
     * True if it was audio only call. <br>
     * False otherwise.
     */
    protected boolean audioOnlyCall;

    /**
     * Flag which is true if the call is incoming, returns false if outgoing.
     */
    private boolean incomingCall;

    /**
     * Flag which is true if the call was missed, returns false otherwise.
     */
    private boolean missed;

    /**
     * Flag which is true if the call was forwarded, returns false otherwise.
     */
    private boolean forwarded;

    /**
     * Flag which is true if the call was transfered, returns false otherwise.
     */
    private boolean transferred;

    /**
     * True if it was a video call. <br>
     * False otherwise.
     */
    private boolean videoCall;

    /**
     * Only setters and toString live here; BaseCall.createActivityRecord fills every field in a
     * single pass.
     */
    public final void setRecords(List<KandyRecord> records) {
        this.records = records;
    }

    public final void setCalleeRecord(KandyRecord calleeRecord) {
        this.calleeRecord = calleeRecord;
    }

    public final void setCallType(CallRoute callType) {
        this.callType = callType;
    }

    public final void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public final void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setDurationString(String durationString) {
        this.durationString = durationString;
    }

    public final void setVia(String via) {
        this.via = via;
    }

    public final void setStartedWithVideo(boolean startedWithVideo) {
        this.startedWithVideo = startedWithVideo;
    }

    public final void setAudioOnlyCall(boolean audioOnlyCall) {
        this.audioOnlyCall = audioOnlyCall;
    }

    public final void setIncomingCall(boolean incomingCall) {
        this.incomingCall = incomingCall;
    }

    public final void setMissed(boolean missed) {
        this.missed = missed;
    }

    public final void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public final void setTransferred(boolean transferred) {
        this.transferred = transferred;
    }

    public final void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    @Override
    public final String toString() {
        // The records list is printed in full under the label totalKandyRecords, not as a count.
        return "KandyCallActivityRecord [totalKandyRecords=" + records + ", calleeRecord=" + calleeRecord +
                ", type=" + callType + ", startTime=" + startTime + ", endTime=" + endTime + ", duration=" + duration +
                ", durationString=" + durationString + ", via=" + via + ", isStartedWithVideo=" + startedWithVideo +
                ", isAudioOnlyCall=" + audioOnlyCall + ", isIncomingCall=" + incomingCall +
                ", isMissed=" + missed + ", isForwarded=" + forwarded + ", isTransferred=" + transferred +
                ", isVideoCall=" + videoCall + "]";
    }

}
