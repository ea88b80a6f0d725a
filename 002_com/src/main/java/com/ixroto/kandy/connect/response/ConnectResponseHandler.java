/*
 * Turns the server's connect response into a SessionConfig and hands it to a
 * ConnectResponseListener. parseResponse2 first derives a clock offset between device and server
 * and stores it in the session manager. It then builds the domain and user objects with the
 * private parsers here. The call, merged call and reporting sections go to the static parsers of
 * GlobalConfigurationResponseHandler, and the media section to
 * WebSocketConfigurationResponseHandler. Both call configurations are also written into the shared
 * KandyAccessSettings session before the result is delivered.
 */
package com.ixroto.kandy.connect.response;

import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.response.handler.BaseResponseHandler;
import com.ixroto.kandy.analytics.settings.CallConfig;
import com.ixroto.kandy.analytics.settings.KandyAccessSettings;
import com.ixroto.kandy.analytics.settings.MediaConfig;
import com.ixroto.kandy.analytics.settings.ReportingState;
import com.ixroto.kandy.analytics.settings.SessionConfig;
import com.ixroto.kandy.core.services.connection.response.WebSocketConfigurationResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the parser for the connect response got from the server. It collects the
 * domain, user and configuration data into a {@link SessionConfig}.
 */
public final class ConnectResponseHandler extends BaseResponseHandler {

    /**
     * The session settings which receive the parsed call configuration.
     */
    private KandyAccessSettings session = KandyCore.getInstance().getModules().
                                                    getAccessModule().getSession();

    /**
     * Constructor
     * 
     * @param listener
     *            notification will be sent using this listener
     */
    public ConnectResponseHandler(ConnectResponseListener listener) {
        // Only a ConnectResponseListener is accepted here, which matches the cast parseResponse2
        // applies to the inherited listener when it delivers the SessionConfig.
        super(listener);
    }

    @Override
    public final void parseResponse2(JSONObject result) {

        KandyLog.d("ConncetResponseHandler", "parseResponse: result received");

        // A null response reports failure 10501 and stops, so no time correction is made and
        // nothing reaches the session. Past this check the private parsers never receive null.
        if (result == null) {
            notifyFailure(10501, " empty response");
            return;
        }

        // Server time calculation start
        try {
            // The correction is local time minus server time. For example, a local time of
            // 1,500,000 ms and a server_timestamp of 1,499,200 ms give 800 ms. A missing or
            // non-numeric server_timestamp throws, skips this whole block and sets no correction,
            // but the rest of the parse still runs.
            long serverTime = result.getLong("server_timestamp");
            long localTime = System.currentTimeMillis();
            // The else branch writes local_timestamp into this same object, which is later stored
            // as the settings JSON. Parsing that object again therefore reuses the first local
            // time and reproduces the same correction, rather than measuring against the current
            // clock.
            if (result.has("local_timestamp")) {
                localTime = result.getLong("local_timestamp");
                KandyLog.d("ConncetResponseHandler", "parseResponse: time correction was found "
                        + (localTime - serverTime));
            } else {
                result.put("local_timestamp", localTime);
                KandyLog.d("ConncetResponseHandler", "parseResponse: new time correction "
                        + (localTime - serverTime));
            }
            KandyCore.getInstance().getSessionManager()
                    .setTimestampCorrection(localTime - serverTime);
        } catch (JSONException e) {
            KandyLog.w("ConncetResponseHandler", "parseResponse:  "
                    + e.getLocalizedMessage());
        }
        // Server time calculation end

        KandyDomain domain = parseDomain(result);
        KandyUser user = parseUser(result);

        // The order matters. The fresh call configuration is stored as access data before the
        // merged parse because parseMergedSpidrConfiguration falls back to the session's current
        // access data when the configuration entries cannot be read. A null from either parse,
        // when spidr_configuration is absent, is stored as is.
        CallConfig callConfig = GlobalConfigurationResponseHandler.parseSpidrConfiguration(result);
        session.setAccessData(callConfig);
        CallConfig mergedCallConfig = GlobalConfigurationResponseHandler
                .parseMergedSpidrConfiguration(result);
        session.setBackupAccessData(mergedCallConfig);

        // This is null when kandy_configuration is absent, and the SessionConfig then carries a
        // null reporting state.
        ReportingState reportingState = GlobalConfigurationResponseHandler
                .parseKandyConfiguration(result);

        MediaConfig mediaConfig = WebSocketConfigurationResponseHandler.parseKandyWebSocketConfiguration(result);

        // collect session data
        SessionConfig sessionsConfig = new SessionConfig();
        sessionsConfig.setDomain(domain);
        sessionsConfig.setUser(user);
        sessionsConfig.setCallConfig(callConfig);
        sessionsConfig.setReportingState(reportingState);
        sessionsConfig.setMediaConfig(mediaConfig);
        sessionsConfig.setSettingsJson(result);

        ((ConnectResponseListener) listener).onResponse(sessionsConfig);
    }

