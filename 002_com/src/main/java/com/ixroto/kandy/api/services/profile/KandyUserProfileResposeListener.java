package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Kandy User Profile Response Listener. Listener returning KandyUserProfileParams as response
 * object
 */
public abstract class KandyUserProfileResposeListener extends KandyBaseResponseListener {
    /**
     * Call back method in case of request success
     *
     * @param userProfileParams The retrieved user profile object.
     */
    public abstract void onRequestSuccess(KandyUserProfileParams userProfileParams);
}
