/*
 * Holds process-wide SDK settings in one lazily created instance and turns them, along with
 * session, domain, user and media configuration, into a JSON diagnostics report. The constructor
 * picks a default host URL from Settings.environment, and setters then change fields in place. Two
 * setters reach into other components: the power saver setter notifies WebSocketConnectionManager,
 * and the WebRTC log setter writes the log level into the shared Configuration. getReport calls
 * buildReport, which nests the objects from buildUserInfo, buildDomainData, buildApiInfo and
 * buildConfigurationInfo, adds the analytics report filter, and prints the result. Each put has
 * its own try block, so a failing key is logged and skipped while the rest of the report is still
 * built.
 */
package com.ixroto.kandy.settings;

import android.hardware.Camera;

import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.KandyServices;
import com.ixroto.kandy.analytics.settings.KandyAccessSettings;
import com.ixroto.kandy.websocket.WebSocketConnectionManager;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;

import java.util.Arrays;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public KandyGlobalSettingsImpl class is used for setting global Kandy settings.<br />
 * Example:<br />
 * KandyGlobalSettingsImpl.getInstance().setKandyHostURL("your kandy host url");
 */
public final class KandyGlobalSettingsImpl implements IKandyGlobalSettings {

    /**
     * The single shared instance. It stays null until the first getInstance call creates it, and
     * that same object is returned on every later call.
     */
    private static KandyGlobalSettingsImpl instance;

    /** Host url according to specified environment type */
    public String hostUrl;

    /**
     * Starts as true. setPowerSaverEnable compares the requested value against this field, so a
     * call with the current value only logs. The value is reported as power_saver_enabled.
     */
    private boolean powerSaverEnabled = true;

    /** indicates if certificate pinning is enabled */
    private boolean certificatePinningEnabled;

    /**
     * Only stored and read back here. It is reported under kandy_configuration as
     * wakeup_destination_before_call_enabled.
     */
    private boolean wakeupDestinationBeforeCallEnabled = false;

    /**
     * The field has no initializer, but the constructor sets it to true, so automatic
     * acknowledgement of events is on by default.
     */
    private boolean enableEventsAutomaticAck;

    /**
     * Constructs a settings object, choosing the host URL by the configured environment.
     */
    private KandyGlobalSettingsImpl() {
        String url;
        // Only PRODUCTION selects the production URL. DEVELOPMENT and any other environment value,
        // through the default branch, get the development URL.
        switch(Settings.environment){
            case DEVELOPMENT:
                url = "https://dev-api.sdk.example";
                break;

            case PRODUCTION:
                url = "https://api.sdk.example";
                break;

            default:
                url = "https://dev-api.sdk.example";
                break;
        }
        // This is only the default. setKandyHostURL can replace it later, and buildApiInfo reports
        // whatever value is current when the report is built.
        hostUrl = url;
        enableEventsAutomaticAck = true;
    }

    /**
     * This method get instance of KandyGlobalSettings
     * @return the settings singleton
     */
    public static KandyGlobalSettingsImpl getInstance() {

        // The constructor reads Settings.environment at this moment. Settings.environment must
        // therefore be set before the first call for it to affect the default host URL, because
        // later changes to it are not seen.
        if (instance == null) {
            instance = new KandyGlobalSettingsImpl();
        }

        return instance;
    }

    @Override
    public final void setKandyDomainSecret(String kandyKey) {

        // The secret is not kept in this class. It is written to the domain held by the KandyCore
        // session manager, and buildDomainData later reads it back through Kandy.getSession() and
        // reports it only in masked form.
        KandyCore.getInstance().getSessionManager().getDomain().setApiSecret(kandyKey);

    }

    /**
     * Sets the Kandy host URL.
     *
     * @param kandyHostUrl
     *            Kandy host url
     */
    @Override
    public final void setKandyHostURL(String kandyHostUrl) {
        // The value is stored as given, with no check on its form. It replaces the
        // environment-based default chosen in the constructor.
        hostUrl = kandyHostUrl;
    }

    /**
     * Gets a Kandy host URL currently configured.
     *
     * @return Kandy hostURL
     */
    @Override
    public final String getKandyHostURL() {
        return hostUrl;
    }

