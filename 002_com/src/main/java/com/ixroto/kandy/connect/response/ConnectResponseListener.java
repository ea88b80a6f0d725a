package com.ixroto.kandy.connect.response;

import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.analytics.settings.SessionConfig;

/**
 * A listener used by items related to the entire connection process.
 *
 */
public abstract class ConnectResponseListener extends KandyLoginResponseListener {

    /**
     * The callback which will be invoked with the session data parsed from the response.
     */
    public abstract void onResponse(SessionConfig sessionConfig);

}
