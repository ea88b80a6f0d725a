/*
 * Reads and updates the current user's device profile on the configured host. updateDeviceProfile
 * checks the params, the access token and the session's device id. It then overwrites the device
 * name and family with the model and platform from DeviceInfoHolder and PUTs the params as JSON.
 * getDeviceProfile checks only the token and GETs the device list, which
 * DeviceProfileResponseParser passes to the listener. One shared instance comes from getInstance.
 */
package com.ixroto.kandy.account;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.base.SimpleResponseHandler;
import com.ixroto.kandy.c.c.profile.AbstractDeviceProfileHandler;
import com.ixroto.kandy.c.c.profile.response.DeviceProfileResponseParser;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.device.DeviceInfo;
import com.ixroto.kandy.device.DeviceInfoHolder;
import com.ixroto.kandy.http.HttpRequests;
import com.ixroto.kandy.http.QueryParams;

import org.json.JSONObject;

public class DeviceProfileService extends AbstractDeviceProfileHandler {
    private static final String TAG = DeviceProfileService.class.getSimpleName();

    /**
     * Created on the first getInstance call.
     */
    private static DeviceProfileService instance = null;

    private DeviceProfileService() {
        KandyLog.d(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public synchronized static DeviceProfileService getInstance() {
        if (instance == null) {
            instance = new DeviceProfileService();
        }
        return instance;
    }


    public String getHostUrl() {
        return KandyGlobalSettingsImpl.getInstance().getKandyHostURL();
    }

    private String getDevicesUrl() {
        // Path relative to getHostUrl: KandyConfig.version followed by "/users/devices".
        return KandyConfig.version + "/users/devices";
    }

    private String getDevicesListUrl() {
        // Appending "" leaves the path unchanged, so the list path equals the devices path.
        return getDevicesUrl() + "";
    }

    private String getDeviceUrl() {
        // Path for a single device: the devices path plus "/device".
        return getDevicesUrl() + "/device";
    }

    /**
     * Checks run in this order: params null (501), token null (510), session device id null (501).
     * The params object is modified in place, so any name or family the caller set is replaced
     * before sending.
     */
    public void updateDeviceProfile(KandyDeviceProfileParams params, KandyResponseListener listener) {
        if (params == null) {
            KandyLog.e(TAG, "updateDeviceProfile:  invalid KandyDeviceProfileParams");
            if (listener != null) {
                listener.onRequestFailed(501, "invalid KandyDeviceProfileParams");
            }
            return;
        }
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "updateDeviceProfile:  invalid device ID");
            if (listener != null) {
                // accessToken is null on this branch, so the message always ends with "null".
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            }
            return;
        }

        String kandyDeviceId = KandyCore.getInstance().getSessionManager().getUser().getKandyDeviceId();

        if (kandyDeviceId == null) {
            KandyLog.e(TAG, "updateDeviceProfile:  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(501, "invalid device ID");
            }
            return;
        }
        QueryParams queryParams = RequestUtils.createParams(accessToken);
        // The device being updated is named by device_id in the query string, not in the body.
        queryParams.add("device_id", kandyDeviceId);

        // Update model and platform automatically
        DeviceInfo deviceInfo = DeviceInfoHolder.getInstance().getDeviceInfo();
        // These two fields come from DeviceInfo and replace whatever the caller set.
        params.setDeviceName(deviceInfo.getModel());
        params.setDeviceFamily(deviceInfo.getPlatform());


        JSONObject body = params.toJSON();

        // PUT with the params' JSON as the body; SimpleResponseHandler reports the outcome to the
        // listener.
        HttpRequests.put(getHostUrl(), getDeviceUrl(), queryParams, body, new SimpleResponseHandler(listener));
    }

    /**
     * Only the access token is checked; a missing token fails with 510 and nothing is sent.
     */
    public void getDeviceProfile(KandyDeviceProfileResponseListener listener) {
        String accessToken = RequestUtils.getAccessToken(RequestUtils.AccessTokenType.USER);
        if (accessToken == null) {
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            }
            return;
        }
        QueryParams queryParams = RequestUtils.createParams(accessToken);
        HttpRequests.get(getHostUrl(), getDevicesListUrl(), queryParams, null, new DeviceProfileResponseParser(listener));
    }

}