    /**
     * Build Kandy JSON report.
     *
     * @return report as JSON object
     */
    private JSONObject buildReport() {
        KandyLog.d("KandyGlobalSettings", "getJsonReport: hidePasswords: " + true);
        // jobj is the outer object. It holds "report" (kandy_sdk, kandy_api, power_saver_enabled,
        // spidr_sdk) and, beside it, analytics_report_configuration and kandy_configuration.
        JSONObject jobj = new JSONObject();
        JSONObject report = new JSONObject();

        // Collects the SDK version, user info and domain data. It is added to report under
        // kandy_sdk.
        JSONObject kandyInfoSDK = new JSONObject();

        try {
            kandyInfoSDK.put("version", "1.8.49");
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            // buildUserInfo runs before put is attempted. Only JSONException is caught here, so
            // any other exception thrown while reading the session leaves buildReport.
            kandyInfoSDK.put("user_info", buildUserInfo());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            // The domain object carries the API secret only as the output of maskSecret, never as
            // the raw value.
            kandyInfoSDK.put("domain_data", buildDomainData());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            report.put("kandy_sdk", kandyInfoSDK);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            report.put("kandy_api", buildApiInfo());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            report.put("power_saver_enabled", powerSaverEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }


        // Gathers the media SDK configuration and its version. It goes into report under
        // spidr_sdk.
        JSONObject spidrJSONObject = new JSONObject();
        try {
            // buildConfigurationInfo catches its own put failures. The surrounding try covers the
            // put of the finished object into spidrJSONObject.
            JSONObject configurationJSONObject = buildConfigurationInfo();
            spidrJSONObject.put("configuration", configurationJSONObject);
        } catch (JSONException e1) {
            e1.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e1.getLocalizedMessage(), e1);
        }
        try {
            KandyCore.getInstance().getModules().getAccessModule().getSession();
            // The version comes from KandyAccessSettings rather than from the constant used for
            // kandy_sdk.
            spidrJSONObject.put("version", KandyAccessSettings.getSdkVersion());

        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e
                    .getLocalizedMessage(), e);
        }

        // Add spidr json
        try {
            report.put("spidr_sdk", spidrJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            jobj.put("report", report);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }

        /***  kandy configuration ***/

        JSONObject kConfiguration = new JSONObject();

        // kConfiguration is filled after report has already been added to jobj. It is attached to
        // jobj on its own, under kandy_configuration.
        try {
            kConfiguration.put("wakeup_destination_before_call_enabled", wakeupDestinationBeforeCallEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            KandyCore.getInstance();
            // The analytics report filter is serialized by its own toJson and placed at the top
            // level, next to "report" rather than inside it.
            jobj.put("analytics_report_configuration",KandyServices.getEngine().getReportFilter().toJson());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            jobj.put("kandy_configuration", kConfiguration);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage(), e);
        }

        return jobj;
    }

    /**
     * Get Kandy JSON settings report data as string.
     *
     * @return report data as string
     */
    @Override
    public final String getReport() {
        KandyLog.d("KandyGlobalSettings", "getReport:  ");
        JSONObject jsonObject = buildReport();
        String jsonString;
        try {
            // toString(4) indents nested objects by four spaces for readable output. If it throws
            // JSONException, the compact toString() form is returned instead, so the caller still
            // gets the report text.
            jsonString = jsonObject.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getReport:  " + e.getLocalizedMessage() + " Will be returned simple json string", e);
            jsonString = jsonObject.toString();
        }

        return jsonString;
    }

