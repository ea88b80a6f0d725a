/*
 * Wraps an active SpidrCall or a passive SpidrPassiveCall behind the incoming and outgoing call
 * interfaces and queues analytics reports about the call. Nearly every query is passed straight to
 * the wrapped call. Most actions are passed on first, and then a CALL report is built and added to
 * the engine's queue without waiting for the action's listener. Each report's JSON comes from
 * buildReportInfo, which reads the wrapped call's current id, state, route, direction and
 * termination reason, together with this wrapper's uniqueId. The wrapped call can be swapped for a
 * SpidrCall with setCall, which turns reporting on.
 */
package com.ixroto.kandy.core.services.calls.core;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.analytics.settings.KandyAccessSettings;
import com.ixroto.kandy.calls.api.CallRoute;
import com.ixroto.kandy.call.spidr.SpidrCall;
import com.ixroto.kandy.core.services.SpidrPassiveCall;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.Report;
import com.ixroto.kandy.util.analytics.ReportType;

import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incoming-only and outgoing-only methods cast the wrapped call to the matching interface, so they
 * work only when the wrapped call implements it.
 */
public final class CallWrapper implements IKandyIncomingCall, IKandyOutgoingCall {

    /**
     * A passive call is wrapped with reportEnabled false, which only stops establish from
     * reporting; the other actions still report. reportAgain keeps its default of false.
     */
    public CallWrapper(SpidrPassiveCall call) {
        this.wrappedCall = call;
        reportEnabled = false;
    }

    /**
     * An active call turns reporting on, so establish also reports.
     */
    public CallWrapper(SpidrCall call) {
        this.wrappedCall = call;
        reportAgain = false;
        reportEnabled = true;
    }

    /**
     * Field initializers run before either constructor body, so the access session is read from
     * KandyCore each time a wrapper is created and must already be available then.
     */
    private KandyAccessSettings callSettings = KandyCore.getInstance().getModules().getAccessModule().getSession();
    private IKandyCall wrappedCall;
    /**
     * A new random UUID for each wrapper, sent as uniqueId in every report; setUniqueId can
     * replace it.
     */
    private String uniqueId = UUID.randomUUID().toString();
    /**
     * Set to false by the SpidrCall constructor and by setCall; in buildReportInfo it only decides
     * whether spidrCallId is written a second time.
     */
    private boolean reportAgain;
    private boolean reportEnabled;

    public final IKandyCall getCall() {
        return wrappedCall;
    }

    /**
     * Replaces whatever call was wrapped, passive or active, and turns reporting on. call must not
     * be null, because its callee is read for the log first.
     */
    public final void setCall(SpidrCall call) {
        KandyLog.d("KandyCall",
                "setCall:  " + call.getCallee());
        this.wrappedCall = call;
        this.reportEnabled = true;
        this.reportAgain = false;
    }

    @Override
    public final void hangup(KandyCallResponseListener listener) {
        this.wrappedCall.hangup(listener);
        // The report is added right after hangup returns, not when the listener reports the
        // outcome, so a hangup that later fails is still reported.
        reportEvent(ClientAction.HANGUP_CALL);
    }

    @Override
    public final void transfer(String uri, KandyCallResponseListener listener) {
        this.wrappedCall.transfer(uri, listener);
        reportEvent(ClientAction.TRANSFER_CALL);
    }

    @Override
    public final void hold(KandyCallResponseListener listener) {
        this.wrappedCall.hold(listener);
        reportEvent(ClientAction.HOLD_CALL);
    }

    @Override
    public final void unhold(KandyCallResponseListener listener) {
        this.wrappedCall.unhold(listener);
        reportEvent(ClientAction.UNHOLD_CALL);
    }

    @Override
    public final void startVideoSharing(KandyCallResponseListener listener) {
        this.wrappedCall.startVideoSharing(listener);
        reportEvent(ClientAction.START_VIDEO);
    }

