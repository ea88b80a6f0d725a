/*
 * Parses the call, merged call and reporting sections of a server configuration response.
 * parseResponse2 checks the response and reads the domain name and token into a ConfigUpdate. It
 * then runs the static parsers and stores both call configurations in the shared
 * KandyAccessSettings session; the connect handler also calls these static parsers directly.
 * parseSpidrConfiguration maps keys of spidr_configuration onto a CallConfig using the two codec
 * list helpers. parseMergedSpidrConfiguration overlays pstn entries on a copy of that section and
 * feeds it back through parseSpidrConfiguration, and parseKandyConfiguration builds a
 * ReportingState from kandy_configuration.
 */
package com.ixroto.kandy.connect.response;

import android.text.TextUtils;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.handler.BaseResponseHandler;
import com.ixroto.kandy.analytics.settings.AnalyticsReportingSettings;
import com.ixroto.kandy.analytics.settings.CallConfig;
import com.ixroto.kandy.analytics.settings.ConfigUpdate;
import com.ixroto.kandy.analytics.settings.KandyAccessSettings;
import com.ixroto.kandy.analytics.settings.ReportingState;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.CodecSet.AudioCodecType;
import com.ixroto.mobile.api.utilities.CodecSet.VideoCodecType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the parser for the global configuration data got from the server. It
 * parses the spidr configuration and the Kandy configuration.
 */
public final class GlobalConfigurationResponseHandler extends BaseResponseHandler {

    /**
     * The session settings which receive the parsed call configuration.
     */
    private KandyAccessSettings session = KandyCore.getInstance().getModules().getAccessModule().getSession();

    public GlobalConfigurationResponseHandler(KandyBaseResponseListener listener) {
        super(listener);
    }

