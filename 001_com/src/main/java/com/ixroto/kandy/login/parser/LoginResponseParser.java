/*
 * Turns the JSON body of a successful login into a LoginData and hands it to a
 * ParsedLoginListener. parseResponse2 first records the server timestamp on the auth manager. It
 * then builds the domain and user with its own static helpers, and the server, flag and push
 * sections with SpidrConfigParser and PushConfigParser, before calling onResponseParsed once.
 * Every field is read in its own try block, so a missing or mistyped key is logged and only that
 * field stays unset. parseDomain also passes any trusted certificate thumbprints to the shared
 * network client as a side effect.
 */
package com.ixroto.kandy.login.parser;

import com.ixroto.kandy.api.services.common.KandyDomain;
import com.ixroto.kandy.api.services.common.KandyUser;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.base.ResponseHandler;
import com.ixroto.kandy.core.services.login.model.KandyConfiguration;
import com.ixroto.kandy.core.services.login.model.LoginData;
import com.ixroto.kandy.core.services.login.model.PushConfiguration;
import com.ixroto.kandy.core.services.login.model.SpidrConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@link ResponseHandler} is used to parse the positive response of login request
 */
public class LoginResponseParser extends ResponseHandler {

    private static final String TAG = LoginResponseParser.class.getSimpleName();

    /**
     * The listener goes to ResponseHandler, and parseResponse2 later casts it back to
     * ParsedLoginListener, so it must be of that type.
     */
    public LoginResponseParser(ParsedLoginListener loginListener) {
        super(loginListener);
    }

    /**
     * Parses the response of login request
     * @param response containing the {@code JSONOBject}
     */
    @Override
    public void parseResponse2(JSONObject response) {
        KandyLog.d(TAG, "parseResponse");
        // A null body is reported as failure 501 and no success callback follows.
        if (response == null) {
            handleFailure(501, " empty response");
            return;
        }
        try {
            // The timestamp is optional: when it is absent or not a number, the auth manager is
            // left untouched and parsing carries on.
            long serverTimestamp = response.getLong("server_timestamp");
            KandyCore.getInstance().getAuthManager().setServerTimestamp(serverTimestamp);
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        // Because response is non-null here, parseDomain and parseUser always return objects. The
        // three section parsers return null when their section key is absent, so LoginData may
        // hold nulls for server config, flags or push settings.
        KandyDomain domainData = parseDomain(response);
        KandyUser userData = parseUser(response);
        SpidrConfiguration spidrConfiguration = SpidrConfigParser.parseSpidrConfiguration(response);
        KandyConfiguration kandyConfigurations = SpidrConfigParser.parseKandyConfiguration(response);
        PushConfiguration pushConfig = PushConfigParser.parsePushConfiguration(response);

        LoginData loginData = new LoginData();
        loginData.setDomain(domainData);
        loginData.setUser(userData);
        loginData.setServerConfig(spidrConfiguration);
        loginData.setFlags(kandyConfigurations);
        loginData.setCallSettings(pushConfig);
        // The raw JSON travels with the parsed parts, so listeners can read keys that the model
        // classes do not cover.
        loginData.setJson(response);
        ((ParsedLoginListener)listener).onResponseParsed(loginData);
    }

    /**
     * This method parses domain part of login response
     * @param data containing the {@code JSONOBject}
     */
    public static KandyDomain parseDomain(JSONObject data) {
        KandyLog.d(TAG, "parseDomainData");
        // A null input gives a null domain rather than an empty one.
        if (data == null) {
            KandyLog.w(TAG, "parseDomainData:  empty data");
            return null;
        }

        KandyDomain domain = new KandyDomain();
        try {
            domain.setName(data.getString("domain_name"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseDomainData:  " + e.getLocalizedMessage());
        }

        try {
            domain.setAccessToken(data.getString("domain_access_token"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseDomainData:  " + e.getLocalizedMessage());
        }

        // JSONArray for trustedCertificateThumbprints
        try {
            // getJSONArray throws when the key is absent or not an array, and that is only logged.
            // An empty array skips the network client call.
            JSONArray list = data
                    .getJSONArray("trusted_certificate_thumbprints");
            if (list != null && list.length() > 0) {
                KandyCore.getInstance().getNetworkClient().setTrustedCertificateThumbprints(list);
            }
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseDomainData:  " + e.getLocalizedMessage());
        }

        return domain;
    }

    /**
     * This method parses {@link com.ixroto.kandy.api.services.common.KandyUser} part of login response
     * @param data containing the {@code JSONOBject}
     */
    public static KandyUser parseUser(JSONObject data) {
        KandyLog.d(TAG, "parseUserData");
        if (data == null) {
            KandyLog.w(TAG, "parseUserData:  empty data");
            return null;
        }

        // Each key is independent. For example, a response with only user_id and device_id yields
        // a user with just those two fields set.
        KandyUser user = new KandyUser();
        try {
            user.setKandyDeviceId(data.getString("device_id"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
        }
        try {
            user.setAccessToken(data.getString("user_access_token"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
        }
        try {
            // user_id feeds setUser while full_user_id feeds setUserId; keep this pairing when
            // editing.
            user.setUser(data.getString("user_id"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
        }
        try {
            user.setUserId(data.getString("full_user_id"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
        }
        try {
            user.setPassword(data.getString("user_password"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseUserData:  " + e.getLocalizedMessage());
        }
        return user;
    }
}
