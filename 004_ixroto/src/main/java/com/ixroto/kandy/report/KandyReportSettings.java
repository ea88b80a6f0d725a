/*
 * Gathers diagnostic state from the current session, the mobile SDK configuration and the
 * subscription singleton into one nested JSON report, and also holds two settings: the REST host
 * URL and a power-saver flag. buildJsonReport nests report, then kandy_sdk (version, user_info,
 * domain_data), kandy_api (api_version, api_host) and spidr_sdk (configuration, version), with
 * each builder filling its own object. Every put sits in its own try block, so a failed key is
 * logged and skipped while the remaining keys are still written. The secured flag swaps non-null
 * passwords and a present api_secret for asterisks; getReport passes false, so its text carries
 * them as stored. All state lives on one lazily created instance reached through getInstance.
 */
package com.ixroto.kandy.report;

import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.ApiConstants;
import com.ixroto.kandy.core.KandyServiceLocator;
import com.ixroto.kandy.services.notifications.subscription.manager.SubscriptionInfo;
import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyReportSettings implements IKandyGlobalSettings {

    /**
     * Simple class name, used as the tag for every log call in this class.
     */
    private static final String logTag = KandyReportSettings.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static KandyReportSettings instance;
    /**
     * Starts at the environment default from the constructor and can be replaced through
     * setKandyHostURL or by writing the public field directly; buildApiInfo reports it as
     * api_host.
     */
    public String hostUrl;
    /**
     * Defaults to true; within this class it is only written by setPowerSaverEnable and read by
     * isPowerSaverEnabled.
     */
    private boolean powerSaverEnabled = true;


    /**
     * The default host is resolved once, here, so a later change to ApiConstants.environment does
     * not alter hostUrl on an existing instance.
     */
    private KandyReportSettings() {
        hostUrl = buildDefaultHostUrl();
    }

    /**
     * Lazy creation: the constructor, and with it buildDefaultHostUrl, runs only on the first
     * call.
     */
    public static KandyReportSettings getInstance() {
        if (instance == null) {
            instance = new KandyReportSettings();
        }
        return instance;
    }


    /**
     * Use this method to set Kandy API secret (password).
     * <p/>
     * This or third-party API secret you use for authenticating the API functions with
     * <code>KandySession</code>.
     *
     * @param kandyDomainSecret <code>kandy_api_secret</code>.
     */
    public void setKandyDomainSecret(final String kandyDomainSecret) {
        // Nothing is kept in this object; the secret goes straight into the domain held by the
        // session service.
        KandyServiceLocator.getInstance().getSessionService().getDomain().setApiSecret(kandyDomainSecret);
    }

    /**
     * Set Kandy Cloud host URL, so API functions will be performed
     * against this REST API backend server.
     * <p/>
     *
     * @param hostURL <b>IMPORTANT! </b> URL schema should be applied to parameter.
     */
    public void setKandyHostURL(final String hostURL) {
        // Stored exactly as given, with no check of scheme or null, and reported verbatim as
        // api_host.
        this.hostUrl = hostURL;
    }

    public String getKandyHostURL() {
        return this.hostUrl;
    }

    /**
     * Builds the full report tree; secured controls masking in user_info, domain_data and the
     * configuration block. A failure in one section leaves the others in place, so the result may
     * lack keys but is never null, for example
     * {"report":{"kandy_sdk":{...},"kandy_api":{...},"spidr_sdk":{...}}}.
     */
    public JSONObject buildJsonReport(final boolean secured) {
        KandyLog.d(logTag, "getJsonReport: hidePasswords: " + secured);
        JSONObject root = new JSONObject();
        JSONObject kandySdkObjet = new JSONObject();
        JSONObject reportObject = new JSONObject();


        try {
            // The version is the fixed string from getSdkVersion, not read from build metadata.
            kandySdkObjet.put("version", getSdkVersion());
        } catch (JSONException e1) {
            e1.printStackTrace();
            KandyLog.e(logTag, "getReport:  " + e1.getLocalizedMessage(), e1);
        }

        try {
            kandySdkObjet.put("user_info", buildUserInfo(secured));
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(logTag, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            final JSONObject domainData = buildDomainData();
            // Masking runs after buildDomainData returns; the has check means a null secret, which
            // never became a key, is not turned into a masked entry.
            if (secured && domainData.has("api_secret")) {
                domainData.put("api_secret", "********");
            }
            kandySdkObjet.put("domain_data", domainData);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(logTag, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            // kandy_sdk is attached only after its three children are filled in.
            reportObject.put("kandy_sdk", kandySdkObjet);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(logTag, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            reportObject.put("kandy_api", buildApiInfo());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(logTag, "getReport:  " + e.getLocalizedMessage(), e);
        }


        // Built the same way as kandy_sdk: children first, then attached to reportObject.
        JSONObject spidr_sdk = new JSONObject();

        try {
            spidr_sdk.put("configuration", buildConfigurationInfo(secured));
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(logTag, "getReport:  " + e.getLocalizedMessage(), e);

        }

        try {
            // The SDK version is looked up through the service locator chain; only JSONException
            // is handled here, so any other exception from that lookup propagates out of
            // buildJsonReport.
            spidr_sdk.put("version", KandyServiceLocator.getInstance().getCommunicationManager().getSpidrService().getMobileSdk().getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }

        try {
            reportObject.put("spidr_sdk", spidr_sdk);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(logTag, "getReport:  " + e.getLocalizedMessage(), e);
        }

        try {
            // Wrapping under the single top-level key report is the last step, so root always has
            // at most that one key.
            root.put("report", reportObject);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(logTag, "getReport:  " + e.getLocalizedMessage(), e);
        }
        // Returned even when some sections failed; callers get whatever keys were written.
        return root;
    }


    /**
     * Always builds the unmasked report, then renders it with four-space indentation.
     */
    public String getReport() {
        KandyLog.d(logTag, "getReport:  ");
        final JSONObject root = buildJsonReport(false);
        String str = null;
        try {
            str = root.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getReport:  " + e.getLocalizedMessage() + " Will be returned simple json string", e);
            // Fallback to compact rendering keeps the method returning the report text instead of
            // null when indenting fails.
            str = root.toString();

        }
        return str;
    }

    /**
     * Only PRODUCTION selects the production host; DEVELOPMENT and any other environment value
     * fall through to the development host.
     */
    private static String buildDefaultHostUrl() {
        switch (ApiConstants.environment) {
            case DEVELOPMENT:
                return "https://dev-api.vendor.example";
            case PRODUCTION:
                return "https://api.vendor.example";
            default:
                return "https://dev-api.vendor.example";
        }
    }


    /**
     * No masking happens here. api_secret is written as read from the session domain, and
     * buildJsonReport masks it when secured is true. org.json drops a key whose value is null, so
     * a missing key, secret or name leaves that field out rather than showing "NA".
     */
    private JSONObject buildDomainData() {
        // Each of the three values comes from its own lookup through Kandy.getSession(), so the
        // session and domain must already exist when a report is built.
        final String apiKey = Kandy.getSession().getKandyDomain().getApiKey();
        final String apiSecret = Kandy.getSession().getKandyDomain().getApiSecret();
        final String domainName = Kandy.getSession().getKandyDomain().getName();
        JSONObject domainObject = new JSONObject();
        try {
            domainObject.put("api_key", apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getKandyDomain:  " + e.getLocalizedMessage(), e);

        }
        try {
            domainObject.put("api_secret", apiSecret);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getKandyDomain:  " + e.getLocalizedMessage(), e);

        }
        try {
            domainObject.put("name", domainName);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getKandyDomain:  " + e.getLocalizedMessage(), e);

        }

        return domainObject;

    }

    /**
     * Hard-coded SDK version string reported under kandy_sdk.version.
     */
    private String getSdkVersion() {
        return "1.6.02";
    }

    /**
     * Two keys: the API version constant and the current host URL as returned by getKandyHostURL,
     * so a host set through setKandyHostURL shows up here.
     */
    private JSONObject buildApiInfo() {
        JSONObject apiObject = new JSONObject();
        final String apiVersion = ApiConstants.apiVersion;
        final String hostURL = getKandyHostURL();
        try {
            apiObject.put("api_version", apiVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getKandyAPIInfo:  " + e.getLocalizedMessage(), e);

        }

        try {
            apiObject.put("api_host", hostURL);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getKandyAPIInfo:  " + e.getLocalizedMessage(), e);

        }
        return apiObject;
    }

    /**
     * Unlike domain data, every field here is replaced by "NA" when null, so all four keys always
     * appear in user_info.
     */
    private JSONObject buildUserInfo(final boolean secured) {
        JSONObject userObject = new JSONObject();

        String user = Kandy.getSession().getKandyUser().getUser();
        if (user == null) {
            user = "NA";
        }

        String userId = Kandy.getSession().getKandyUser().getUserId();

        if (userId == null) {
            userId = "NA";
        }

        // Three outcomes: null gives "NA" whether secured or not; non-null with secured gives
        // "********"; non-null without secured stays in plain text. Example: "abc" with secured
        // true becomes "********".
        String password = Kandy.getSession().getKandyUser().getPassword();
        if (password != null) {
            if (secured) {
                password = "********";
            }
        } else {
            password = "NA";
        }
        String kandyDeviceId = Kandy.getSession().getKandyUser().getKandyDeviceId();
        if (kandyDeviceId == null) {
            kandyDeviceId = "NA";
        }

        try {
            userObject.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getKandyUserInfo:  " + e.getLocalizedMessage(), e);

        }
        try {
            userObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getKandyUserInfo:  " + e.getLocalizedMessage(), e);

        }

        try {
            userObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getKandyUserInfo:  " + e.getLocalizedMessage(), e);

        }

        try {
            userObject.put("kandy_device_id", kandyDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getKandyUserInfo:  " + e.getLocalizedMessage(), e);

        }

        return userObject;
    }

    /**
     * Reads the configuration once into config and flattens it into one object: string fields fall
     * back to "NA" when null, while ints and booleans are written as the configuration returns
     * them.
     */
    private JSONObject buildConfigurationInfo(boolean hidePasswords) {
        JSONObject configObject = new JSONObject();
        Configuration config = KandyServiceLocator.getInstance().getCommunicationManager().getSpidrService().getMobileSdk().getConfiguration();


        String userName = config.getUsername();
        if (userName == null) {
            userName = "NA";
        }

        String user_password = config.getPassword();
        if (user_password != null) {
            if (hidePasswords) {
                user_password = "********";
            }
        } else {
            user_password = "NA";
        }

        String restServerIp = config.getRestServerIp();
        if (restServerIp == null) {
            restServerIp = "NA";
        }

        String webSocketServerIp = config.getWebSocketServerIp();
        if (webSocketServerIp == null) {
            webSocketServerIp = "NA";
        }


        // The description is used only when both the resolution and its description are non-null;
        // otherwise "NA" stays.
        String videoResolution = "NA";
        if (config.getVideoResolution() != null && config.getVideoResolution().getDescription() != null) {
            videoResolution = config.getVideoResolution().getDescription();
        }


        int restServerPort = config.getRestServerPort();

        int webSocketServerPort = config.getWebSocketServerPort();

        boolean requestHttpProtocol = config.getRequestHttpProtocol();


        boolean isDtls = config.isDTLS();

        // -1 marks a failed lookup, so a report showing subscription_expires of -1 means the
        // getter threw rather than a real expiry time.
        int subscription_expires = -1;
        try {
            subscription_expires = config.getSubscriptionExpireTime();
        } catch (NullPointerException e) {
            // getSubscriptionExpireTime may throw a NullPointerException; -1 is reported then
        }

        // Written through the certificate object's toString, so the report shows whatever text
        // that method produces.
        String certificate = "NA";
        if (config.getServerCertificate() != null) {
            certificate = config.getServerCertificate().toString();
        }

        boolean enable_audit = config.isAuditEnabled();

        int audit_frequency = config.getAuditFrequence();

        // The enum constant's name is reported, not a description.
        String orientationMode = "NA";
        if (config.getOrientationMode() != null) {
            orientationMode = config.getOrientationMode().name();
        }

        int dtmfToneDuration = config.getDtmfToneDuration();


        // Mapping: 0 gives CAMERA_FACING_BACK, 1 gives CAMERA_FACING_FRONT, and any other value,
        // such as 2 or -1, leaves "NA".
        String cameraPosition = "NA";
        int defaultCameraMode = config.getDefaultCameraMode();
        if (defaultCameraMode == 0) {
            cameraPosition = "CAMERA_FACING_BACK";
        } else if (defaultCameraMode == 1) {
            cameraPosition = "CAMERA_FACING_FRONT";
        }


        String subscriptionLocalization = "NA";

        String connectionType = "NA";
        // connection_type is the name of the notification type enum, or "NA" when none is set.
        if (config.getNotificationType() != null) {
            connectionType = config.getNotificationType().name();
        }

        String subscription_id = "NA";
        // The subscription id comes from the SubscriptionInfo singleton rather than from config,
        // so it reflects the live subscription state.
        if (SubscriptionInfo.getInstance().getSubscriptionId() != null) {
            subscription_id = SubscriptionInfo.getInstance().getSubscriptionId();
        }

        String iceServerUri = "";
        String iceServerIP = "";
        String iceServerPort = "";


        // A null codec set means no preference was configured; both codec entries then carry the
        // fixed placeholder text instead of a list.
        CodecSet codecSet = config.getPreferredCodecSet();


        // Arrays.toString renders the codec array in bracket form, for example [A, B]; an empty
        // array gives [].
        String audioCodecString = (codecSet != null) ? Arrays.toString(codecSet.audioCodecs) : "USE SPiDER SDK DEFAULTS";
        String videoCodecString = (codecSet != null) ? Arrays.toString(codecSet.videoCodecs) : "USE SPiDER SDK DEFAULTS";

        // A value such as host:3478 splits into ice_server_ip host and ice_server_port 3478; a
        // value without a colon is taken whole as the IP and leaves the port empty.
        if ((iceServerUri != null) && (!iceServerUri.isEmpty())) {
            if (iceServerUri.contains(":")) {
                String iceStun = iceServerUri;
                String[] parts = iceStun.split(":");
                if (parts.length > 0) {
                    iceServerIP = parts[0];
                    if (parts.length >= 2) {
                        iceServerPort = parts[1];
                    }
                }
            } else {
                iceServerIP = iceServerUri;
            }

        } else if (iceServerUri == null) {
            // A null URI is reported as "NA"; an empty one stays empty and so do the IP and port.
            iceServerUri = "NA";
        }


        try {
            configObject.put("user_name", userName);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }

        try {
            configObject.put("user_password", user_password);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
//ip and port
        try {
            configObject.put("rest_server_ip", restServerIp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }

        // Ports are written as JSON numbers, not strings.
        try {
            configObject.put("rest_server_port", restServerPort);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("web_socket_server_ip", webSocketServerIp);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            // Booleans such as this and dtls go in as JSON true or false.
            configObject.put("request_protocol_http", requestHttpProtocol);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("web_socket_server_port", webSocketServerPort);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }


        try {
            configObject.put("connection_type", connectionType);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }


        try {
            configObject.put("dtls", isDtls);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("certificate", certificate);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("ice_server_ip", iceServerIP);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("ice_server_port", iceServerPort);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("ice_server_uri", iceServerUri);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("audit_enable", enable_audit);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("audit_frequency", audit_frequency);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("camera_position", cameraPosition);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            // Written as "NA" when the subscription singleton has no id yet.
            configObject.put("subscription_id", subscription_id);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("dtmf_tone_duration", dtmfToneDuration);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            // Holds -1 when getSubscriptionExpireTime threw a NullPointerException above.
            configObject.put("subscription_expires", subscription_expires);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("preferred_audio_codec_list", audioCodecString);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        try {
            configObject.put("preferred_video_codec_list", videoCodecString);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }


        try {
            configObject.put("subscription_localization", subscriptionLocalization);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }

        try {
            configObject.put("orientation_mode", orientationMode);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }

        // The last key written; configObject is returned with every field that was put
        // successfully.
        try {
            configObject.put("video_resolution", videoResolution);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(logTag, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);

        }
        return configObject;
    }

    /**
     * Only stores the flag on the singleton; no code in this class acts on it.
     */
    public void setPowerSaverEnable(boolean powerSaverEnabled) {
        this.powerSaverEnabled = powerSaverEnabled;
    }

    /**
     * Returns true until setPowerSaverEnable(false) is called.
     */
    public boolean isPowerSaverEnabled() {
        return powerSaverEnabled;
    }
}
