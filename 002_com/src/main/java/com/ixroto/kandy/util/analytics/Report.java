/*
 * Holds one analytics event: its category, action, optional JSON payload and creation time. toJson
 * flattens these into a single object, with the three fields written over the payload's own keys.
 */
package com.ixroto.kandy.util.analytics;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a single analytics report object.
 *
 */
public final class Report implements JsonSerializable {

    private final String TAG = "KandyAnalyticsReport";

    /**
     * May be null, in which case toJson emits only reportType, clientAction and eventTimestamp.
     */
    private JSONObject data;

    /**
     * Wall-clock milliseconds taken once at construction and serialized as eventTimestamp.
     */
    private long timestamp;

    private ReportType reportType;

    private ClientAction clientAction;

    /**
     * Constructor
     *
     * @param reportType
     *            type of the report
     * @param clientAction
     *            action of the report
     */
    public Report(ReportType reportType, ClientAction clientAction){
        this(reportType,clientAction,null);
    }

    /**
     * Constructor
     *
     * @param reportType
     *            type of the report
     * @param clientAction
     *            action of the report
     * @param data
     *            data of the report
     */
    public Report(ReportType reportType, ClientAction clientAction, JSONObject data) {
        super();
        this.timestamp = System.currentTimeMillis();
        this.clientAction = clientAction;
        this.reportType = reportType;
        this.data=data;
    }

    /**
     * Only replaces the payload; type, action and timestamp keep their constructed values. An
     * error is logged when clientAction is null.
     */
    @Override
    public final void initFromJson(JSONObject jsonObject) {
        this.data = jsonObject;
        if(clientAction==null){
            KandyLog.e(TAG, "Dont use initFromJson for initializing a report object, please use KandyAnalyticsReport constructor");
        }
    }

    @Override
    public final JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {
            if(data!=null){
                // Copies the payload through a string round trip so the puts below do not alter
                // the stored data.
                json = new JSONObject(data.toString());
            }
            // These keys overwrite any same-named payload keys. For example, a payload
            // {"reportType":"x","uniqueId":"a"} keeps uniqueId but gets this report's reportType.
            json.put("reportType",reportType);
            json.put("clientAction",clientAction);
            json.put("eventTimestamp",this.timestamp);
        } catch (JSONException e) {
            KandyLog.e("KandyAnalyticsReport", "serialize: Couldn't create serialize object properly, look for error message : "
                    + e.toString());
        }

        // After a JSONException, the partly filled object is still returned.
        return json;
    }

    final ReportType getReportType() {
        return reportType;
    }

    final ClientAction getClientAction() {
        return clientAction;
    }

}
