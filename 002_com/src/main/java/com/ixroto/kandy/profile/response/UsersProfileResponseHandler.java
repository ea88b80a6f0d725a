/*
 * Parses a profiles array into a list of KandyUserProfileParams, one per entry in array order, and
 * reports it through the inherited listener field cast to KandyUsersProfileResposeListener. Any
 * JSONException while reading the array or an entry turns the whole response into a failure with
 * code 90001, so no partial list is delivered.
 */
package com.ixroto.kandy.profile.response;

import com.ixroto.kandy.api.services.profile.KandyUserProfileParams;
import com.ixroto.kandy.api.services.profile.KandyUsersProfileResposeListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.BaseResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UsersProfileResponseHandler extends BaseResponseHandler {

    public UsersProfileResponseHandler(KandyUsersProfileResposeListener listener) {
       super(listener);
    }

    @Override
    public final void parseResponse2(JSONObject jsonObject) {
        KandyLog.d("KandyUsersProfileResponseHandler", " parseResponse: " + jsonObject);
        List<KandyUserProfileParams> userProfileParamsList = new ArrayList<KandyUserProfileParams>();
        JSONArray profileJSONArray;

        try {
            // getJSONArray throws instead of returning null when profiles is absent, so that case
            // goes to the failure branch.
            profileJSONArray = jsonObject.getJSONArray("profiles");

            if (profileJSONArray != null) {
                for (int i = 0; i < profileJSONArray.length(); i++) {
                    // An entry that is not a JSON object throws here and fails the whole response.
                    JSONObject profileJSONObject = profileJSONArray.getJSONObject(i);
                    if (profileJSONObject != null) {
                        KandyUserProfileParams profile = new KandyUserProfileParams();
                        profile.initFromJson(profileJSONObject);
                        userProfileParamsList.add(profile);
                    }
                }
            }

            if(listener!=null)
                ((KandyUsersProfileResposeListener) listener).onRequestSuccess(userProfileParamsList);
        } catch (JSONException e) {
            KandyLog.e("KandyUsersProfileResponseHandler", "parseResponse: " + e.getLocalizedMessage());
            if(listener!=null)
                listener.onRequestFailed(90001, "Invalid response from server");
        }
    }
}
