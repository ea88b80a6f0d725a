package com.ixroto.kandy.analytics.settings;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;
import com.ixroto.kandy.util.analytics.ClientAction;
import com.ixroto.kandy.util.analytics.ReportType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class wraps all configured analytics settings such as {@link ReportType} and {@link Severity} levels. In addition, this class can be used to convert the settings to JSON format and back.
 * 
 */
public final class AnalyticsReportingSettings implements JsonSerializable {

    /**
     * The <code>Severity</code> enum represents the desired reporting severity required to get report.
     * <p>
     * It's is important that the enum values will be ordered from the lowest to the highest value. For instance a developer can choose to listen on all the reports from specific
     * {@link ReportType} or only to report defined with {@link Severity#ERROR} and below (i.e {@link Severity#ASSERT}).
     * 
     */
    public static enum Severity {

        /**
         * Damn the torpedoes! I don't care about the reports.
         */
        NONE(-1),
        /**
         * A developer can use assert when a logic error occur due to software issue.
         */
        ASSERT(0),
        /**
         * Error reports usage is serious, should get error reports if {@link Severity#ERROR} or {@link Severity#ASSERT} level is set.
         * <p>
         * <i>An error is a failure that should normally be repaired (different of exceptions) - a button that is rendered unresponsive by an event handler crashing....<i>
         */
        ERROR(1),
        /**
         * Warnings indicate some soft technical problems which can be caused by user - a state transition that is not allowed....
         */
        WARNING(2),
        /**
         * Information message.
         */
        INFO(3),
        /**
         * Debug is quite helpful when debugging, but in normal operation it should be turned off.
         */
        DEBUG(4),
        /**
         * A developer can use verbose for in-depth information.
         */
        VERBOSE(5);

        /**
         * Higher level means more verbose, and isReportAllowed compares these numbers, so
         * constants must stay ordered low to high. NONE is -1 so it sits below every real level.
         */
        int level;
        
        /**
         * Instantiates the Severity enum.
         * 
         * @param level The level of severity.
         */
        Severity(int level) {
            this.level = level;
        }
        

        /**
         * Returns the Severity for the given enum-constant name. This method is serving the use of parsing the Severity from String.
         * 
         * @see {@link Enum#valueOf(Class, String)}
         * @param name The Severity to return.
         * @return The Severity or <code>Severity.NONE</code> if it cannot parse the requested Severity
         */
        public static Severity fromString(String name) {
            Severity ret = null;
            try {
                // valueOf needs the exact constant name, so "info" fails unless upper-cased first.
                // A null name also throws.
                ret = Enum.valueOf(Severity.class, name);
            } catch (Exception e) {
                // Any parse failure gives NONE, which turns reporting off instead of keeping the
                // previous value.
                ret = Severity.NONE;
                KandyLog.w("KandyAnalyticsReportingSettings", "Severity set to: " + ret.name() + " because of Exception: " + e.getMessage());
            } finally {
                return ret;
            }
        }
    }

    /**
     * Indexed by ReportType ordinal, one entry per report type (channel).
     */
    private Severity[] channelSeverities;
    /**
     * Indexed by ClientAction ordinal. Every ClientAction needs an entry, because isReportAllowed
     * reads the level of the slot directly.
     */
    private Severity[] eventSeverities;
    
