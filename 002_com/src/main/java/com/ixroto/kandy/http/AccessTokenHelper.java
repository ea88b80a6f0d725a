package com.ixroto.kandy.http;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;

/**
 * Access tokens of the session and the request parameters that carry one.
 */
public final class AccessTokenHelper {

    private static final String TAG = "AccessTokenHelper";

    public enum TokenType {
        DOMAIN,
        USER
    }

    private AccessTokenHelper() {
    }

    /**
     * @return new parameters with the token under "key", the name the service reads it from
     */
    public static RequestParams createParams(String key) {
        RequestParams params = new RequestParams();
        params.put("key", key);
        return params;
    }

    public static String getAccessToken(TokenType type) {
        KandyLog.d(TAG, "getAccessToken: type: " + type);
        if (type == TokenType.DOMAIN) {
            return KandyCore.getInstance().getSessionManager().getDomain().getAccessToken();
        }
        return KandyCore.getInstance().getSessionManager().getUser().getAccessToken();
    }
}
