/*
 * Extracts domain identity, the spidr_configuration server settings and the kandy_configuration
 * feature flags from a server JSON response. As a ResponseHandler, parseResponse2 bundles them
 * into ProvisioningParams and delivers them to a SpidrConfigListener. Its static helpers are also
 * called directly by LoginResponseParser. Each key is read in its own try block, so a missing or
 * mistyped value is logged and leaves only that field unset. A whole missing section makes the
 * matching helper return null instead.
 */
package com.ixroto.kandy.login.parser;

import android.text.TextUtils;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;
import com.ixroto.kandy.core.services.login.model.KandyConfiguration;
import com.ixroto.kandy.core.services.login.model.ProvisioningParams;
import com.ixroto.kandy.core.services.login.model.SpidrConfiguration;
import com.ixroto.mobile.api.utilities.CodecSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@link ResponseHandler} is used to parse the domain and spidr_configuration parts of server JSON response
 */
public class SpidrConfigParser extends ResponseHandler {

    private static final String TAG = SpidrConfigParser.class.getSimpleName();

    /**
     * Parses the domain and spidr_configuration parts of server JSON response
     * @param root containing the {@code JSONOBject}
     */
    @Override
    public void parseResponse2(JSONObject root) {
        // A null root is reported as failure 501 and nothing is delivered to the listener.
        if (root == null) {
            handleFailure(501, " empty response");
            return;
        }

        // Both values start as null, so a missing key passes null into the params rather than
        // stopping the parse.
        String domainName = null;
        String accountId = null;
        try {
            domainName = root.getString("domain_name");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            accountId = root.getString("domain_access_token");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }
        ProvisioningParams provParams = new ProvisioningParams();
        // The access token goes to setRegion and the domain name to setAccountId.
        provParams.setRegion(accountId);
        provParams.setAccountId(domainName);

        // parse spidr configuration
        if (!root.has("spidr_configuration")) {
            // Without the section, the listener still receives params carrying only the two domain
            // values. On this path kandy_configuration is not read at all.
            KandyLog.w(TAG, "parseResponse:  missing spidrConfiguration in JSON resnse");
            ((SpidrConfigListener) listener).onSpidrConfigParsed(provParams);
            return;
        }
        // This can still be null when the key is present but its value is not an object.
        SpidrConfiguration spidrConfiguration = parseSpidrConfiguration(root);
        provParams.setServerConfig(spidrConfiguration);

        // The flags are parsed independently and come back null when kandy_configuration is
        // absent, even if spidr_configuration parsed.
        KandyConfiguration spidrConfigData = parseKandyConfiguration(root);
        provParams.setFlags(spidrConfigData);
        ((SpidrConfigListener) listener).onSpidrConfigParsed(provParams);
    }

