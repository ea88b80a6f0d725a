/*
 * Builds one KandyUserProfileParams from the response and hands it to the listener given at
 * construction; all field parsing is left to initFromJson, and the callback is skipped when the
 * listener is null.
 */
package com.ixroto.kandy.profile.response;

import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;
import com.ixroto.kandy.api.services.profile.KandyUserProfileResposeListener;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import org.json.JSONObject;

public final class UserProfileResponseHandler extends BaseResponseHandler {

    /**
     * Kept with its own type so onRequestSuccess needs no cast.
     */
    KandyUserProfileResposeListener userProfileListener;

    public UserProfileResponseHandler(KandyUserProfileResposeListener listener) {
        super(listener);
        userProfileListener = listener;
    }

    @Override
    public final void parseResponse2(JSONObject result) {
        KandyUserProfileParams profile = new KandyUserProfileParams();
        profile.initFromJson(result);
        if (userProfileListener != null) {
            userProfileListener.onRequestSuccess(profile);
        }
    }
}
