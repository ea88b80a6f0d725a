/*
 * Asks the configured host for the last-seen presence of a list of records. getPresenceList checks
 * the records and the user access token. It puts every record's URI into a JSON array string in
 * the "users" query parameter, together with a client timestamp. A GET then goes to the last_seen
 * path, and PresenceListResponseHandler passes the reply to the listener.
 */
package com.ixroto.kandy.account;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.presence.PresenceListenerBase;
import com.ixroto.kandy.presence.response.PresenceListResponseHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresenceService2 extends PresenceListenerBase {

    private static final String TAG8 = PresenceService2.class.getSimpleName();

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PresenceService2 instance;

    public static PresenceService2 getInstance() {
        if (instance == null) {
            instance = new PresenceService2();
        }
        return instance;
    }

    @Override
    public void getPresenceList(ArrayList<KandyRecord> records, KandyPresenceResponseListener listener) {
        // A null list fails with 50000 before the token is checked. An empty list is sent, and
        // users is then "[]".
        if (records == null) {
            if (listener != null) {
                listener.onRequestFailed(50000, "Parameter - records is null");
            }
            return;
        }

        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {

            KandyLog.e(TAG8, "retrievePresence:  invalid accessToken");

            if (listener != null) {
                listener.onRequestFailed(510, "Invalid access token");
            }

            return;
        }


        QueryParams queryParams = RequestUtils.createParams(accessToken);
        // Current wall-clock time in milliseconds, as a decimal string.
        queryParams.add("client_timestamp", Long.toString(System.currentTimeMillis()));

        JSONArray array = new JSONArray();

        // URIs keep the list's order; records "alice" and "bob" give users=["alice","bob"].
        for (int i = 0; i < records.size(); i++) {
            array.put(records.get(i).getUri());
        }

        queryParams.add("users", array.toString());

        // GET with no body; everything travels in the query string.
        sendRequest(getHostUrl(), getLastSeenUrl(), queryParams, null, listener);
    }

    private void sendRequest(String host, String path, QueryParams queryParams, JSONObject body, KandyPresenceResponseListener listener) {
        HttpRequests.get(host, path, queryParams, body, new PresenceListResponseHandler(listener));
    }

    public String getHostUrl() {
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    public String getLastSeenUrl() {
        // Path relative to getHostUrl: KandyConfig.version followed by
        // "/users/presence/last_seen".
        return KandyConfig.version + "/users/presence/last_seen";
    }
}