    @Override
    public final void parseResponse2(JSONObject jsonData) {
        // A null response reports failure 10501 and stops before anything is parsed or stored.
        if (jsonData == null) {
            notifyFailure(10501, " empty response");
            return;
        }

        // A missing domain_name or domain_access_token is only logged, which leaves null as the
        // ConfigUpdate label or value.
        String username = null;
        try {
            username = jsonData.getString("domain_name");
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        String password = null;
        try {
            password = jsonData.getString("domain_access_token");
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        ConfigUpdate configUpdate = new ConfigUpdate();
        configUpdate.setValue(password);
        configUpdate.setLabel(username);
        // Without spidr_configuration this reports failure 10501 and returns early. Neither the
        // session nor the reporting state is touched.
        if (!jsonData.has("spidr_configuration")) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  missing spidrConfiguration in JSON resnse");
            notifyFailure(10501, " missing spidr_configuration");
            return;
        }

        // Here the merge runs before setAccessData. If its pstn entries cannot be read, it falls
        // back to the access data the session held before this response, not to the callConfig
        // just parsed.
        CallConfig callConfig = parseSpidrConfiguration(jsonData);

        CallConfig mergedCallConfig = parseMergedSpidrConfiguration(jsonData);

        // Both configurations replace the session's values, even when a parse returned null.
        session.setAccessData(callConfig);
        session.setBackupAccessData(mergedCallConfig);

        configUpdate.setCallConfig(callConfig);

        // This is null when kandy_configuration is missing or is not an object.
        ReportingState reportingState = parseKandyConfiguration(jsonData);
        configUpdate.setReportingState(reportingState);
    }

    /**
     * An internal parser. It parses the data from a JSON object into a CallConfig
     * instance.
     * 
     * @param data
     *            The response data from where the values are parsed.
     * @return the parsed {@link CallConfig}, or null if the spidr configuration is missing
     */
    public static CallConfig parseSpidrConfiguration(JSONObject data) {
        KandyLog.d("GlobalConfigurationResponseHandler",
                "parseSpidrConfiguration: data received");

        if (data == null) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseSpidrConfiguration:  empty data");
            return null;
        }

        // When the key is absent this returns null, not an empty CallConfig. A present but
        // non-object value is caught just below and also gives null.
        if (!data.has("spidr_configuration")) {
            KandyLog.w("GlobalConfigurationResponseHandler", "parseSpidrConfiguration:  data not contain spidr_configuration");
            return null;
        }

        CallConfig config = new CallConfig();

        JSONObject spidrConfiguration = null;
        try {
            spidrConfiguration = data.getJSONObject("spidr_configuration");
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  missing spidrConfiguration in JSON data");
            return null;
        }

        // From here each key is read in its own try block into the setter on its line. A missing
        // key or a value of the wrong type is logged and leaves that CallConfig field at its
        // default, so a partial section still produces a config.
        try {
            config.setSessionId(spidrConfiguration.getString("REST_server_address"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setMaxRate(spidrConfiguration.getInt("REST_server_port"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setDisplayName(spidrConfiguration.getString("REST_API_version"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setToken(spidrConfiguration.getString("webSocket_server_address"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setRetryCount(spidrConfiguration.getInt("webSocket_server_port"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setMaxPayload(spidrConfiguration.getInt("webSocket_idle_timeout_seconds"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setEnabled(spidrConfiguration.getBoolean("webSocket_secure"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setRegion(spidrConfiguration.getString("ICE_server_address"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setStartPort(spidrConfiguration.getInt("ICE_server_port"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        // The ICE_servers strings are copied in order into a list sized to the array. If the key
        // is missing or an element cannot be read, the whole list is dropped and setCodecNames is
        // not called.
        try {
            JSONArray iceServers = spidrConfiguration.getJSONArray("ICE_servers");
            List<String> iceServersList = new ArrayList<String>(iceServers.length());
            for (int i = 0; i < iceServers.length(); i++) {
                iceServersList.add(iceServers.getString(i));
            }
            config.setCodecNames(iceServersList);
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setEndPort(spidrConfiguration.getInt("subscription_expire_time_seconds"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setServerUrl(spidrConfiguration.getString("REST_protocol"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setRealm(spidrConfiguration.getString("server_certificate"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setVideoEnabled(spidrConfiguration.getBoolean("use_DTLS"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setAudioEnabled(spidrConfiguration.getBoolean("audit_enable"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setMaxCalls(spidrConfiguration.getInt("audit_packet_frequency"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        // The two codec lists are parsed independently. Either one stays null through a missing
        // key, an empty array or a read error inside its helper.
        AudioCodecType[] prefferedAudioList = null;

        try {
            prefferedAudioList = parseAudioCodecList(spidrConfiguration.getJSONArray("preferred_audio_codec_list"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        VideoCodecType[] prefferedVideoList = null;
        try {
            prefferedVideoList = parseVideoCodecList(spidrConfiguration.getJSONArray("preferred_video_codec_list"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        // A CodecSet is built when at least one list exists, so one side may be null. For example,
        // audio ["opus","PCMU"] with no video list gives CodecSet([AC_OPUS, AC_PCMU], null). With
        // neither list, no codec set is stored.
        if (prefferedAudioList != null || prefferedVideoList != null) {
            config.setCodecSet(new CodecSet(prefferedAudioList, prefferedVideoList));
        }

        try {
            config.setDtlsEnabled(spidrConfiguration.getBoolean("disconnect_on_idle"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setRtpTimeout(spidrConfiguration.getInt("disconnect_timeout_seconds"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        // This follows the same copy pattern as ICE_servers: the supported_call_features strings
        // become a list that is passed to setIceServers.
        try {
            JSONArray iceServers = spidrConfiguration.getJSONArray("supported_call_features");
            List<String> iceServersList = new ArrayList<String>(iceServers.length());
            for (int i = 0; i < iceServers.length(); i++) {
                iceServersList.add(iceServers.getString(i));
            }
            config.setIceServers(iceServersList);
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        // Unlike the other keys, a failure here also prints the stack trace and passes the
        // exception itself to the log.
        try {
            config.setExtraConfig(spidrConfiguration
                    .getJSONObject("audio_codec_configuration"));
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse: " + e.getLocalizedMessage(), e);
        }

        try {
            config.setMaxSessions(spidrConfiguration.getInt("ice_collection_timeout"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            config.setIceMode(spidrConfiguration.getString("ICE_option"));
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        return config;
    }

    /**
     * An internal parser. Copies the values of every "pstn" entry of the spidr "configuration"
     * array into the spidr configuration and parses the result into a {@link CallConfig}.
     * 
     * @param data The server response data from where to parse, not null.
     * @return the merged config, the session's current access data if the entries cannot be
     *         read, or null if the spidr configuration is missing.
     */
    public static CallConfig parseMergedSpidrConfiguration(JSONObject data) {

        // The session's current access data is the fallback result. It is returned unchanged when
        // the configuration array or one of its entries cannot be read.
        CallConfig spidrConfigData = KandyCore.getInstance().getModules().getAccessModule()
                .getSession().getAccessData();

        CallConfig mergedSpidrConfigData = spidrConfigData;

        JSONObject kandyData = null;

        try {

            // Round-tripping through a string produces an independent copy, so the overlays below
            // never change the caller's JSON object.
            kandyData = new JSONObject(data.toString());

        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  missing spidrConfiguration in JSON data");
            return null;
        }

        JSONObject spidrDataSourceObject = null;

        try {
            // A missing or non-object spidr_configuration gives null here, not the session
            // fallback.
            spidrDataSourceObject = kandyData.getJSONObject("spidr_configuration");

        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  missing spidrConfiguration in JSON data");
            return null;
        }

        try {
            // A missing configuration array throws into the catch below, and the fallback is
            // returned. An entry that is not an object, or has no type string, aborts the loop the
            // same way and discards any overlays already made on the copy.
            JSONArray spidrDataArray = spidrDataSourceObject.getJSONArray("configuration");

            for (int spidrDataArrayCount = 0; spidrDataArrayCount < spidrDataArray.length(); spidrDataArrayCount++) {

                JSONObject spidrDataItem = spidrDataArray.getJSONObject(spidrDataArrayCount);

                // Every key of a pstn entry, including type itself, is written over the same key
                // of spidr_configuration. Entries of other types are ignored, and a later pstn
                // entry overrides an earlier one on shared keys. For example, REST_server_port 443
                // at the top and 8443 in a pstn entry give 8443, which parseSpidrConfiguration
                // then passes to setMaxRate.
                if (spidrDataItem.getString("type").equals("pstn")) {

                    Iterator<String> keys = spidrDataItem.keys();
                    String currentKey;
                    Object currentVal;

                    while (keys.hasNext()) {
                        currentKey = keys.next();
                        currentVal = spidrDataItem.get(currentKey);

                        // Objects, arrays, booleans and the three numeric types are copied with
                        // their type kept, so the typed getters in parseSpidrConfiguration still
                        // succeed on the merged values.
                        if (currentVal instanceof JSONObject) {
                            spidrDataSourceObject.put(currentKey,
                                    spidrDataItem.getJSONObject(currentKey));
                            continue;
                        }

                        if (currentVal instanceof JSONArray) {
                            spidrDataSourceObject.put(currentKey,
                                    spidrDataItem.getJSONArray(currentKey));
                            continue;
                        }

                        if (currentVal instanceof Boolean) {
                            spidrDataSourceObject.put(currentKey,
                                    spidrDataItem.getBoolean(currentKey));
                            continue;
                        }

                        if (currentVal instanceof Double) {
                            spidrDataSourceObject.put(currentKey,
                                    spidrDataItem.getDouble(currentKey));
                            continue;
                        }

                        if (currentVal instanceof Long) {
                            spidrDataSourceObject.put(currentKey,
                                    spidrDataItem.getLong(currentKey));
                            continue;
                        }

                        if (currentVal instanceof Integer) {
                            spidrDataSourceObject.put(currentKey,
                                    spidrDataItem.getInt(currentKey));
                            continue;
                        }

                        // Anything else, such as a string or JSONObject.NULL, is stored as its
                        // toString text, so JSONObject.NULL becomes the string "null".
                        spidrDataSourceObject.put(currentKey, currentVal.toString());
                    }

                }
            }

            // Add spidr data to kandy data
            kandyData.put("spidr_configuration", spidrDataSourceObject);
            // parseSpidrConfiguration catches its own per-key errors, so reaching this line
            // replaces the fallback with the merged result.
            mergedSpidrConfigData = parseSpidrConfiguration(kandyData);

        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        return mergedSpidrConfigData;
    }
    
    /**
     * An internal parser. It parses the data from a JSON object into a ReportingState instance.
     * 
     * @param data
     *            The data from where the values are parsed.
     * @return {@link ReportingState}
     */
    public static ReportingState parseKandyConfiguration(JSONObject data) {
        // The state is created before the checks, but each early exit below returns null rather
        // than this empty instance.
        ReportingState reportingState = new ReportingState();

        if (data == null) {
            KandyLog.w("GlobalConfigurationResponseHandler", "parseKandyConfigurationData:  empty data");
            return null;
        }

        if (!data.has("kandy_configuration")) {
            KandyLog.w("GlobalConfigurationResponseHandler", "parseKandyConfigurationData:  data not contain kandy_configuration");
            return null;
        }

        JSONObject kandyConfiguration = null;

        try {
            kandyConfiguration = data.getJSONObject("kandy_configuration");
        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler", "parseKandyConfigurationData:  data not contain kandy_configuration");
            return null;
        }

        // The three boolean keys are independent. Each missing or non-boolean one is logged and
        // leaves its ReportingState field at its default.
        try {
            reportingState.setEnabled(kandyConfiguration.getBoolean("wakeup_destination_before_call_enabled"));

        } catch (JSONException e1) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e1.getLocalizedMessage());
        }

        try {
            reportingState.setDebugMode(kandyConfiguration.getBoolean("is_call_termination_push_enabled"));

        } catch (JSONException e) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        // analytics_report_configuration is used when present. A missing or non-object value, or a
        // JSONException from initFromJson, switches to the default levels below.
        try {
            JSONObject analyticsReportingSettingsJson = kandyConfiguration
                    .getJSONObject("analytics_report_configuration");
            AnalyticsReportingSettings analyticsReportingSettings = new AnalyticsReportingSettings();
            KandyLog.d("GlobalConfigurationResponseHandler", "setAnalyticsReportingSettings: json: "
                    + analyticsReportingSettingsJson.toString());
            analyticsReportingSettings.initFromJson(analyticsReportingSettingsJson);
            reportingState.setSettings(analyticsReportingSettings);
        } catch (JSONException e) {
            // fall back to default reporting levels
            try {
                // The default levels set provision, access, call and push to verbose, and chat,
                // billing and mpv to none. The warning after this block is logged whether or not
                // the default could be applied.
                JSONObject json = new JSONObject(
                        "{\"provision\": \"verbose\", \"access\": \"verbose\", \"call\": \"verbose\", \"push\": \"verbose\", \"chat\": \"none\", \"billing\": \"none\", \"mpv\": \"none\"}");
                AnalyticsReportingSettings analyticsReportingSetings = new AnalyticsReportingSettings();
                analyticsReportingSetings.initFromJson(json);
                reportingState.setSettings(analyticsReportingSetings);
            } catch (JSONException e1) {
                e.printStackTrace();
            }
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            reportingState.setSendingAllowed(kandyConfiguration
                    .getBoolean("is_sms_invite_enabled"));

        } catch (JSONException e1) {
            KandyLog.w("GlobalConfigurationResponseHandler",
                    "parseResponse:  " + e1.getLocalizedMessage());
        }
        return reportingState;
    }

    /**
     * An internal parser. It parses a JSONArray object into a AudioCodecType array instance. This
     * method will be called from the method {@link #parseSpidrConfiguration(JSONObject)}.
     * 
     * @param preferredAudioCodecList
     *            The data from where the values are parsed.
     * @return the parsed audio codec types, or null if the list is empty
     * @throws JSONException
     */
    private static AudioCodecType[] parseAudioCodecList(JSONArray preferredAudioCodecList)
            throws JSONException {
        KandyLog.d("GlobalConfigurationResponseHandler",
                "parseAudioCodecList: preferredAudioCodecList: " + preferredAudioCodecList);

        AudioCodecType[] preferredAudioList = null;

        // A null or empty array logs an error and returns null. A JSONException from getString is
        // not caught here; it reaches parseSpidrConfiguration, which then leaves the audio list
        // null.
        if (preferredAudioCodecList != null && preferredAudioCodecList.length() > 0) {
            int length = preferredAudioCodecList.length();

            // The result keeps the input's length and positions, and a name that is empty or not
            // recognised leaves a null slot. For example, ["OPUS","AMR","pcma"] gives [AC_OPUS,
            // null, AC_PCMA].
            preferredAudioList = new AudioCodecType[length];

            String codecType = null;
            for (int i = 0; i < length; ++i) {

                codecType = preferredAudioCodecList.getString(i);

                if (TextUtils.isEmpty(codecType)) {
                    continue;
                }

                // Names are matched ignoring case, and the first matching branch decides the slot.
                if (codecType.equalsIgnoreCase("OPUS")) {
                    preferredAudioList[i] = AudioCodecType.AC_OPUS;
                } else if (codecType.equalsIgnoreCase("PCMA")) {
                    preferredAudioList[i] = AudioCodecType.AC_PCMA;
                } else if (codecType.equalsIgnoreCase("PCMU")) {
                    preferredAudioList[i] = AudioCodecType.AC_PCMU;
                } else if (codecType.equalsIgnoreCase("ISAC")) {
                    preferredAudioList[i] = AudioCodecType.AC_ISAC;
                } else if (codecType.equalsIgnoreCase("G722")) {
                    preferredAudioList[i] = AudioCodecType.AC_G722;
                } else if (codecType.equalsIgnoreCase("ILBC")) {
                    preferredAudioList[i] = AudioCodecType.AC_ILBC;
                }

            }

        } else {
            KandyLog.e("GlobalConfigurationResponseHandler",
                    "parseAudioCodecList:  empty preferredAudioCodecList ");
            return null;
        }

        return preferredAudioList;
    }

    /**
     * An internal parser. It parses a JSONArray object into a VideoCodecType array instance. This
     * method will be called from the method {@link #parseSpidrConfiguration(JSONObject)}.
     * 
     * @param preferredVideoCodecList
     *            The data from where the values are parsed.
     * @return the parsed video codec types, or null if the list is empty
     * @throws JSONException
     */
    private static VideoCodecType[] parseVideoCodecList(JSONArray preferredVideoCodecList)
            throws JSONException {
        KandyLog.d("GlobalConfigurationResponseHandler",
                "parseVideoCodecList: preferredVideoCodecList: " + preferredVideoCodecList);

        VideoCodecType[] preferredVideoList = null;

        // The same rules as the audio helper apply: null or empty input returns null, read errors
        // propagate to parseSpidrConfiguration, and unknown or empty names leave null slots. For
        // example, ["h264","AV1"] gives [VC_H264, null]. Only VP8, VP9 and H264 are recognised,
        // ignoring case.
        if (preferredVideoCodecList != null && preferredVideoCodecList.length() > 0) {
            int length = preferredVideoCodecList.length();

            preferredVideoList = new VideoCodecType[length];

            String codecType = null;

            for (int i = 0; i < length; ++i) {

                codecType = preferredVideoCodecList.getString(i);

                if (TextUtils.isEmpty(codecType)) {
                    continue;
                }

                if (codecType.equalsIgnoreCase("VP8")) {
                    preferredVideoList[i] = VideoCodecType.VC_VP8;
                } else if (codecType.equalsIgnoreCase("VP9")) {
                    preferredVideoList[i] = VideoCodecType.VC_VP9;
                } else if (codecType.equalsIgnoreCase("H264")) {
                    preferredVideoList[i] = VideoCodecType.VC_H264;
                }

            }

        } else {

            KandyLog.e("GlobalConfigurationResponseHandler",
                    "parseVideoCodecList:  empty preferredVideoCodecList ");
            return null;
        }

        return preferredVideoList;
    }

}
