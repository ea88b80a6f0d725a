package com.ixroto.kandy.settings;

import com.ixroto.kandy.api.IKandyGlobalSettings;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.realtime.SocketConnectionManager;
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
 * Process-wide singleton holding SDK flags and the host URL, and building the JSON and text
 * diagnostic reports.
 */
public class KandyGlobalSettingsImpl implements IKandyGlobalSettings {
    /**************************************
     *              Fields                *
     **************************************/
    private static final String TAG = KandyGlobalSettingsImpl.class.getSimpleName();

    private static KandyGlobalSettingsImpl instance;

    /**
     * Power saver, quality and analytics reports start enabled; certificate pinning and
     * wakeup-before-call start disabled.
     */
    private boolean powerSaverEnabled = true;
    private boolean certificatePinningEnabled;
    private boolean qualityCallReportEnabled = true;
    private boolean analyticsReportEnabled = true;
    private boolean wakeupDestinationBeforeCallEnabled = false;


    /**
     * Public field, so code can change the host without going through setKandyHostURL.
     */
    public String kandyHostUrl;

    /**************************************
     *              Constructors          *
     **************************************/
    private KandyGlobalSettingsImpl() {

        // The default host is chosen once, from KandyConfig.environment as it is at first
        // getInstance; changing the environment later has no effect unless setKandyHostURL is
        // called.
        kandyHostUrl = getDefaultHostURL();
    }


    /**************************************
     *              Methods               *
     **************************************/
    public static KandyGlobalSettingsImpl getInstance(){

        // Lazy creation with no synchronization; the first call fixes the default host.
        if (instance == null) {
            instance = new KandyGlobalSettingsImpl();
        }

        return instance;
    }

    /**
     * Set Kandy domain SECRET.
     * @param apiSecret  Kandy domain API_SECRET
     */
    @Override
    public void setKandyDomainSecret(String apiSecret) {
        // The secret is kept on the auth manager's domain object, not in this class; getDomainData
        // reads it back through the session.
        KandyCore.getInstance().getAuthManager().getKandyDomain().setApiSecret(apiSecret);
    }

    /**
     * Set KandyServer URL. KandySDK will start use it instead of default one.
     * @param url  Kandy host URL.
     */
    @Override
    public void setKandyHostURL(String url) {
        // No validation: null or any string is stored and returned by getKandyHostURL, and a null
        // host drops api_host from the report.
        kandyHostUrl = url;
    }

    /**
     * Return full kandy server url that is now used by Kandy SDK for API requests.
     * @return  Kandy Server Url
     */
    @Override
    public String getKandyHostURL() {
        return kandyHostUrl;
    }

