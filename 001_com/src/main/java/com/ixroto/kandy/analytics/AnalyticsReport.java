/*
 * Holds one client analytics event: what kind of report it is, which client action happened, who
 * and which call it concerns, and call details such as termination reason and statistics. The
 * constructor stamps the creation time and the session's device id, setters fill the optional
 * fields, and toJson flattens everything into a single JSONObject together with device details
 * from DeviceInfoHolder and android.os.Build. Serialization runs one way only, since initFromJson
 * leaves the object unchanged. ReportType.fromEventType classifies a dispatcher event type so
 * callers can pick a report type for it.
 */
package com.ixroto.kandy.analytics;

import android.os.Build;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyCallStatistics;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.impl.EventType;
import com.ixroto.kandy.core.model.JsonSerializable;
import com.ixroto.kandy.device.DeviceInfoHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReport implements JsonSerializable {
    private static final String logTag = AnalyticsReport.class.getSimpleName();

    /**
     * Named client-side steps a report can describe, covering push receipt, registration, socket
     * connection state and the call lifecycle. toJson sends the constant's name() as
     * client_action, so renaming a constant changes the reported value.
     */
    public enum ClientAction {
        PUSH_RECEIVED,

        REGISTER_SPIDR,
        REGISTER_SPIDR_SUCCESS,
        REGISTER_SPIDR_FAIL,

        SPIDR_CONNECTED,
        SPIDR_CONNECTING,
        SPIDR_DISCONNECTED,
        SPIDR_CONNECTION_FAILED,

        SPIDR_INCOMING_CALL,

        ESTABLISH_CALL,
        ESTABLISH_CALL_SUCCESS,
        ESTABLISH_CALL_FAIL,

        ACCEPT_CALL,
        ACCEPT_CALL_SUCCESS,
        ACCEPT_CALL_FAIL,

        IGNOR_CALL,
        CALL_TERMINATED,
        CALL_STATE_CHANGED,

        CALL_SEND_WAKEUP_MESSAGE,
        CALL_RECEIVE_WAKEUP_MESSAGE
    }

    /**
     * Category of a report; like ClientAction, it is serialized by name() under report_type.
     */
    public enum ReportType {
        CALL,
        CHAT,
        USER,
        PUSH;

        /**
         * Maps an event type to a report category. Null gives USER, CONFERENCE_INVITE gives USER,
         * every other listed case gives CALL, and any type not listed falls to default and gives
         * USER. For example MISSED_CALL and CHAT_MESSAGE both yield CALL, while an event type
         * absent from the switch yields USER.
         */
        public static ReportType fromEventType(EventType eventType) {
            // Checked before the switch, because switching on a null enum throws
            // NullPointerException.
            if (eventType == null) {
                return USER;
            }
            switch (eventType) {
                case CALL_ANSWERED_FROM_OTHER_DEVICE:
                case CHAT_MESSAGE:
                case CHAT_MESSAGE_DELIVERED:
                    return CALL;
                case CONFERENCE_INVITE:
                    return USER;
                case FETCH_PENDING_MESSAGES:
                case GROUP_CHAT_GROUP_BOOT_MESSAGE:
                case GROUP_CHAT_GROUP_DESTROYED_MESSAGE:
                case GROUP_CHAT_GROUP_INVITE_MESSAGE:
                case GROUP_CHAT_GROUP_LEAVE_MESSAGE:
                case GROUP_CHAT_MESSAGE:
                case INCOMING_CALL:
                case MISSED_CALL:
                case PING:
                case PONG:
                case UNKNOWN:
                case WAITING_VOICE_MAIL:
                case PRIVATE:
                    return CALL;
                default:
                    return USER;
            }
        }
    }

    //common
    private String destinationUserId;
    /**
     * For call reports the factory sets the remote party's URI as the source on incoming calls and
     * as the destination on outgoing ones, with the local user on the other side.
     */
    private String sourceUserId;

    private ReportType reportType;
    private ClientAction clientAction;
    private long timestamp;
    private String deviceId;

    /**
     * Sent as spidr_call_id; the call factory sets it only while the call is not yet established.
     */
    private String spidrCallId;
    /**
     * Sent as unique_id. Callers pass the call's remote id, an event's session or call id, or an
     * id of their own, and it may be null.
     */
    private String uniqueId;

    /**
     * When empty at serialization, toJson replaces it with the session user's id and keeps that
     * value.
     */
    private String userId;

    private long duration;

    /**
     * Name of the incoming message's push type, sent as push_type when non-empty.
     */
    private String pushType;

    private KandyCallTerminationReason terminationReason;
    /**
     * Serialized through its own toJson and nested whole under call_statistics.
     */
    private IKandyCallStatistics callStatistics;

    /**
     * Name of the call's state constant, set by the call factory and sent as call_state.
     */
    private String callState;
    /**
     * Written as the string "Yes" or "No" under isSDP, not as a JSON boolean. The event factory
     * sets it when the incoming message carries an SDP.
     */
    private boolean sdp;

    /**
     * Records the creation time in milliseconds since the epoch, so client_timestamp reflects when
     * the report was built, not when it is serialized or sent. The device id is read through
     * Kandy.getSession().getKandyUser(), so a session user must be reachable when a report is
     * created. No argument is validated; null ids simply leave their keys out of the JSON.
     */
    public AnalyticsReport(ReportType reportType, ClientAction clientAction, String userId, String uniqueId) {
        this.userId = userId;
        this.reportType = reportType;
        this.clientAction = clientAction;
        this.uniqueId = uniqueId;
        this.timestamp = System.currentTimeMillis();
        this.deviceId = Kandy.getSession().getKandyUser().getKandyDeviceId();

    }

    public void setSpidrCallId(String spidrCallId) {
        this.spidrCallId = spidrCallId;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public void setDestinationUserId(String destinationId) {
        this.destinationUserId = destinationId;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public void setTerminationReason(KandyCallTerminationReason reason) {
        this.terminationReason = reason;
    }

    public void setCallStatistics(IKandyCallStatistics callStatistics) {
        this.callStatistics = callStatistics;
    }

    public void setCallState(String callState) {
        this.callState = callState;
    }

    public ReportType getReportType() {
        return reportType;
    }

    public ClientAction getClientAction() {
        return clientAction;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }


    //region JsonSerializable
    @Override
    public void initFromJson(JSONObject jsonObject) {
        // Do nothing: two way JSON not implemented
     }

    /**
     * Builds a fresh JSONObject on every call. Each put has its own try block, so a JSONException
     * only logs a warning and drops that one key while the rest are still written. String fields
     * are added only when non-empty and object fields only when non-null, whereas isSDP and
     * client_timestamp are always written. Empty userId and deviceId are filled from the session
     * and stored back into the fields.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Fallback for reports built with an empty user id. The session user's id is written into
        // the field, so later calls reuse it even if the session changes.
        if (TextUtils.isEmpty(userId)) {
            userId = Kandy.getSession().getKandyUser().getUserId();
        }

        if (!TextUtils.isEmpty(userId)) {
            try {
                json.put("user_id", userId);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        if (reportType != null) {
            try {
                json.put("report_type", reportType.name());
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        if (clientAction != null) {
            try {
                json.put("client_action", clientAction.name());
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(uniqueId)) {
            try {
                json.put("unique_id", uniqueId);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        try {
            json.put("isSDP", sdp ? "Yes" : "No");
        } catch (JSONException e) {
            KandyLog.w(logTag, "toJson: " + e.getMessage());
        }

        try {
            json.put("client_timestamp", timestamp);
        } catch (JSONException e) {
            KandyLog.w(logTag, "toJson: " + e.getMessage());
        }

        // Same fallback as for userId: an empty device id, for instance when the session had none
        // at construction, is looked up again and stored.
        if (TextUtils.isEmpty(this.deviceId)) {
            deviceId = Kandy.getSession().getKandyUser().getKandyDeviceId();
        }

        if (!TextUtils.isEmpty(this.deviceId)) {
            try {
                json.put("device_id", this.deviceId);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        // Native device id, package name, OS version and model are read from the shared
        // DeviceInfoHolder at serialization time, not at construction.
        String nativeDeviceId = DeviceInfoHolder.getInstance().getDeviceInfo().getNativeDeviceId();
        if (!TextUtils.isEmpty(nativeDeviceId)) {
            try {
                json.put("device_native_id", nativeDeviceId);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(sourceUserId)) {
            try {
                json.put("source_user_id", sourceUserId);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(destinationUserId)) {
            try {
                json.put("destination_user_id", destinationUserId);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        if (duration >= 0) {
            try {
                json.put("duration", duration);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        String bundleId = DeviceInfoHolder.getInstance().getDeviceInfo().getPackageName2();
        if (!TextUtils.isEmpty(bundleId)) {
            try {
                json.put("bundle_id", bundleId);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        String deviceOsVersion = DeviceInfoHolder.getInstance().getDeviceInfo().getOsVersion();
        if (!TextUtils.isEmpty(deviceOsVersion)) {
            try {
                json.put("device_os_version", deviceOsVersion);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }
        if (!TextUtils.isEmpty(DeviceInfoHolder.getInstance().getDeviceInfo().getOsVersion())) {
            try {
                json.put("device_os", deviceOsVersion);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        String model = DeviceInfoHolder.getInstance().getDeviceInfo().getModel();
        if (!TextUtils.isEmpty(model)) {
            try {
                json.put("device_model", model);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        // The platform release string and SDK level come straight from android.os.Build. The SDK
        // level is written as a string, so 29 becomes "29".
        String android_os_version_name = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(android_os_version_name)) {
            try {
                json.put("device_os_version", android_os_version_name);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        String android_os_version_code = String.valueOf(Build.VERSION.SDK_INT);
        if (!TextUtils.isEmpty(android_os_version_code)) {
            try {
                json.put("device_os_version_code", android_os_version_code);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        String sw_version = String.valueOf(399);
        if (!TextUtils.isEmpty(sw_version)) {
            try {
                json.put("client_sw_version", sw_version);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(spidrCallId)) {
            try {
                json.put("spidr_call_id", spidrCallId);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        // Both the reason text and the numeric status code come from the termination reason, and
        // the status code is sent as its decimal string.
        if (terminationReason != null) {
            String reason = terminationReason.getReason();
            if (!TextUtils.isEmpty(reason)) {
                try {
                    json.put("termination_reason", reason);
                } catch (JSONException e) {
                    KandyLog.w(logTag, "toJson: " + e.getMessage());
                }
            }
            String statusCode = String.valueOf(terminationReason.getStatusCode());
            if (!TextUtils.isEmpty(statusCode)) {
                try {
                    json.put("termination_status_code", statusCode);
                } catch (JSONException e) {
                    KandyLog.w(logTag, "toJson: " + e.getMessage());
                }
            }
        }

        // callStatistics.toJson() runs outside the try, so only the put itself is guarded here.
        if (null != callStatistics) {
            JSONObject object = callStatistics.toJson();
            try {
                json.put("call_statistics", object);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(pushType)) {
            try {
                json.put("push_type", pushType);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(callState)) {
            try {
                json.put("call_state", callState);
            } catch (JSONException e) {
                KandyLog.w(logTag, "toJson: " + e.getMessage());
            }
        }
        // Keys whose values were empty or null are absent rather than null, so readers must treat
        // a missing key as not set.
        return json;
    }
    //endregion

    public void setSdp(boolean isSdp) {
        this.sdp = isSdp;
    }
}