    @Override
    public final void stopVideoSharing(KandyCallResponseListener listener) {
        this.wrappedCall.stopVideoSharing(listener);
        reportEvent(ClientAction.STOP_VIDEO);
    }

    @Override
    public final void mute(KandyCallResponseListener listener) {
        this.wrappedCall.mute(listener);
        reportEvent(ClientAction.MUTE);
    }

    @Override
    public final void unmute(KandyCallResponseListener listener) {
        this.wrappedCall.unmute(listener);
        reportEvent(ClientAction.UNMUTE);
    }

    @Override
    public final void sendDTMF(char dtmf) {
        this.wrappedCall.sendDTMF(dtmf);
        // Built after the tone has been passed on, so the state in the report is the state the
        // call has at that moment.
        JSONObject reportData = buildReportInfo();
        try {
            // If the tone cannot be added, the error is only logged, and the report is still sent
            // without dtmfTone.
            reportData.put("dtmfTone", dtmf);
        } catch (JSONException e) {
            KandyLog.e("KandyCall",
                    "DTMF tone could not be added to report object: " + e.getMessage());
        }
        Report report = new Report(ReportType.CALL, ClientAction.SEND_DTMF, reportData);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }

    @Override
    public final String getCallId() {
        return this.wrappedCall.getCallId();
    }

    @Override
    public final KandyCallState getCallState() {
        return this.wrappedCall.getCallState();
    }

    @Override
    public final CallRoute getCallType() {
        return this.wrappedCall.getCallType();
    }

    @Override
    public final KandyRecord getCallee() {
        return this.wrappedCall.getCallee();
    }

    @Override
    public final Date getStartTime() {
        return this.wrappedCall.getStartTime();
    }

    @Override
    public final Date getEndTime() {
        return this.wrappedCall.getEndTime();
    }

    @Override
    public final long getDuration() {
        return this.wrappedCall.getDuration();
    }

    @Override
    public final String getDurationString() {
        return this.wrappedCall.getDurationString();
    }

    @Override
    public final String getVia() {
        return this.wrappedCall.getVia();
    }

    @Override
    public final boolean isReceivingVideo() {
        return this.wrappedCall.isReceivingVideo();
    }

    @Override
    public final boolean isSendingVideo() {
        return this.wrappedCall.isSendingVideo();
    }

    @Override
    public final boolean canReceiveVideo() {
        return this.wrappedCall.canReceiveVideo();
    }

    @Override
    public final boolean isIncomingCall() {
        return this.wrappedCall.isIncomingCall();
    }

    @Override
    public final boolean isCallStartedWithVideo() {
        return this.wrappedCall.isCallStartedWithVideo();
    }

    @Override
    public final boolean isAudioOnlyCall() {
        return this.wrappedCall.isAudioOnlyCall();
    }

    @Override
    public final boolean isVideoCall() {
        return this.wrappedCall.isVideoCall();
    }

    @Override
    public final boolean isOnHold() {
        return this.wrappedCall.isOnHold();
    }

    @Override
    public final boolean isOtherParticipantOnHold() {
        return this.wrappedCall.isOtherParticipantOnHold();
    }

    @Override
    public final KandyCallTerminationReason getTerminationReason() {
        return this.wrappedCall.getTerminationReason();
    }

    @Override
    public final boolean isMute() {
        return this.wrappedCall.isMute();
    }

    @Override
    public final void setLocalVideoView(KandyView kandyVideoView) {
        this.wrappedCall.setLocalVideoView(kandyVideoView);
    }

    @Override
    public final KandyView getLocalVideoView() {
        return this.wrappedCall.getLocalVideoView();
    }

    @Override
    public final void setRemoteVideoView(KandyView remoteVideoView) {
        this.wrappedCall.setRemoteVideoView(remoteVideoView);
    }

    @Override
    public final KandyView getRemoteVideoView() {
        return this.wrappedCall.getRemoteVideoView();
    }

    @Override
    public final KandyCameraInfo getCameraForVideo() {
        return this.wrappedCall.getCameraForVideo();
    }

