/*
 * Sends call-quality reports and general analytics reports to the configured host as low-priority
 * asynchronous POST requests, and keeps a map of pending events keyed by call record. Both send
 * methods check for a user access token and their required fields first. The first missing item is
 * reported to the callback as a 400 failure, and the method returns without sending anything.
 * Otherwise the method builds query parameters from the token and passes the host, the path and
 * the JSON body to HttpRequests, with the callback wrapped in a SimpleResponseHandler.
 * registerPendingEvent fills the event map, getReportedSessionId and findAnyPendingEvent read it,
 * and clearPendingEvents empties it.
 */
package com.ixroto.kandy.analytics;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.SimpleResponseHandler;
import com.ixroto.kandy.base.UrlBuilder;
import com.ixroto.kandy.network.HttpConstants.HttpMethod;
import com.ixroto.kandy.http.CancelableExecutor;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class AnalyticsReporter {

    protected static final String TAG = AnalyticsReporter.class.getSimpleName();

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls still
     * build only one instance.
     */
    private static AnalyticsReporter instance = null;

    /**
     * A plain HashMap with no locking of its own. Registering a second event for an equal record
     * replaces the first one.
     */
    private Map<KandyRecord, IKandyEvent> pendingEvents = new HashMap<KandyRecord, IKandyEvent>();

    private AnalyticsReporter() {
        KandyLog.d(TAG, "KandyAnalyticsReporter: ");
    }

    public static synchronized AnalyticsReporter getInstance() {
        if (instance == null) {
            instance = new AnalyticsReporter();
        }

        return instance;
    }

    /**
     * The order of checks is token, then call id, then reporter. The query parameters are built
     * before the id checks but are used only if all checks pass. body must not be null, because
     * the first log line calls toString on it.
     */
    public void sendQualityAnalytics(String callRemoteParty, String callPublicId, JSONObject body, KandyResponseListener callBack) {
        KandyLog.d(TAG, "sendQualityAnalytics: report: " + body.toString());

        // A null token ends the call with a 400 failure before any parameters are built.
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {
            KandyLog.e(TAG, "callReport:  invalid accessToken");

            if (callBack != null) {
                callBack.onRequestFailed(400, " invalid accessToken");
            }
            return;
        }

        QueryParams createParams = RequestUtils.createParams(accessToken);

        if (callRemoteParty == null) {
            KandyLog.e(TAG, "callReport:  invalid callId: " + callRemoteParty);

            if (callBack != null) {
                callBack.onRequestFailed(400, " invalid callId");
            }
            return;
        }

        if (callPublicId == null) {
            KandyLog.e(TAG, "callReport:  invalid reporter: " + callPublicId);

            if (callBack != null) {
                callBack.onRequestFailed(400, " invalid reporter");
            }
            return;
        }

        // callRemoteParty is sent as call_id and callPublicId as reporter, next to the token
        // parameters.
        createParams.add("call_id", callRemoteParty);
        createParams.add("reporter", callPublicId);

        // The host comes from the global settings and the path from getQualityReportUrl. The
        // outcome reaches callBack only through the response handler.
        HttpRequests.executeAsync(CancelableExecutor.Priority.LOW_PRIORITY, HttpMethod.POST, getHostUrl(), getQualityReportUrl(), createParams, body, new SimpleResponseHandler(callBack));
    }

    /**
     * Replaces any event already stored for an equal record. The logged size shows how many
     * records are pending.
     */
    public void registerPendingEvent(KandyRecord call, IKandyEvent event) {
        pendingEvents.put(call, event);
        KandyLog.d(TAG, "registerPendingEvent:  " + pendingEvents.size());
    }

    /**
     * Read from the global settings on every call, so a changed host URL is used by the next
     * request.
     */
    public String getHostUrl() {
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    /**
     * Path is the base URL plus the users, calls and report segments.
     */
    public String getQualityReportUrl() {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.appendBaseUrl().users().calls().report();
        return urlBuilder.build();
    }

    /**
     * Same as the quality path but without the calls segment.
     */
    public String getReportUrl() {
        UrlBuilder urlBuilder = new UrlBuilder();
        urlBuilder.appendBaseUrl().users().report();
        return urlBuilder.build();
    }

    /**
     * Checks run in a fixed order: report not null, token, report type, client action, timestamp,
     * device id. Only the first failure is reported. A report that passes every check is sent with
     * report.toJson() as the body.
     */
    public void sendAnalyticsReport(AnalyticsReport report, KandyResponseListener callBack) {

        if (report == null) {
            KandyLog.e(TAG, "sendAnalyticsReport:  report: null");

            if (callBack != null) {
                callBack.onRequestFailed(400, " invalid report");
            }
            return;
        }

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {
            KandyLog.e(TAG, "sendAnalyticsReport:  invalid accessToken");

            if (callBack != null) {
                callBack.onRequestFailed(400, " invalid accessToken");
            }
            return;
        }

        QueryParams createParams = RequestUtils.createParams(accessToken);

        if (report.getReportType() == null) {
            KandyLog.e(TAG, "sendAnalyticsReport:  invalid reportType: " + report.getReportType());

            if (callBack != null) {
                callBack.onRequestFailed(400, " invalid report type");
            }
            return;
        }

        if (report.getClientAction() == null) {
            KandyLog.e(TAG, "sendAnalyticsReport:  invalid reporter: " + report.getClientAction());

            if (callBack != null) {
                callBack.onRequestFailed(400, " invalid client action");
            }
            return;
        }

        // A timestamp of zero is accepted; only negative values such as -1 fail.
        if (report.getTimestamp() < 0) {
            KandyLog.e(TAG, "sendAnalyticsReport:  invalid reporter: " + report.getTimestamp());

            if (callBack != null) {
                callBack.onRequestFailed(400, " invalid client timestamp");
            }
            return;
        }

        if (report.getDeviceId() == null) {
            KandyLog.e(TAG, "sendAnalyticsReport:  invalid reporter: " + report.getDeviceId());

            if (callBack != null) {
                callBack.onRequestFailed(400, " invalid device id");
            }
            return;
        }

        HttpRequests.executeAsync(CancelableExecutor.Priority.LOW_PRIORITY, HttpMethod.POST, getHostUrl(), getReportUrl(), createParams, report.toJson(), new SimpleResponseHandler(callBack));
    }

    /**
     * Returns the session id of the event registered for this record. Returns null when no event
     * is stored for it.
     */
    public String getReportedSessionId(KandyRecord record) {
        String sessionId = null;

        IKandyEvent event = pendingEvents.get(record);

        if (event != null) {

            KandyLog.d(TAG, "getReportedSessionId:  ");
            sessionId = event.getSessionId();
            return sessionId;
        }
        return sessionId;
    }

    /**
     * Returns the first non-null value in HashMap iteration order, which is unspecified, so with
     * several pending events any one of them may come back. Returns null when the map is empty.
     */
    public IKandyEvent findAnyPendingEvent() {
        Set<KandyRecord> keySet = pendingEvents.keySet();

        if (keySet != null) {
            if (keySet.size() > 0) {
                for (Iterator<KandyRecord> iterator = keySet.iterator(); iterator.hasNext();) {
                    KandyRecord key = iterator.next();
                    IKandyEvent event = pendingEvents.get(key);
                    if (event != null) {
                        return event;
                    }
                }
            }
        }
        return null;
    }

    /**
     * After clearing, lookups return null until new events are registered.
     */
    public void clearPendingEvents() {
        if (pendingEvents != null) {
            pendingEvents.clear();
        }
    }

}
