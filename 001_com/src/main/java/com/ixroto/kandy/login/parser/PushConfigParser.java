/*
 * Reads the push_configuration object of a server JSON response into a PushConfiguration. As a
 * ResponseHandler, parseResponse2 either reports failure 501 or hands the result to a
 * PushConfigListener. Its static parsePushConfiguration is also called directly by the login
 * parser. A missing or non-object section yields null, while a missing individual key is only
 * logged.
 */
package com.ixroto.kandy.login.parser;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.ResponseHandler;
import com.ixroto.kandy.core.services.login.model.PushConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@link ResponseHandler} is used to parse the push_configuration part of server JSON response
 */
public class PushConfigParser extends ResponseHandler {
    private static final String TAG = PushConfigParser.class.getSimpleName();

    /**
     * Parses the push_configuration part of server JSON response
     * @param jsonData containing the {@code JSONOBject}
     */
    @Override
    public void parseResponse2(JSONObject jsonData) {
        // The listener may be null here, so failure reporting and the success callback run only
        // when one is set.
        if (jsonData == null) {
            KandyLog.e(TAG, "parseResponse:  empty response");
            if (null != listener ) {
                handleFailure(501, " empty response");
            }
            return;
        }
        PushConfiguration pushConfigData = parsePushConfiguration(jsonData);
        // This is null only when the section is absent or not an object, because
        // parsePushConfiguration otherwise always returns an object.
        if (pushConfigData == null) {
            KandyLog.e(TAG, "parseResponse:  missing essential data in JSON response");
            if (null != listener) {
                handleFailure(501, " missing essential data in JSON response");
            }
            return;
        }
        if (null != listener) {
            ((PushConfigListener) listener).onPushConfigParsed(pushConfigData);
        }
    }

    /**
     * Parses the push_configuration part of server JSON response
     * @param result containing the {@code JSONOBject}
     */
    public static PushConfiguration parsePushConfiguration(JSONObject result) {
        KandyLog.d(TAG, "parseKandyWebSocketConfiguration");
        if (result == null) {
            KandyLog.w(TAG, "parseKandyWebSocketConfiguration:  empty data");
            return null;
        }

        JSONObject pushConfiguration = null;
        // A missing key and a value of the wrong type both end in null. They differ only in
        // whether getJSONObject is attempted.
        if (!result.has("push_configuration")) {
            KandyLog.e(TAG, "parseResponse:  missing push_configuration in JSON response");
            return null;
        }
        try {
            // getJSONObject throws when the value is, for example, a string or an array.
            pushConfiguration = result.getJSONObject("push_configuration");
        } catch (JSONException e) {
            KandyLog.e(TAG, "parseResponse:  missing push_configuration in JSON response");
            return null;
        }
        PushConfiguration  pushConfig= new PushConfiguration();

        try {
            pushConfig.setEnabled(pushConfiguration.getBoolean("is_enabled"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // data_server_url is stored through setLabel and data_server_port through setTimeout.
            pushConfig.setLabel(pushConfiguration.getString("data_server_url"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // getInt throws on a non-numeric value, which leaves this field unset while later keys
            // still parse.
            pushConfig.setTimeout(pushConfiguration.getInt("data_server_port"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // The interval keys map to setters in this order: keep-alive max to setBitrate,
            // keep-alive min to setPriority, reconnection max to setHeight and reconnection min to
            // setWidth.
            pushConfig.setBitrate(pushConfiguration.getInt("keep_alive_interval_max"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            pushConfig.setPriority(pushConfiguration.getInt("keep_alive_interval_min"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            pushConfig.setHeight(pushConfiguration.getInt("reconnection_interval_max"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            pushConfig.setWidth(pushConfiguration.getInt("reconnection_interval_min"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        try {
            // is_secure is stored through setActive.
            pushConfig.setActive(pushConfiguration.getBoolean("is_secure"));
        } catch (JSONException e) {
            KandyLog.w(TAG, "parseResponse:  " + e.getLocalizedMessage());
        }

        return pushConfig;
    }
}