    /**
     * Return all(kandy,spidr) settings that are used by Kandy SDK.
     * Can be used for debug or logging problems
     * @param hidePasswords if <code>true</code> all passwords will present as sequence of "*" characters
     * @return {@link JSONObject} with kandy SDK settings.
     */
    public JSONObject getJsonReport(boolean hidePasswords){
        // Each put has its own try so one JSONException drops only that key and the rest of the
        // report is still built. Only JSONException is caught: a runtime failure in a helper such
        // as getKandyUserInfo or getSpidrSdkConfiguration escapes and aborts the whole report.
        // Result shape: {report:{kandy_sdk:{version,user_info,domain_data}, kandy_api,
        // power_saver_enabled, spidr_sdk:{configuration,version}}, kandy_configuration:{wakeup…,
        // analytics…, quality…}}.
        KandyLog.d(TAG, "getJsonReport: " + "hidePasswords: " + hidePasswords);

        JSONObject report = new JSONObject();
        //Kandy SDK section
        JSONObject kandySDK = new JSONObject();
        try {
            kandySDK.put("version", getSdkVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            kandySDK.put("user_info" , getKandyUserInfo(hidePasswords));
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            JSONObject domainData = getDomainData();
            if (hidePasswords && domainData.has("api_secret")) {
                domainData.put("api_secret", "********");
            }
            kandySDK.put("domain_data" , domainData);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            report.put("kandy_sdk", kandySDK);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }


        try {
            report.put("kandy_api" , getKandyApiInfo());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            report.put("power_saver_enabled" , powerSaverEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }
        //SPiDR SDK section
        JSONObject spidrSDK = new JSONObject();
        try {
            spidrSDK.put("configuration", getSpidrSdkConfiguration(hidePasswords));
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            // Only JSONException is caught; a failure inside the SPiDR module lookup propagates.
            spidrSDK.put("version", KandyCore.getInstance().getModules().getSpidrModule().getSpidrSdk().getVersion());
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            report.put("spidr_sdk", spidrSDK);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }


        JSONObject returnedJSON = new JSONObject();

        try {
            returnedJSON.put("report", report);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }

        // Kept outside report, as a sibling key of the returned object.
        JSONObject kandyConfiguration = new JSONObject();

        try {
            kandyConfiguration.put("wakeup_destination_before_call_enabled", wakeupDestinationBeforeCallEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }
        try {
            kandyConfiguration.put("analytics_report_enabled", analyticsReportEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }
        try {
            kandyConfiguration.put("quality_call_report_enabled", qualityCallReportEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            returnedJSON.put("kandy_configuration", kandyConfiguration);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.e(TAG, "getReport: " + " " + e.getLocalizedMessage(), e);
        }

        return returnedJSON;
    }

    @Override
    public String getReport() {
        KandyLog.d(TAG, "getReport: " + " ");

        // Passes true, so the text report carries the user password, the SPiDR password and the
        // domain secret masked whenever they are set.
        JSONObject jsonReport =getJsonReport(true);

        String stringReport;
        try {
            // Indents nested objects by four spaces; if that throws, the compact single-line form
            // is returned so the caller always gets a string.
            stringReport = jsonReport.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getReport: " + " " + e.getLocalizedMessage() + " Will be returned simple json string", e);
            stringReport = jsonReport.toString();
        }

        return stringReport;
    }


    /**
     * Default kandy server url for KandyConfig.environment
     * @return  Kandy server host
     */
    private static String getDefaultHostURL() {
        // Any environment other than DEVELOPMENT or PRODUCTION falls through to the development
        // host.
        switch(KandyConfig.environment){
            case DEVELOPMENT:
                return "https://dev-api.kandy.io";
            case PRODUCTION:
                return "https://api.kandy.io";
        }
        return "https://dev-api.kandy.io";
    }

    /**
     * Composed kandy domain data information into JSONObject
     * @return  {@link JSONObject} which contains kandy domain data
     */
    private JSONObject getDomainData(){
        // Unlike user info, no NA substitution is done here; org.json's put removes the key for a
        // null value, so a missing key means null.
        String domainAPIKey = Kandy.getSession().getKandyDomain().getApiKey();
        String domainAPISecret = Kandy.getSession().getKandyDomain().getApiSecret();
        String domainName = Kandy.getSession().getKandyDomain().getName();

        JSONObject domainData = new JSONObject();
        try {
            domainData.put("api_key", domainAPIKey);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyDomain: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            // The API secret is stored here as-is; getJsonReport masks it when hidePasswords is
            // true, since the flag never reaches this method.
            domainData.put("api_secret", domainAPISecret);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyDomain: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            domainData.put("name", domainName);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyDomain: " + " " + e.getLocalizedMessage(), e);
        }

        return domainData;
    }

    /**
     * Kandy SDK version.
     * @return  {@link String} with Kandy SDK version
     */
    private String getSdkVersion(){
        // Fixed string, reported unchanged under kandy_sdk.version.
        return "1.6.160";
    }

    /**
     * Info about Kandy Server.
     * Host Url and API version
     * @return  {@link JSONObject} with kandy server info
     */
    private JSONObject getKandyApiInfo(){
        JSONObject kandyAPI = new JSONObject();
        String apiVersion = KandyConfig.apiVersion;
        // Reads through the getter, so the report shows the host in use, including one set by
        // setKandyHostURL.
        String apiHostURL = getKandyHostURL();
        try {
            kandyAPI.put("api_version", apiVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyAPIInfo: " + " " + e.getLocalizedMessage(), e);
        }
        try {
            kandyAPI.put("api_host", apiHostURL);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyAPIInfo: " + " " + e.getLocalizedMessage(), e);
        }

        return kandyAPI;
    }


    /**
     * User Info.
     * For problem Detection reasons missing values will be defined in JSON like NA values
     * @return {@link JSONObject} with Kandy User info. May contain NA values
     */
    private JSONObject getKandyUserInfo(boolean hidePasswords){
        JSONObject userInfo = new JSONObject();

        // Missing user values are written as NA rather than omitted, so the report always has all
        // four keys.
        String user = Kandy.getSession().getKandyUser().getUser();
            if (user == null) {
                user = "NA";
            }

        String userId = Kandy.getSession().getKandyUser().getUserId();
            if(userId == null){
                userId = "NA";
            }

        String password =  Kandy.getSession().getKandyUser().getPassword();
            // Masked only when a password exists and hiding is requested; a null password becomes
            // NA either way, so NA versus ******** shows whether one was set.
            if (password != null) {
                if (hidePasswords) {
                    password = "********";
                }
            }else {
                password = "NA";
            }

        String kandyDeviceId =  Kandy.getSession().getKandyUser().getKandyDeviceId();
            if(kandyDeviceId == null){
                kandyDeviceId = "NA";
            }


        try {
            userInfo.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyUserInfo: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            userInfo.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyUserInfo: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            userInfo.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyUserInfo: " + " " + e.getLocalizedMessage(), e);
        }

        try {
            userInfo.put("kandy_device_id", kandyDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getKandyUserInfo: " + " " + e.getLocalizedMessage(), e);
        }

        return userInfo;
    }


    /**
     * Spidr SDK instance configuration.
     * Data currently used by SPiDR SDK instance.
     * For problem Detection reasons defined in JSON like NA values
     * @return {@link JSONObject} with Spidr SDK configuration. May contain NA default values
     */
    private JSONObject getSpidrSdkConfiguration(boolean hidePasswords){

        JSONObject spidrSDKInfo = new JSONObject();

        // The configuration chain is not null-checked; a failure here escapes getJsonReport.
        Configuration spidrSDKConfiguration = KandyCore.getInstance().getModules().getSpidrModule().getSpidrSdk().getConfiguration();

        String spidr_user_name = spidrSDKConfiguration.getUsername();
        if(spidr_user_name == null){
            spidr_user_name = "NA";
        }

        String spidr_user_password = spidrSDKConfiguration.getPassword();
        // Same rule as the user password: masked only if present and hidePasswords is true, NA
        // when null.
        if(spidr_user_password != null){
            if (hidePasswords) {
                spidr_user_password = "********";
            }
        } else {
            spidr_user_password = "NA";
        }

        String spidr_rest_server_ip = spidrSDKConfiguration.getRestServerIp();
        if(spidr_rest_server_ip == null){
            spidr_rest_server_ip = "NA";
        }

        String spidr_web_socket_server_ip = spidrSDKConfiguration.getWebSocketServerIp();
        if(spidr_web_socket_server_ip == null){
            spidr_web_socket_server_ip = "NA";
        }

        String spidr_video_resolution = "NA";
        // Both the resolution and its description must be non-null, otherwise NA is reported.
        if(spidrSDKConfiguration.getVideoResolution() != null && spidrSDKConfiguration.getVideoResolution().getDescription() != null){
            spidr_video_resolution = spidrSDKConfiguration.getVideoResolution().getDescription();
        }

        // Ports, audit frequency and DTMF duration are reported raw with no NA substitution.
        int spidr_rest_server_port = spidrSDKConfiguration.getRestServerPort();

        int spidr_web_socket_server_port = spidrSDKConfiguration.getWebSocketServerPort();

        boolean spidr_request_http_protocol = spidrSDKConfiguration.getRequestHttpProtocol();

        boolean spidr_is_dtls = spidrSDKConfiguration.isDTLS();

        int spidr_subscription_expire_time;
        // A NullPointerException while reading the expire time is reported as -1 instead of
        // failing the SPiDR section.
        try {
            spidr_subscription_expire_time = spidrSDKConfiguration.getSubscriptionExpireTime();
        } catch (NullPointerException e) {
            spidr_subscription_expire_time = -1;
        }

        String spidr_server_certificate = "NA";
        if(spidrSDKConfiguration.getServerCertificate() != null){
            // The certificate's own toString text is reported; NA only when none is set.
            spidr_server_certificate = spidrSDKConfiguration.getServerCertificate().toString();
        }

        boolean spidr_audit_enabled = spidrSDKConfiguration.isAuditEnabled();

        int spidr_audit_frequency = spidrSDKConfiguration.getAuditFrequence();

        String spidr_orientation_mode = "NA";
        if (spidrSDKConfiguration.getOrientationMode() != null) {
            spidr_orientation_mode = spidrSDKConfiguration.getOrientationMode().name();
        }

        int spidr_dtmf_tone_duration = spidrSDKConfiguration.getDtmfToneDuration();

        String spidr_camera_position = "NA";
        // 0 maps to CAMERA_FACING_BACK, 1 to CAMERA_FACING_FRONT; any other value stays NA.
        int defautlCameraMode = spidrSDKConfiguration.getDefaultCameraMode();
        if(defautlCameraMode == 0){
            spidr_camera_position = "CAMERA_FACING_BACK";
        } else if(defautlCameraMode == 1){
            spidr_camera_position = "CAMERA_FACING_FRONT";
        }

        // Always NA; nothing in this class reads a localization value.
        String spidr_subscription_localization = "NA";

        String spidr_connection_type = "NA";
        if(spidrSDKConfiguration.getNotificationType() != null){
            spidr_connection_type = spidrSDKConfiguration.getNotificationType().name();
        }

        String preferredAudiocodecList, preferredVideocodecList;
        CodecSet preferredCodecSet = spidrSDKConfiguration.getPreferredCodecSet();
        // A null codec set yields a fixed text instead of lists; a non-null set is printed with
        // Arrays.toString, e.g. two audio codecs give "[A, B]".
        preferredAudiocodecList = preferredCodecSet != null ? Arrays.toString(preferredCodecSet.audioCodecs) : "USE SPiDER SDK DEFAULTS";
        preferredVideocodecList = preferredCodecSet != null ? Arrays.toString(preferredCodecSet.videoCodecs) : "USE SPiDER SDK DEFAULTS";

        Collection<ICEServers.ICEServer> spidr_ICE_servers = null;
        if(spidrSDKConfiguration.getICEServers() != null){
            spidr_ICE_servers = spidrSDKConfiguration.getICEServers().getIceServers();
        }

        JSONArray spidr_ice_server_uri_list = new JSONArray();
        // A null or empty server list yields ["NA"]; otherwise URLs are added in the collection's
        // iteration order, e.g. two servers give a two-element array.
        if (spidr_ICE_servers != null && !spidr_ICE_servers.isEmpty()) {
            for (ICEServers.ICEServer spidr_iCEServer : spidr_ICE_servers) {

                spidr_ice_server_uri_list.put(spidr_iCEServer.getUrl());
            }
        } else{
            spidr_ice_server_uri_list.put("NA");
        }


        try {
            spidrSDKInfo.put("user_name", spidr_user_name);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("user_password", spidr_user_password);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("rest_server_ip", spidr_rest_server_ip);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("rest_server_port", spidr_rest_server_port);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("web_socket_server_ip", spidr_web_socket_server_ip);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("request_protocol_http", spidr_request_http_protocol);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("web_socket_server_port", spidr_web_socket_server_port);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("connection_type", spidr_connection_type);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("dtls", spidr_is_dtls);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("certificate", spidr_server_certificate);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("ice_server_uri", spidr_ice_server_uri_list);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("audit_enable", spidr_audit_enabled);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("audit_frequency", spidr_audit_frequency);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("camera_position", spidr_camera_position);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("dtmf_tone_duration", spidr_dtmf_tone_duration);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("subscription_expires", spidr_subscription_expire_time);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("preferred_audio_codec_list", preferredAudiocodecList);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("preferred_video_codec_list", preferredVideocodecList);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("subscription_localization", spidr_subscription_localization);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("orientation_mode", spidr_orientation_mode);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        try {
            spidrSDKInfo.put("video_resolution", spidr_video_resolution);
        } catch (JSONException e) {
            e.printStackTrace();
            KandyLog.w(TAG, "getSPiDRSDKConfiguration: " + e.getLocalizedMessage(), e);
        }

        return spidrSDKInfo;
    }

    /**
     * Set Power Saver mode.
     * @param enable <code>true</code> if power saver is required to enable. Default state - enabled.
     *               <code>false </code> otherwise.
     */
    @Override
    public void setPowerSaverEnable(boolean enable) {
        // Acts only on a real change, so repeated calls with the same value never reach
        // SocketConnectionManager.
        if( enable != powerSaverEnabled){
            // The flag is updated before notifying, so isPowerSaverEnable already returns the new
            // value during onPowerSaverChange.
            powerSaverEnabled = enable;
            KandyLog.d(TAG, "setPowerSaverEnable: " + enable);
            // On disable the message handler is set before onPowerSaverChange runs, so the handler
            // is in place when the socket reacts to the new mode. Enabling leaves the handler as
            // it was.
            if(!enable){
                SocketConnectionManager.getInstance().setMessageHandler(KandyCore.getInstance().getConnectionManager());
            }
            SocketConnectionManager.getInstance().onPowerSaverChange(enable);
        } else {
            KandyLog.d(TAG, "setPowerSaverEnable: " + " we already in this mode:" + enable + " no need to update");
        }
    }

    /**
     * Check Power Saver Mobile.
     * @return {@code true} if power saver mode is enable. Default return value is {@code true}.
     */
    @Override
    public boolean isPowerSaverEnable() {
        return powerSaverEnabled;
    }

    /**
     * Set Certificate Pinning.
     * @param enable <code>true</code> if certificate pinning is required to enable. Default is <code>false</code>.
     *               <code>false </code> otherwise.
     */
    @Override
    public void setCertificatePinningEnabled(boolean enable) {
        // Only stored here; isCertificatePinningEnabled is the single reader shown.
        certificatePinningEnabled = enable;
    }

    /**
     * Check Certificate Pinning.
     * @return {@code true} if certificate pinning is enable. Default return value is {@code false}.
     */
    @Override
    public boolean isCertificatePinningEnabled() {
        return certificatePinningEnabled;
    }

    /**
     * Get the enabled/disabled status of WebRTC logging.
     * @return {@code true} if WebRTC logging is enabled. {@code false} otherwise.
     */
    @Override
    public boolean isWebRTCLogsEnabled() {
        // True only for exactly TRACE_WEBRTC; every other log level, including TRACE, reads as
        // disabled.
        return Configuration.getInstance().getLogLevel() == Constants.LogLevel.TRACE_WEBRTC;
    }

    /**
     * Enable or disable WebRTC logging.
     * @param enable  <code>true</code> sets the TRACE_WEBRTC log level.
     *             <code>false </code> sets the TRACE log level.
     */
    @Override
    public void setWebRTCLogsEnabled(boolean enable) {
        // Disabling always sets TRACE, not the level in use before enabling, so any other earlier
        // level is lost after an enable/disable round trip.
        Configuration.getInstance().setLogLevel(enable ? Constants.LogLevel.TRACE_WEBRTC : Constants.LogLevel.TRACE);
    }

    /**
     * If enabled {QualityReport} will be send to server. Default states - enabled.
     * @return {@code true} if qualityCallReport is enabled. Default return value is {@code true}.
     */
    @Override
    public boolean isQualityCallReportEnabled() {
        return qualityCallReportEnabled;
    }

    /**
     * Sets if Kandy SDK should send quality report.
     * @param qualityCallReportEnabled default value {true};
     */
    public void setQualityCallReportEnabled(boolean qualityCallReportEnabled) {
        // Not part of IKandyGlobalSettings; callers need this class to change it.
        this.qualityCallReportEnabled = qualityCallReportEnabled;
    }

    /**
     * If enabled {AnalyticsReport} will be send to server. Default states - enabled.
     * @return {@code true} if analyticsReport is enabled. Default return value is {@code true}.
     */
    @Override
    public boolean isAnalyticsReportEnabled() {
        return analyticsReportEnabled;
    }

    /**
     * Sets if Kandy SDK should send analitycs report.
     * @param analyticsReportEnabled default value {true};
     */
    public void setAnalyticsReportEnabled(boolean analyticsReportEnabled) {
        // Not part of IKandyGlobalSettings; callers need this class to change it.
        this.analyticsReportEnabled = analyticsReportEnabled;
    }

    /**
     * If enabled SDK will try to wakeup destination user before try to establish media session.
     * Default states - disabled.
     * @return {@code true} if this functionality is enabled. Default return value is {@code false}.
     */
    @Override
    public boolean isWakeupDestinationBeforeCallEnabled() {
        return wakeupDestinationBeforeCallEnabled;
    }

    /**
     * Sets if Kandy SDK should wakeup destination user before try to establish media session.
     * @param value new value;
     */
    public void setWakeupDestinationBeforeCallEnabled(boolean value) {
        // Not part of IKandyGlobalSettings; callers need this class to change it.
        this.wakeupDestinationBeforeCallEnabled= value;
    }
}