    /**
     * Build Kandy domain data JSON object.
     *
     * @return message data as JSON object
     */
    private static JSONObject buildDomainData() {
        // The API key and domain name are reported as read. Only the secret goes through
        // maskSecret, so a set secret shows as eight asterisks and an unset one maps to null.
        String apiKey = Kandy.getSession().getKandyDomain().getApiKey();
        String apiSecret = maskSecret(Kandy.getSession().getKandyDomain().getApiSecret());
        String domainName = Kandy.getSession().getKandyDomain().getName();

        JSONObject domain = new JSONObject();

        try {
            domain.put("api_key", apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getKandyDomain:  " + e.getLocalizedMessage(), e);
        }
        try {
            domain.put("api_secret", apiSecret);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getKandyDomain:  " + e.getLocalizedMessage(), e);
        }
        try {
            domain.put("name", domainName);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getKandyDomain:  " + e.getLocalizedMessage(), e);
        }

        return domain;
    }

    /**
     * Build Kandy API report data JSON object.
     *
     * @return message data as JSON object
     */
    private JSONObject buildApiInfo() {
        JSONObject apiJson = new JSONObject();
        String version = Settings.VERSION;
        String kandyHostUrl = getKandyHostURL();

        try {
            apiJson.put("api_version", version);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getKandyAPIInfo:  " + e.getLocalizedMessage(), e);
        }
        try {
            apiJson.put("api_host", kandyHostUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getKandyAPIInfo:  " + e.getLocalizedMessage(), e);
        }
        return apiJson;
    }

    /**
     * Build Kandy user information data as JSON object.
     *
     * @return data as JSON object
     */
    private static JSONObject buildUserInfo() {
        JSONObject userInfo = new JSONObject();
        // Each missing user field is replaced by "NA", so the four keys of user_info are always
        // present with string values.
        String user = Kandy.getSession().getKandyUser().getUser();
        if (user == null) {
            user = "NA";
        }
        String userId = Kandy.getSession().getKandyUser().getUserId();
        if (userId == null) {
            userId = "NA";
        }
        // The password is masked before the null check. A null password gives null from maskSecret
        // and then "NA", while any set password, even an empty one, becomes "********".
        String password = maskSecret(Kandy.getSession().getKandyUser().getPassword());
        if (password == null) {
            password = "NA";
        }
        String kandyDeviceId = Kandy.getSession().getKandyUser().getKandyDeviceId();
        if (kandyDeviceId == null) {
            kandyDeviceId = "NA";
        }

        try {
            userInfo.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getKandyUserInfo:  " + e.getLocalizedMessage(), e);
        }
        try {
            userInfo.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getKandyUserInfo:  " + e.getLocalizedMessage(), e);
        }
        try {
            userInfo.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getKandyUserInfo:  " + e.getLocalizedMessage(), e);
        }
        try {
            userInfo.put("kandy_device_id", kandyDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getKandyUserInfo:  " + e.getLocalizedMessage(), e);
        }
        return userInfo;
    }

    /**
     * Replaces a secret value with a placeholder for reporting.
     *
     * @param value secret value
     * @return placeholder, or {@code null} if the value is not set
     */
    private static String maskSecret(String value) {
        // The placeholder does not depend on the input. For example, "abc" and a long secret both
        // become "********", and an empty string does as well, so the report never carries the
        // secret's content or length.
        return value == null ? null : "********";
    }

    /**
     * Reads the Configuration held by the access module session and turns each setting into a
     * JSON-friendly value. Unset strings and enums become "NA", the camera mode becomes a constant
     * name, the codec arrays become bracketed strings, and the ICE servers become an array of
     * URLs. Each value is then put under its own key, again with per-key exception handling.
     */
    private static JSONObject buildConfigurationInfo() {
        JSONObject configationJsonObject = new JSONObject();
        String userName;
        String password;
        String restServerIp;
        String websocketServerIp;
        // Placeholders like this one remain in the output whenever the matching configuration
        // value is null or unrecognised.
        String videoResolution = "NA";
        int restServerPort;
        int websocketServerPort;
        boolean http;
        boolean dtls;
        // Stays -1 in the report when reading the expire time throws NullPointerException.
        int subscribeExpires = -1;
        String certificate = "NA";
        boolean auditEnabled;
        int auditFrequency;
        String orientationMode = "NA";
        int dtmfToneDuration;
        String cameraPosition = "NA";
        String connektionType = "NA";
        String preferredAudioCodecListJson;
        String preferredVideoCodecListJson;
        String subscriptionLocalization = "NA";

        //Kandy configuration
        Configuration configuration = KandyCore.getInstance().getModules().getAccessModule()
                .getSession().getConfiguration();

        userName = configuration.getUsername();
        if (userName == null) {
            userName = "NA";
        }

        // Same masking rule as for the user password: a null value becomes "NA", and any set value
        // becomes eight asterisks.
        password = maskSecret(configuration.getPassword());
        if (password == null) {
            password = "NA";
        }

        restServerIp = configuration.getRestServerIp();
        if (restServerIp == null) {
            restServerIp = "NA";
        }

        websocketServerIp = configuration.getWebSocketServerIp();
        if (websocketServerIp == null) {
            websocketServerIp = "NA";
        }

        Camera.Size videoResolutionSize = configuration.getVideoResolution();
        if (videoResolutionSize != null) {
            // The width and height are joined with "x". For example, a 640 by 480 size is reported
            // as "640x480".
            videoResolution = videoResolutionSize.width + "x" + videoResolutionSize.height;
        }

        restServerPort = configuration.getRestServerPort();
        websocketServerPort = configuration.getWebSocketServerPort();
        http = configuration.getRequestHttpProtocol();
        dtls = configuration.isDTLS();
        try {
            // A NullPointerException thrown by this getter is swallowed on purpose, leaving the -1
            // set above in place.
            subscribeExpires = configuration.getSubscriptionExpireTime();
        } catch (NullPointerException e) {
            // expire time not set, report -1
        }
        if (configuration.getServerCertificate() != null) {
            // The certificate object is reported through its own toString form.
            certificate = configuration.getServerCertificate().toString();
        }
        auditEnabled = configuration.isAuditEnabled();
        auditFrequency = configuration.getAuditFrequence();
        if (configuration.getOrientationMode() != null) {
            // name() gives the enum constant's declared name, so the report shows the mode
            // identifier rather than an ordinal.
            orientationMode = configuration.getOrientationMode().name();
        }
        dtmfToneDuration = configuration.getDtmfToneDuration();
        int defaultCameraMode = configuration.getDefaultCameraMode();
        // Only the two Android facing constants are mapped to names. Any other camera mode value
        // leaves cameraPosition as "NA".
        if (defaultCameraMode == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraPosition = "CAMERA_FACING_BACK";
        } else if (defaultCameraMode == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraPosition = "CAMERA_FACING_FRONT";
        }
        if (configuration.getNotificationType() != null) {
            // The notification type's enum name is reported under the key connection_type.
            connektionType = configuration.getNotificationType().name();
        }

        CodecSet codecSet = configuration.getPreferredCodecSet();

        if (codecSet != null) {
            // Arrays.toString renders the codecs as "[a, b]" from each element's toString. When no
            // codec set is configured, both lists get the same fixed text instead.
            preferredAudioCodecListJson = Arrays.toString(codecSet.audioCodecs);
        } else {
            preferredAudioCodecListJson = "USE SPiDER SDK DEFAULTS";
        }
        if (codecSet != null) {
            preferredVideoCodecListJson = Arrays.toString(codecSet.videoCodecs);
        } else {
            preferredVideoCodecListJson = "USE SPiDER SDK DEFAULTS";
        }

        ICEServers iceServers = null;

        // ICE servers are read only when the configuration returns a non-null value, so iceServers
        // stays null otherwise.
        if (configuration.getICEServers() != null) {
            iceServers = configuration.getICEServers();
        }

        Collection<ICEServers.ICEServer> servers = null;

        if (iceServers != null) {
            servers = iceServers.getIceServers();
        }

        JSONArray iceServerJSONArray = new JSONArray();

        // A missing or empty server collection gives the one-element array ["NA"], so
        // ice_server_uri is always an array.
        if (servers == null || servers.isEmpty()) {
            iceServerJSONArray.put("NA");
        } else {
            for (ICEServers.ICEServer server : servers) {
                // One URL per server, added in the collection's iteration order.
                iceServerJSONArray.put(server.getUrl());
            }
        }

        try {
            configationJsonObject.put("user_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("user_password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("rest_server_ip", restServerIp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("rest_server_port", restServerPort);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("web_socket_server_ip", websocketServerIp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("request_protocol_http", http);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("web_socket_server_port", websocketServerPort);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("connection_type", connektionType);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e
                    .getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("dtls", dtls);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("certificate", certificate);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("ice_server_uri", iceServerJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            configationJsonObject.put("audit_enable", auditEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            configationJsonObject.put("audit_frequency", auditFrequency);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            configationJsonObject.put("camera_position", cameraPosition);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("dtmf_tone_duration", dtmfToneDuration);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("subscription_expires", subscribeExpires);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("preferred_audio_codec_list", preferredAudioCodecListJson);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("preferred_video_codec_list", preferredVideoCodecListJson);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            configationJsonObject.put("subscription_localization", subscriptionLocalization);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("orientation_mode", orientationMode);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }
        try {
            configationJsonObject.put("video_resolution", videoResolution);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w("KandyGlobalSettings", "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        return configationJsonObject;
    }

    /** Set power saver mode */
    @Override
    public final void setPowerSaverEnable(boolean powerSaverEnable) {
        // Work is done only when the value actually changes. When power saver is being turned off,
        // the core connection manager is registered as the WebSocket event listener before the
        // manager is told about the new mode. Turning it on only sends the notification.
        if (powerSaverEnable != this.powerSaverEnabled) {
            this.powerSaverEnabled = powerSaverEnable;
            KandyLog.d("KandyGlobalSettings", "setPowerSaverEnable: " + powerSaverEnable);
            if (!powerSaverEnable) {
                WebSocketConnectionManager.getInstance().setEventListener(KandyCore.getInstance().getConnectionManager());
            }
            WebSocketConnectionManager.getInstance().onPowerModeSettingsChange(powerSaverEnable);
        } else {
            KandyLog.d("KandyGlobalSettings", "setPowerSaverEnable:  we already in " +
                    "this mode:" + powerSaverEnable + " no need to update");
        }
    }

    /** return power saver mode */
    @Override
    public final boolean isPowerSaverEnable() {
        return powerSaverEnabled;
    }

    /**
     * Sets if certificate pinning should be enabled.
     *
     * @param certificatePinningEnabled {@code true} to enable certificate pinning
     */
    @Override
    public final void setCertificatePinningEnabled(boolean certificatePinningEnabled) {
        // Only stored and returned by this class. No other use of the flag appears here.
        this.certificatePinningEnabled = certificatePinningEnabled;
    }

    /**
     * Returns whether certificate pinning is enabled.
     *
     * @return {@code true} if pinning is enabled, {@code false} - otherwise.
     */
    @Override
    public final boolean isCertificatePinningEnabled() {
        return certificatePinningEnabled;
    }
    /**
     * This method indicates whether WebRTC logs output is enabled
     *
     */
    @Override
    public final boolean isWebRTCLogsEnabled(){

        boolean webRtcLogsEnabled = true;
        // The method returns true only when the current log level is exactly TRACE_WEBRTC. Every
        // other level, including TRACE, gives false.
        if(Configuration.getInstance().getLogLevel() != Constants.LogLevel.TRACE_WEBRTC)
            webRtcLogsEnabled = false;

      return webRtcLogsEnabled;
    }

    /**
     * This method enables/disables WebRTC logs output
     * @param enableWebRTCLogs True or False to enable/disable webrtc logs respectively
     *
     */
    @Override
    public final void setWebRTCLogsEnabled(boolean enableWebRTCLogs){

        // Enabling sets TRACE_WEBRTC, and disabling always sets TRACE. For example, if the level
        // was something else and this is called with false, it becomes TRACE, not the earlier
        // level.
        Configuration.getInstance().setLogLevel(enableWebRTCLogs ? Constants.LogLevel
                .TRACE_WEBRTC : Constants.LogLevel.TRACE);

    }

    /**
     * Configuring whether destination wakeup before call is enabled
     */
    @Override
    public final boolean isWakeupDestinationBeforeCallEnabled() {
        return wakeupDestinationBeforeCallEnabled;
    }

    /**
     * A plain store with no side effects. buildReport reads the value when the next report is
     * built.
     */
    public final void setWakeupDestinationBeforeCallEnabled(boolean enableWakeupDestinationBeforeCall) {
        this.wakeupDestinationBeforeCallEnabled = enableWakeupDestinationBeforeCall;
    }

    @Override
    public final boolean isEnableEventsAutomaticAck() {
        return enableEventsAutomaticAck;
    }

    @Override
    public final void setEnableEventsAutomaticAck(boolean enableEventsAutomaticAck) {
        // Only stored here. The default is true, set by the constructor.
        this.enableEventsAutomaticAck = enableEventsAutomaticAck;
    }
}