    /**
     * Instantiates a new analytics reporting settings.
     */
    public AnalyticsReportingSettings() {
        // Every channel starts at VERBOSE, so before initFromJson each channel allows every action
        // whose severity is not NONE.
        initDefaults();
        
        // Initiate default state of event severity
        eventSeverities = new Severity[ClientAction.values().length];

        // @formatter:off
        // NONE
        KandyLog.d("KandyAnalyticsReportingSettings", "initNone:  ");
        // UNKNOWN at NONE is never reported, whatever the channel level.
        eventSeverities[ClientAction.UNKNOWN.ordinal()] = Severity.NONE;

        // ASSERT
        KandyLog.d("KandyAnalyticsReportingSettings", "initAssert:  ");

        // ERROR
        KandyLog.d("KandyAnalyticsReportingSettings", "initError:  ");

        // WARNING
        KandyLog.d("KandyAnalyticsReportingSettings", "initWarning:  ");

        // INFO
        KandyLog.d("KandyAnalyticsReportingSettings", "initInfo:  ");
        // INFO actions are reported on channels set to INFO, DEBUG or VERBOSE.
        eventSeverities[ClientAction.INCOMING_CALL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.ESTABLISH_AUDIO_CALL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.ESTABLISH_AUDIO_ONLY_CALL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.ESTABLISH_VIDEO_CALL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.ESTABLISH_CALL_FAIL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.ESTABLISH_CALL_SUCCESS.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.ACCEPT_CALL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.ACCEPT_CALL_FAIL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.ACCEPT_CALL_SUCCESS.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.REJECT_CALL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.REJECT_CALL_SUCCESS.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.REJECT_CALL_FAIL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.IGNORE_CALL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.IGNORE_CALL_SUCCESS.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.IGNORE_CALL_FAIL.ordinal()] = Severity.INFO;
        eventSeverities[ClientAction.HANGUP_CALL.ordinal()] = Severity.INFO;

        // DEBUG
        KandyLog.d("KandyAnalyticsReportingSettings", "initDebug:  ");
        // DEBUG actions need a channel at DEBUG or VERBOSE.
        eventSeverities[ClientAction.OUTGOING_CALL_CREATE.ordinal()] = Severity.DEBUG;
        eventSeverities[ClientAction.OUTGOING_CALL_CREATED.ordinal()] = Severity.DEBUG;
        eventSeverities[ClientAction.OUTGOING_CALL_FAIL.ordinal()] = Severity.DEBUG;
        // Unhold
        eventSeverities[ClientAction.UNHOLD_CALL.ordinal()] = Severity.DEBUG;
        eventSeverities[ClientAction.UNHOLD_CALL_SUCCESS.ordinal()] = Severity.DEBUG;
        eventSeverities[ClientAction.UNHOLD_CALL_FAIL.ordinal()] = Severity.DEBUG;
        // Hold
        eventSeverities[ClientAction.HOLD_CALL.ordinal()] = Severity.DEBUG;
        eventSeverities[ClientAction.HOLD_CALL_SUCCESS.ordinal()] = Severity.DEBUG;
        eventSeverities[ClientAction.HOLD_CALL_FAIL.ordinal()] = Severity.DEBUG;

        // VERBOSE
        KandyLog.d("KandyAnalyticsReportingSettings", "initVerbose:  ");
        // VERBOSE actions are reported only on channels left at or set to VERBOSE.
        eventSeverities[ClientAction.SEND_DTMF.ordinal()] = Severity.VERBOSE;
        // Start Video
        eventSeverities[ClientAction.START_VIDEO.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.START_VIDEO_SUCCESS.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.START_VIDEO_FAIL.ordinal()] = Severity.VERBOSE;
        // Stop Video
        eventSeverities[ClientAction.STOP_VIDEO.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.STOP_VIDEO_SUCCESS.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.STOP_VIDEO_FAIL.ordinal()] = Severity.VERBOSE;
        // Call state and call transfer
        eventSeverities[ClientAction.CALL_STATE_CHANGED.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.TRANSFER_CALL.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.TRANSFER_CALL_SUCCESS.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.TRANSFER_CALL_FAIL.ordinal()] = Severity.VERBOSE;
        // Event for statistics
        eventSeverities[ClientAction.SDK_DETAILED_INFO.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.MEDIA_ATTRIBUTES_CHANGED.ordinal()] = Severity.VERBOSE;
        // Push notification received
        eventSeverities[ClientAction.INCOMING_CALL_PUSH.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.ANSWERED_CALL_PUSH.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.MISSED_CALL_PUSH.ordinal()] = Severity.VERBOSE;
        // Incoming call
        eventSeverities[ClientAction.INJECT_INCOMING_CALL.ordinal()] = Severity.VERBOSE;
        // SPIDR
        eventSeverities[ClientAction.SPIDR_REGISTER_REQUEST.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.SPIDR_REGISTER_SUCCESS.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.SPIDR_REGISTER_FAIL.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.SPIDR_REGISTERED.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.SPIDR_DEREGISTERED.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.SPIDR_CONNECTED.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.SPIDR_DISCONNECTED.ordinal()] = Severity.VERBOSE;
        // Wakeup messages
        eventSeverities[ClientAction.CALL_SEND_WAKEUP_MESSAGE.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.CALL_RECEIVE_WAKEUP_MESSAGE.ordinal()] = Severity.VERBOSE;
        // Kandy connection
        eventSeverities[ClientAction.KANDY_CONNECT_REQUEST.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.KANDY_DISCONNECT_REQUEST.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.KANDY_CONNECTED.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.KANDY_DISCONNECTED.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.KANDY_CONNECTION_FAIL.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.KANDY_INITIALIZE.ordinal()] = Severity.VERBOSE;
        // Mute
        eventSeverities[ClientAction.MUTE.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.MUTE_FAIL.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.MUTE_SUCCESS.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.UNMUTE.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.UNMUTE_FAIL.ordinal()] = Severity.VERBOSE;
        eventSeverities[ClientAction.UNMUTE_SUCCESS.ordinal()] = Severity.VERBOSE;
        // @formatter:on
    }