    /**
     * An internal parser. It parses the data from a JSON object into a KandyDomain instance.
     * 
     * @param data
     *            The data from where the values are parsed.
     * @return {@link KandyDomain}
     */
    private static KandyDomain parseDomain(JSONObject data) {
        KandyLog.d("ConncetResponseHandler", "parseDomainData: data received");

        if (data == null) {
            KandyLog.w("ConncetResponseHandler", "parseDomainData:  empty data");
            return null;
        }

        // Each field is read in its own try block, so a missing or mistyped key only leaves that
        // field unset and is logged. The domain object is returned even when every key is absent.
        KandyDomain domain = new KandyDomain();

        try {
            domain.setName(data.getString("domain_name"));
        } catch (JSONException e) {
            KandyLog.w("ConncetResponseHandler", "parseDomainData:  " + e.getLocalizedMessage());
        }

        try {
            domain.setAccessToken(data.getString("domain_access_token"));
        } catch (JSONException e) {
            KandyLog.w("ConncetResponseHandler", "parseDomainData:  " + e.getLocalizedMessage());
        }

        try {

            JSONArray thumbprints = data.getJSONArray("trusted_certificate_thumbprints");

            // Thumbprints are persisted only when the array has entries. An empty array writes
            // nothing, and a missing key is logged like the other fields.
            if (thumbprints != null && thumbprints.length() > 0) {
                KandyCore.getInstance().getPersistence().setTrustedCertificateThumbprints(
                        thumbprints);
            }

        } catch (JSONException e) {
            KandyLog.w("ConncetResponseHandler", "parseDomainData:  " + e.getLocalizedMessage());
        }

        return domain;
    }

    /**
     * An internal parser. It parses the data from a JSON object into a KandyUser instance.
     * 
     * @param data
     *            The data from where the values are parsed.
     * @return {@link KandyUser}
     */
    private static KandyUser parseUser(JSONObject data) {
        KandyLog.d("ConncetResponseHandler", "parseUserData: data received");

        if (data == null) {
            KandyLog.w("ConncetResponseHandler", "parseUserData:  empty data");
            return null;
        }

        // As with the domain, each key is independent, and a missing one leaves only its field
        // unset. The value under user_id goes to setUser and the value under full_user_id goes to
        // setUserId.
        KandyUser user = new KandyUser();

        try {
            user.setKandyDeviceId(data.getString("device_id"));
        } catch (JSONException e) {
            KandyLog.w("ConncetResponseHandler", "parseUserData:  " + e.getLocalizedMessage());
        }

        try {
            user.setAccessToken(data.getString("user_access_token"));
        } catch (JSONException e) {
            KandyLog.w("ConncetResponseHandler", "parseUserData:  " + e.getLocalizedMessage());
        }

        try {
            user.setUser(data.getString("user_id"));
        } catch (JSONException e) {
            KandyLog.w("ConncetResponseHandler", "parseUserData:  " + e.getLocalizedMessage());
        }

        try {
            user.setUserId(data.getString("full_user_id"));
        } catch (JSONException e) {
            KandyLog.w("ConncetResponseHandler", "parseUserData:  " + e.getLocalizedMessage());
        }

        try {
            user.setPassword(data.getString("user_password"));
        } catch (JSONException e) {
            KandyLog.w("ConncetResponseHandler", "parseUserData:  " + e.getLocalizedMessage());
        }

        return user;
    }

}
