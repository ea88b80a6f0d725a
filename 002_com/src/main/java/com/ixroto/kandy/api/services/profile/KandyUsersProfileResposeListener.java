package com.ixroto.kandy.api.services.profile;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * Batch counterpart of KandyUserProfileResposeListener: one success call carries the whole list of
 * profiles.
 */
public abstract class KandyUsersProfileResposeListener extends KandyBaseResponseListener {
    /**
     * Call back method in case of request success
     *
     * @param usersProfileParams The retrieved user profile object list.
     */
    public abstract void onRequestSuccess(List<KandyUserProfileParams> usersProfileParams);
}