    /*
     * Initiate default state of channel severity.
     */
    private void initDefaults() {
        // Initiate default values of channel's severity
        channelSeverities = new Severity[ReportType.values().length];
        // VERBOSE is the most permissive level, so an untouched channel filters nothing by level.
        for (int i = 0; i < channelSeverities.length; i++) {
            channelSeverities[i] = Severity.VERBOSE;
        }
    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.core.model.JsonSerializable#initFromJson(org.json.JSONObject)
     */
    @Override
    public final void initFromJson(JSONObject json) {

        // Handle default case
        if (json == null) {
            // A null object keeps whatever channel levels are already set, the constructor
            // defaults on a new instance.
            KandyLog.w("KandyAnalyticsReportingSettings", "initFromJson:  json is null will use default severitites");
            return;
        }
        
        // Each key is read in its own try, so a missing key leaves only that channel unchanged. A
        // present but unrecognised value sets the channel to NONE through fromString. Locale.US
        // keeps upper-casing independent of the device locale.
        try {
            Severity severity = Severity.fromString(json.getString("chat").toUpperCase(Locale.US));
            channelSeverities[ReportType.CHAT.ordinal()] = severity;
        } catch (JSONException e) {
            KandyLog.w("KandyAnalyticsReportingSettings", "initFromJson: " + e.getMessage());
        }
        
        try {
            Severity severity = Severity.fromString(json.getString("push").toUpperCase(Locale.US));
            channelSeverities[ReportType.PUSH.ordinal()] = severity;
        } catch (JSONException e) {
            KandyLog.w("KandyAnalyticsReportingSettings", "initFromJson: " + e.getMessage());
        }
        
        try {
            Severity severity = Severity.fromString(json.getString("call").toUpperCase(Locale.US));
            channelSeverities[ReportType.CALL.ordinal()] = severity;
        } catch (JSONException e) {
            KandyLog.w("KandyAnalyticsReportingSettings", "initFromJson: " + e.getMessage());
        }
        
        try {
            // The JSON key "access" controls the REGISTRATION channel.
            Severity severity = Severity.fromString(json.getString("access").toUpperCase(Locale.US));
            channelSeverities[ReportType.REGISTRATION.ordinal()] = severity;
        } catch (JSONException e) {
            KandyLog.w("KandyAnalyticsReportingSettings", "initFromJson: " + e.getMessage());
        }
    }

    /**
     * Checks whether a report of the given client action may be sent on the given report type.
     *
     * @param reportType the report type (channel)
     * @param clientAction the client action to report
     * @return true, if the report is allowed
     */
    public final boolean isReportAllowed(ReportType reportType, ClientAction clientAction) {

        // First, check if reporting in this reportType  is disabled and if so, return false
        int channelLvl = channelSeverities[reportType.ordinal()].level;
        // Checked first so a disabled channel stops the report before the action is looked at.
        if (Severity.NONE.level == channelLvl) {
            KandyLog.d("KandyAnalyticsReportingSettings", "isReportAllowed:  false, severity for " + reportType + " is " + Severity.NONE);
            return false;
        }

        // An action at NONE (-1) would pass the channelLvl >= severityLvl test below on every
        // enabled channel, so it has to be rejected explicitly here.
        int severityLvl = eventSeverities[clientAction.ordinal()].level;
        // Determine whether the requested clientAction has disabled in device base
        // And if so - return false
        if (Severity.NONE.level == severityLvl) {
            KandyLog.d("KandyAnalyticsReportingSettings", "isReportAllowed:  false, severity for " + clientAction + " is " + Severity.NONE);
            return false;
        }

        // Determine if this report should be issued.
        // The channel severity level must be at least the report severity level in order to send the report.
        if (channelLvl >= severityLvl) {
            // Example: a channel at INFO (3) passes ESTABLISH_CALL_FAIL at INFO (3) but not
            // HOLD_CALL at DEBUG (4), since 3 >= 4 is false.
            KandyLog.d("KandyAnalyticsReportingSettings", "isReportEnabled: enabled for severity: " + clientAction);
            return true;
        } else {
            KandyLog.d("KandyAnalyticsReportingSettings", "isReportEnabled: report disabled for severity:" + clientAction);
            return false;
        }

    }

    /* (non-Javadoc)
     * @see com.ixroto.kandy.core.model.JsonSerializable#toJson()
     */
    @Override
    public final JSONObject toJson() {
        // Keys mirror initFromJson, including "access" for REGISTRATION, so this output can be
        // read back by it. Each put has its own try, so one failure leaves the others in place.
        JSONObject json = new JSONObject();

        try {
            json.put("chat", channelSeverities[ReportType.CHAT.ordinal()]);
        } catch (JSONException e1) {
            KandyLog.w("KandyAnalyticsReportingSettings", "toJson: " + e1.getMessage());
        }

        try {
            json.put("push", channelSeverities[ReportType.PUSH.ordinal()]);
        } catch (JSONException e1) {
            KandyLog.w("KandyAnalyticsReportingSettings", "toJson: " + e1.getMessage());
        }
        
        try {
            json.put("call", channelSeverities[ReportType.CALL.ordinal()]);
        } catch (JSONException e1) {
            KandyLog.w("KandyAnalyticsReportingSettings", "toJson: " + e1.getMessage());
        }
        
        try {
            json.put("access", channelSeverities[ReportType.REGISTRATION.ordinal()]);
        } catch (JSONException e1) {
            KandyLog.w("KandyAnalyticsReportingSettings", "toJson: " + e1.getMessage());
        }

        return json;
    }

    /**
     * Gets the severity level of channels.
     *
     * @return the severity level of channels
     */
    public final Severity[] getChannelSeverities() {
        // Returns the internal array itself, so writes into it change this object's settings.
        return channelSeverities;
    }

    /**
     * Sets the severity level of channels.
     *
     * @param channelSeverities The severity level of channels.
     */
    public final void setChannelSeverities(Severity[] channelSeverities) {
        // Copies entries into the existing array and does not keep the argument. The argument
        // needs at least one entry per ReportType, indexed by ordinal. A shorter array throws
        // partway through, after earlier entries are already copied.
        for (ReportType uc : ReportType.values()) {
            this.channelSeverities[uc.ordinal()] = channelSeverities[uc.ordinal()];
        }
    }
}