    @Override
    public final void switchCamera(KandyCameraInfo cameraInfo,
            Camera.Size size, KandyResponseListener listener) {
        this.wrappedCall.switchCamera(cameraInfo, size, listener);
    }

    @Override
    public final void switchCamera(Intent data, KandyResponseListener listener) {
        this.wrappedCall.switchCamera(data, listener);
    }

    @Override
    public final void changeVideoResolution(int width, int height) {
        this.wrappedCall.changeVideoResolution(width, height);
    }

    @Override
    public final com.ixroto.kandy.call.types.CallActivityRecord getCallActivityRecord() {
        return this.wrappedCall.getCallActivityRecord();
    }

    @Override
    public final void getRTPStatistics(KandyCallRTPStatisticsListener callRTPStatisticsListener) {
        this.wrappedCall.getRTPStatistics(callRTPStatisticsListener);
    }

    /**
     * For a call routed as PSTN, the session configuration is replaced by the backup access data
     * before the call is accepted. The accept report is then added whatever the result.
     */
    @Override
    public final void accept(boolean requestVideoCall, KandyCallResponseListener onAcceptResponseListener) {
        if (getCallType() == CallRoute.PSTN) {
            callSettings.setConfiguration(callSettings.getBackupAccessData());
            KandyLog.w("KandyCall",
                    "Setting PSTN configuration for incoming PSTN call");
        }
        ((IKandyIncomingCall) this.wrappedCall).accept(requestVideoCall, onAcceptResponseListener);
        reportEvent(ClientAction.ACCEPT_CALL);
    }

    @Override
    public final void ignore(KandyCallResponseListener onIgnoreListener) {
        ((IKandyIncomingCall) wrappedCall).ignore(onIgnoreListener);
        // Reported as IGNORE_CALL right after the wrapped ignore returns, just like reject.
        reportEvent(ClientAction.IGNORE_CALL);
    }

    @Override
    public final void reject(KandyCallResponseListener listener) {
        ((IKandyIncomingCall) this.wrappedCall).reject(listener);
        reportEvent(ClientAction.REJECT_CALL);
    }

    @Override
    public final void sendRingingFeedback(KandyCallResponseListener onSendRingingFeedbackListener) {
        ((IKandyIncomingCall) wrappedCall).sendRingingFeedback(onSendRingingFeedbackListener);
    }

    /**
     * Passes the call on to the wrapped outgoing call, then reports only when reporting is
     * enabled, so a wrapped passive call establishes without sending a report.
     */
    @Override
    public final void establish(KandyCallResponseListener listener) {
        ((IKandyOutgoingCall) this.wrappedCall).establish(listener);


        if (reportEnabled) {
            // Audio-only is checked before started-with-video, so a call flagged both ways reports
            // ESTABLISH_AUDIO_ONLY_CALL. A call flagged neither way reports ESTABLISH_AUDIO_CALL.
            ClientAction clientAction = ClientAction.ESTABLISH_AUDIO_CALL;
            if (wrappedCall.isAudioOnlyCall()) {
                clientAction = ClientAction.ESTABLISH_AUDIO_ONLY_CALL;
            } else if (wrappedCall.isCallStartedWithVideo()) {
                clientAction = ClientAction.ESTABLISH_VIDEO_CALL;
            }
            reportEvent(clientAction);
        }
    }

    /**
     * Id of this call wrapper that is sent with the metrics reports.
     */
    public final String getUniqueId() {
        return uniqueId;
    }

    public final boolean isReportAgain() {
        return reportAgain;
    }

    public final void setReportAgain(boolean reportAgain) {
        this.reportAgain = reportAgain;
    }

    public final boolean isReportEnabled() {
        return reportEnabled;
    }

    /**
     * Lets another wrapper's id be carried over, so that reports from both wrappers share one
     * uniqueId.
     */
    public final void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public final boolean hasSameRemoteRecord(String remoteRecordToCheck) {
        return wrappedCall.hasSameRemoteRecord(remoteRecordToCheck);
    }

