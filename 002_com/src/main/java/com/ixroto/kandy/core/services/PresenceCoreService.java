/*
 * Fetches last-seen presence for a list of contact records from the Kandy host. getInstance lazily
 * creates one shared instance. fetchPresence checks the record list and then the user access
 * token. It gathers each record's URI into a JSON array and sends that array's text as the users
 * query parameter in a GET. PresenceResponseHandler delivers the result to the listener.
 */
package com.ixroto.kandy.core.services;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.Settings;
import com.ixroto.kandy.presence.PresenceDispatcher;
import com.ixroto.kandy.presence.response.PresenceResponseHandler;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.QueryParams;

import java.util.ArrayList;

import org.json.JSONArray;

public final class PresenceCoreService extends PresenceDispatcher {

    private static PresenceCoreService instance = null;

    /**
     * Get singleton instance of {@link PresenceCoreService}.
     * Only internal use.
     */
    public static PresenceCoreService getInstance() {
        if (instance == null) {
            instance = new PresenceCoreService();
        }
        return instance;
    }

    @Override
    public final void fetchPresence(final ArrayList<KandyRecord> records, final
                                    KandyPresenceResponseListener listener) {

        // A null list fails with 50000 before any token lookup. An empty list passes and sends
        // users=[].
        if (records == null) {
            if (listener != null) {
                listener.onRequestFailed(50000, "Parameter - records is null");
            }
            return;
        }

        String accessToken = RequestUtils.getAccessToken(
                RequestUtils.AccessTokenType.USER);

        if (accessToken == null) {
            KandyLog.e("KandyPresenceCoreService", "retrievePresence:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(10510, "Invalid access token");
            }
            return;
        }
        QueryParams requestParams = RequestUtils.createParams(accessToken);

        JSONArray usersJson = new JSONArray();
        // URIs keep list order and any duplicates. For example, records with URIs a and b produce
        // the query value ["a","b"].
        for (int i = 0; i < records.size(); i++) {
            KandyRecord kandyRecord = records.get(i);
            String uri = kandyRecord.getUri();
            usersJson.put(uri);
        }

        requestParams.add("users", usersJson.toString());

        HttpRequestHelper.get(
                KandyGlobalSettingsImpl.getInstance().getKandyHostURL(),
                Settings.VERSION + "/users/presence/last_seen",
                requestParams, new PresenceResponseHandler(listener));
    }

}
