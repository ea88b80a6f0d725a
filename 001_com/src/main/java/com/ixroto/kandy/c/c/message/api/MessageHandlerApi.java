package com.ixroto.kandy.c.c.message.api;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.core.impl.EventsHandler;

/**
 * The Interface MessageHandlerApi.
 */
public interface MessageHandlerApi {

    /**
     * Initialize.
     *
     * @param initListener
     *         the init listener
     */
    public void initialize(KandyResponseListener initListener);

    /**
     * Handle intent.
     *
     * @param context
     *         the context
     * @param intent
     *         the intent
     * @param kandyResponseListener
     *         the kandy response listener
     */
    public void handleIntent(Context context, Intent intent,
            KandyResponseListener kandyResponseListener);

    /**
     * Fetch user info.
     *
     * @param userId
     *         the user id
     * @param responseListener
     *         the response listener
     */
    public void fetchUserInfo(String userId, KandyResponseListener responseListener);

    /**
     * Sets the config.
     *
     * @param config
     *         the new config
     */
    public void setConfig(EventsHandler config);
}