    /**
     * True only while a SpidrPassiveCall is wrapped; after setCall it is false.
     */
    public final boolean isPassiveCall() {
        return wrappedCall instanceof SpidrPassiveCall;
    }

    @Override
    public final boolean isMissedCall() {
        return wrappedCall.isMissedCall();
    }

    @Override
    public final IKandyCallStatistics getQualityCallStatistics() {
        return wrappedCall.getQualityCallStatistics();
    }

    /**
     * Sends the base report fields with no extra data.
     */
    public final void reportEvent(ClientAction action) {
        reportEventWithData(action, null);
    }

    public final void reportEventWithData(ClientAction action, JSONObject info) {
        JSONObject reportData = buildReportInfo();
        // Keys from info are copied over the base fields and replace any with the same name:
        // passing {"callState":"X"} overwrites the value taken from the wrapped call.
        if (info != null) {
            for (Iterator<String> iter = info.keys(); iter.hasNext(); ) {
                String key = iter.next();
                try {
                    // If one key fails to copy, its stack trace is printed and the remaining keys
                    // are still merged.
                    reportData.put(key, info.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Report report = new Report(ReportType.CALL, action, reportData);
        KandyCore.getInstance();
        KandyServices.getEngine().addReport(report);
    }

    /**
     * The statistics come back through a callback, so the report is added at some later time, or
     * never if the listener is not called.
     */
    public final void reportCallStatistics() {
        wrappedCall.getRTPStatistics(new KandyCallRTPStatisticsListener() {

            @Override
            public void onKandyCallRTPStatisticsReceived(IKandyCallStatistics kandyCallStatistics) {
                KandyLog.d("KandyCall",
                        "callStatusChanged:END_CALL onKandyCallRTPStatisticsReceived: statistics: " +
                                kandyCallStatistics);
                // buildReportInfo runs inside the callback, so the state and termination reason
                // describe the call when the statistics arrive, not when this method was called.
                JSONObject reportInfo = buildReportInfo();
                try {
                    reportInfo.put("callStatistics", kandyCallStatistics.toJson());
                    // The duration is read through the wrapper at callback time and sent next to
                    // the statistics JSON.
                    reportInfo.put("duration", CallWrapper.this.getDuration());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Report report = new Report(ReportType.CALL,
                        ClientAction.CALL_STATE_CHANGED,
                        reportInfo);
                KandyCore.getInstance();
                KandyServices.getEngine().addReport(report);
            }
        });
    }

    /**
     * Build a json object that that is to be passed with the metrics report
     */
    private JSONObject buildReportInfo() {
        // A JSONException stops any further fields from being added, but the fields already put
        // are still returned.
        JSONObject jo = new JSONObject();
        try {
            jo.put("spidrCallId", getCallId());
            jo.put("uniqueId", uniqueId);
            // Source and destination swap with direction. For an incoming call, the local user's
            // id is the destination and the callee's URI is the source; for an outgoing call it is
            // the other way round.
            jo.put("destinationUserId",
                    this.isIncomingCall() ?
                            Kandy.getSession().getKandyUser().getUserId() :
                            getCallee().getUri());
            jo.put("sourceUserId",
                    this.isIncomingCall() ?
                            getCallee().getUri() :
                            Kandy.getSession().getKandyUser().getUserId());

            jo.put("callState", getCallState().toString());
            jo.put("callType", getCallType());
            // The termination reason and status code are included only once the wrapped call has a
            // termination reason.
            if (getTerminationReason() != null) {
                jo.put("terminationReason", getTerminationReason().getReason());
                jo.put("terminationStatusCode",
                        getTerminationReason().getStatusCode());
            }
            if (!reportAgain) {
                jo.put("spidrCallId", getCallId());
            }

        } catch (JSONException e) {
            KandyLog.e("KandyCall",
                    "getReportInfo:  JSONException: " + e.toString());
            e.printStackTrace();
        }
        return jo;
    }
}
