/*
 * Static request helpers. One builds a QueryParams holding a single "key" entry. The other reads
 * the current domain or user access token from the KandyCore singleton's session manager.
 */
package com.ixroto.kandy.base;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.http.QueryParams;

public class RequestUtils {
    private static final String TAG = RequestUtils.class.getSimpleName();

    public static QueryParams createParams(String key) {
        QueryParams params = new QueryParams();
        params.add("key", key);
        return params;
    }

    public static enum AccessTokenType {
        UNKNOWN,
        DOMAIN,
        USER
    }

    /**
     * UNKNOWN logs an error and returns null. A null type would throw NullPointerException at the
     * switch. DOMAIN and USER depend on the session manager already holding a domain or user
     * object.
     */
    public static String getAccessToken(AccessTokenType type) {
        KandyLog.d(TAG, "getAccessToken: type: " + type);
        String accessToken = null;
        switch (type) {
            case DOMAIN:
                accessToken = KandyCore.getInstance().getSessionManager().getDomain()
                        .getAccessToken();
                break;
            case USER:
                accessToken = KandyCore.getInstance().getSessionManager().getUser()
                        .getAccessToken();
                break;
            default:
                KandyLog.e(TAG, "getAccessToken:  unknown access token type");
                break;
        }
        return accessToken;
    }
}
