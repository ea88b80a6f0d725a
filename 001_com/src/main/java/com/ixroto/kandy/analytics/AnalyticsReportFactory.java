package com.ixroto.kandy.analytics;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.eventhandling.PushType;
import com.ixroto.kandy.call.impl.CallDelegate;

/**
 * Factory to create new {@link AnalyticsReport}s
 */
public class AnalyticsReportFactory {

    private static final String logTag = AnalyticsReportFactory.class.getSimpleName();

    /**
     * Create new {@link AnalyticsReport} of type call, with a given {@link com.ixroto.kandy.analytics.AnalyticsReport.ClientAction}.
     *
     * @param call        - call data that the report should contain. Cant be <b>NULL</b>
     * @param clientAction - client action to describe the event
     * @return a new {@link AnalyticsReport}
     */
    public static AnalyticsReport createCallReport(CallDelegate call, AnalyticsReport.ClientAction clientAction) {
        // call must be non-null, and so must its callee and call state, because they are
        // dereferenced unconditionally.
        KandyLog.d(logTag, "createReport: " + " call: " + call.getCallType() + " clientAction: " + clientAction);
        String callId = "";
        String destinationId = "";
        String sourceId = "";

        AnalyticsReport.ReportType reportType = AnalyticsReport.ReportType.CALL;
        // For an incoming call, the source is the callee record's URI and the destination is the
        // local user. For an outgoing call the two are swapped.
        if (call.isIncomingCall()) {
            sourceId = call.getCallee().getUri();
            destinationId = Kandy.getSession().getKandyUser().getUserId();
        } else {
            sourceId = Kandy.getSession().getKandyUser().getUserId();
            destinationId = call.getCallee().getUri();
        }
        callId = call.getRemoteId();
        KandyCallTerminationReason reason = call.getTerminationReason();
        // The remote id becomes the report's unique id.
        AnalyticsReport report = new AnalyticsReport(reportType, clientAction, Kandy.getSession().getKandyUser().getUserId(), callId);
        report.setDestinationUserId(destinationId);
        report.setSourceUserId(sourceId);
        report.setTerminationReason(reason);
        report.setCallState(call.getCallState().name());
        // The SDK call id is attached only while the call is not established.
        if (!call.isEstablished()) {
            report.setSpidrCallId(call.getCallId());
        }
        // Logging calls toJson, which fills an empty user or device id from the session before the
        // report is returned.
        KandyLog.d(logTag, "createReport: " + " report: " + report.toJson());
        return report;
    }

    /**
     * Create new {@link AnalyticsReport} of a given {@link com.ixroto.kandy.analytics.AnalyticsReport.ReportType} and {@link com.ixroto.kandy.analytics.AnalyticsReport.ClientAction}
     * from a given event.
     *
     * @param kandyEvent         the incoming call event the report describes. Can be <b>NULL</b>
     * @param reportType         the type of the report
     * @param clientAction       the actual action that the report represents
     * @return newly created {@link AnalyticsReport}
     */
    public static AnalyticsReport createEventReport(IKandyEvent kandyEvent, AnalyticsReport.ReportType reportType, AnalyticsReport.ClientAction clientAction) {
        String destinationId = null;
        KandyRecord sourceRecord = null;

        String callId = null;
        String pushType = null;
        boolean isSdp = false;

        if (kandyEvent != null) {
            // A non-null event must be a KandyIncomingCallMessage, or this cast throws
            // ClassCastException.
            KandyIncomingCallMessage callEvent = (KandyIncomingCallMessage) kandyEvent;
            destinationId = callEvent.getDestination().getUri();
            sourceRecord = callEvent.getSource();

            String sessionId = AnalyticsReporter.getInstance().getReportedSessionId(sourceRecord);
            // A session id already reported for this source takes precedence. The event's own call
            // id is used only when that is empty.
            callId = TextUtils.isEmpty(sessionId) ? callEvent.getCallId() : sessionId;

            PushType type = callEvent.getPushType();
            if (type != null) {
                pushType = type.name();
            }
            // isSdp only records whether an SDP is present. The SDP itself is not stored.
            if (callEvent.getSDP() != null){
                isSdp = true;
            }
        }

        AnalyticsReport report = new AnalyticsReport(reportType, clientAction, Kandy.getSession().getKandyUser().getUserId(), callId);
        report.setDestinationUserId(destinationId);
        report.setSourceUserId(sourceRecord != null ? sourceRecord.getUri() : null);
        report.setPushType(pushType);
        report.setSdp(isSdp);
        KandyLog.d(logTag, "createReport: " + " report: " + report.toJson());
        return report;
    }

    /**
     * Create new {@link AnalyticsReport} of a given {@link com.ixroto.kandy.analytics.AnalyticsReport.ReportType} and {@link com.ixroto.kandy.analytics.AnalyticsReport.ClientAction}
     * with a given call id.
     *
     * @param reportType         the type of the report
     * @param clientAction       the actual action that the report represents
     * @param callId - the call id associated with the report. Can be <b>NULL</b>
     * @return newly created {@link AnalyticsReport}
     */
    public static AnalyticsReport createReport(AnalyticsReport.ReportType reportType, AnalyticsReport.ClientAction clientAction, String callId) {
        // Needs an active session, because the user id is read from it here.
        AnalyticsReport report = new AnalyticsReport(reportType, clientAction, Kandy.getSession().getKandyUser().getUserId(), callId);
        KandyLog.d(logTag, "createReport: " + " report: " + report.toJson());
        return report;
    }

}