    /**
     * Parses the spidr_configuration part of server JSON response
     * @param root containing the {@code JSONOBject}
     */
    public static SpidrConfiguration parseSpidrConfiguration(JSONObject root) {
        KandyLog.d(TAG, "parseSpidrConfiguration");
        if (root == null) {
            KandyLog.w(TAG, "parseSpidrConfiguration:  empty data");
            return null;
        }

        JSONObject spidrConfig = null;
        // A key that is present but not an object gets past this check and is caught by the
        // getJSONObject call below.
        if (!root.has("spidr_configuration")) {
            KandyLog.w(TAG, "parseSpidrConfiguration:  data not contain spidr_configuration");
            return null;
        }

        // The object is created before the lookup and is discarded if the lookup fails.
        SpidrConfiguration spidrData = new SpidrConfiguration();
        try {
            spidrConfig = root.getJSONObject("spidr_configuration");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
            KandyLog.w(TAG, "parseResponse:  missing spidrConfiguration in JSON data");
            return null;
        }

        try {
            // REST and WebSocket addresses are read as strings and their ports with getInt, so a
            // non-numeric port leaves only that port unset.
            spidrData.setRestServerIp(spidrConfig.getString("REST_server_address"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setRestServerPort(spidrConfig.getInt("REST_server_port"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setKandyVersion(spidrConfig.getString("REST_API_version"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setWebSocketServerIp(spidrConfig.getString("webSocket_server_address"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setWebSocketServerPort(spidrConfig.getInt("webSocket_server_port"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setSecuredWSProtocol(spidrConfig.getBoolean("webSocket_secure"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // The ICE server address is stored through setRelayServerIp and its port through
            // setIceAgentPort.
            spidrData.setRelayServerIp(spidrConfig.getString("ICE_server_address"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setIceAgentPort(spidrConfig.getInt("ICE_server_port"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // The list is set only after the whole loop succeeds. If any element makes getString
            // throw, setIceServerList is never called and no partial list is kept.
            JSONArray jsonArray = spidrConfig.getJSONArray("ICE_servers");
            List<String> iceServers = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); ++i) {
                iceServers.add(jsonArray.getString(i));
            }
            spidrData.setIceServerList(iceServers);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // subscription_expire_time_seconds is stored through setSignalingPort.
            spidrData.setSignalingPort(spidrConfig.getInt("subscription_expire_time_seconds"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // REST_protocol goes to setHttpProtocol and server_certificate to setSipDomain.
            spidrData.setHttpProtocol(spidrConfig.getString("REST_protocol"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setSipDomain(spidrConfig.getString("server_certificate"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setDTLS(spidrConfig.getBoolean("use_DTLS"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setAuditEnabled(spidrConfig.getBoolean("audit_enable"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setAuditFrequence(spidrConfig.getInt("audit_packet_frequency"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }


        // An empty codec array makes parseAudioCodecList return null, and the CodecSet is then
        // built with a null audio list. The second CodecSet argument is always null here.
        CodecSet.AudioCodecType PreferredAudioCodecSet[];
        try {
            // A JSONException thrown while reading codec names propagates here, so no preferred
            // codec set is stored at all.
            PreferredAudioCodecSet = parseAudioCodecList(spidrConfig
                    .getJSONArray("preferred_audio_codec_list"));
            CodecSet codecSet = new CodecSet(PreferredAudioCodecSet, null);
            spidrData.setPreferredCodecSet(codecSet);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }


        try {
            // disconnect_on_idle is stored through setIceCollectionEnabled and
            // disconnect_timeout_seconds through setIceCandidateCount.
            spidrData.setIceCollectionEnabled(spidrConfig.getBoolean("disconnect_on_idle"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setIceCandidateCount(spidrConfig.getInt("disconnect_timeout_seconds"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }


        try {
            // As with ICE_servers, the feature list is all or nothing: one failing element leaves
            // the supported features unset.
            JSONArray jsonArray = spidrConfig.getJSONArray("supported_call_features");
            List<String> features = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                features.add(jsonArray.getString(i));
            }
            spidrData.setSupportedCallFeatures(features);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }
        

        try {
            // The last two keys are independent of the rest, so they still parse when earlier keys
            // are missing.
            spidrData.setIceCollectionTimeout(spidrConfig.getInt("ice_collection_timeout"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            spidrData.setRtcpMuxEnabled(spidrConfig.getBoolean("rtcp_mux_enabled"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        return spidrData;
    }

    /**
     * Parses the kandy_configuration part of server JSON response
     * @param root containing the {@code JSONOBject}
     */
    public static KandyConfiguration parseKandyConfiguration(JSONObject root) {
        JSONObject kandyConfiguration = null;
        // kdata is allocated before the null checks but is returned only when the section parses.
        KandyConfiguration kdata = new KandyConfiguration();
        if (root == null) {
            KandyLog.w(TAG, "parseKandyConfigurationData:  empty data");
            return null;
        }

        // A missing section returns null, not an object with default flags.
        if (!root.has("kandy_configuration")) {
            KandyLog.w(TAG, "parseKandyConfigurationData:  data not contain kandy_configuration");
            return null;
        }
        try {
            kandyConfiguration = root.getJSONObject("kandy_configuration");
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseKandyConfigurationData:  data not contain kandy_configuration");
            return null;
        }

        try {
            // The three flags are read separately, so a response carrying only
            // analytics_report_enabled still sets that one flag.
            kdata.setWakeupDestinationBeforeCallEnabled(kandyConfiguration.getBoolean("wakeup_destination_before_call_enabled"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            kdata.setQualityCallReportEnabled(kandyConfiguration.getBoolean("quality_call_report_enabled"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            kdata.setAnalyticsReportEnabled(kandyConfiguration.getBoolean("analytics_report_enabled"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }


        return kdata;
    }

    /**
     * Parses  the audio-codecs part of server JSON response
     * @param preferredAudioCodecList containing the array of allowed  audio-codes
     */
    public static CodecSet.AudioCodecType[] parseAudioCodecList(JSONArray preferredAudioCodecList) throws JSONException {
        // Exceptions from getString inside the loop are not caught here. They reach the caller,
        // which then drops the whole codec set.
        KandyLog.d(TAG, "parseAudioCodecList: preferredAudioCodecList: " + preferredAudioCodecList);
        // A null or empty list returns null rather than an empty array.
        if (preferredAudioCodecList == null || preferredAudioCodecList.length() < 1) {
            KandyLog.e(TAG, "parseAudioCodecList:  empty preferredAudioCodecList ");
            return null;
        }
        int length = preferredAudioCodecList.length();
        // The result keeps each input index, so empty or unrecognised names leave null at their
        // position. For example, ["opus","foo","PCMU"] gives [AC_OPUS, null, AC_PCMU].
        CodecSet.AudioCodecType audioCodecSet[] = new CodecSet.AudioCodecType[length];
        for (int i = 0; i < length; i++) {
            final String codec = preferredAudioCodecList.getString(i);
            if (TextUtils.isEmpty(codec)) {
                continue;
            }
            // Matching ignores case, so "Opus" and "OPUS" both map to AC_OPUS.
            if (codec.equalsIgnoreCase("OPUS")) {
                audioCodecSet[i] = CodecSet.AudioCodecType.AC_OPUS;
            } else if (codec.equalsIgnoreCase("PCMA")) {
                audioCodecSet[i] = CodecSet.AudioCodecType.AC_PCMA;
            } else if (codec.equalsIgnoreCase("PCMU")) {
                audioCodecSet[i] = CodecSet.AudioCodecType.AC_PCMU;
            } else if (codec.equalsIgnoreCase("ISAC")) {
                audioCodecSet[i] = CodecSet.AudioCodecType.AC_ISAC;
            } else if (codec.equalsIgnoreCase("G722")) {
                audioCodecSet[i] = CodecSet.AudioCodecType.AC_G722;
            } else if (codec.equalsIgnoreCase("ILBC")) {
                audioCodecSet[i] = CodecSet.AudioCodecType.AC_ILBC;
            }
        }
        return audioCodecSet;
    }
}
