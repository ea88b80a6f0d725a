package com.ixroto.kandy.api.services.push;

/**
 * Push service type. It can be either fcm or baidu push
 */
public enum EPushServiceProvider {
    /**
     * The push service methods take the provider as a plain String, not this enum.
     */
    FCM,
    BAIDU
}
