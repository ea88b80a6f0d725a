/*
 * Singleton that reads and updates the current device's profile on the server. updateDeviceProfile
 * checks the params, the user access token and the device id, then overwrites the name and family
 * with values from DeviceInfoHolder. It PUTs the resulting JSON to the single-device path.
 * fetchDeviceProfile needs only the token and GETs the devices collection, which
 * DeviceProfileResponseHandler parses for the listener. Both report early failures synchronously
 * and otherwise give the listener to the response handler.
 */
package com.ixroto.kandy.services;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileParams;
import com.ixroto.kandy.api.services.profile.KandyDeviceProfileResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.core.config.HostConfig;
import com.ixroto.kandy.core.services.common.AccessTokens;
import com.ixroto.kandy.core.services.common.AccessTokens.TokenType;
import com.ixroto.kandy.core.services.common.ResponseWrapper;
import com.ixroto.kandy.core.services.profile.DeviceProfileServiceBase;
import com.ixroto.kandy.core.services.profile.handlers.DeviceProfileResponseHandler;
import com.ixroto.kandy.network.RequestParams;
import com.ixroto.kandy.network.RestClient;
import com.ixroto.kandy.device.DeviceInfo;
import com.ixroto.kandy.device.DeviceInfoHolder;

import org.json.JSONObject;

public class DeviceProfileService extends DeviceProfileServiceBase {
	
	private static final String logTag = DeviceProfileService.class.getSimpleName();
	
	private static DeviceProfileService instance = null;
	
	private DeviceProfileService(){
		super();
		KandyLog.d(logTag, "initialize " + logTag);
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized DeviceProfileService getInstance(){
		if( instance == null ){
			instance = new DeviceProfileService();
		}

		return instance;
	}
	
	/**
	 * @return The host url that will be used for Kandy requests
	 */
	public String getHostUrl() {
		return HostConfig.getInstance().getKandyHostURL();
	}
	
	/**
	 * Get the base URL for this - The user's devices base URL.
	 * @return The URL string prefix
	 */
	private String getUsersDevicesUrl() {
		return KandyConfig.version + "/users/devices";
	}

	/**
	 * Get the base URL for this - The devices base URL
	 * @return The URL string prefix
	 */
	private String getDevicesUrl() {
		// Adding an empty string leaves the path equal to getUsersDevicesUrl, so fetches go to the
		// collection path while updates go to its /device child.
		return getUsersDevicesUrl() + "";
	}

	/**
	 * Get the base URL for this -The device base URL
	 * @return The URL string prefix
	 */
	private String getDeviceUrl() {
		return getUsersDevicesUrl() + "/device";
	}
	
	/**
	 * Failure codes are 501 for null params or a missing device id and 510 for a missing access
	 * token; a null listener only gets the log entry.
	 */
	public void updateDeviceProfile(final KandyDeviceProfileParams profileData, final KandyResponseListener listener) {
		if (profileData == null) {
			KandyLog.e(logTag, "updateDeviceProfile:  invalid KandyDeviceProfileParams");
			if (listener != null) {
				listener.onRequestFailed(501, "invalid KandyDeviceProfileParams");
			}
			return;
		}

		// Get the current access token for this request
		String accessToken = AccessTokens.getAccessToken( TokenType.USER);
		
		// Missing access token error
		if (accessToken == null) {
			KandyLog.e(logTag, "updateDeviceProfile:  invalid device ID");
			if (listener != null) {
				// This branch runs only when the token is null, so the appended value always reads
				// as null.
				listener.onRequestFailed(510, "invalid access token: " + accessToken);
			}
			return;
		}
		
		// Get the current device ID for this request
		final String deviceId = KandyCore.getInstance().getJsonModule().getDeviceConfig().getKandyDeviceId();
		
		// Missing device id error
		if (deviceId == null) {
			KandyLog.e(logTag, "updateDeviceProfile:  invalid device ID");
			if (listener != null) {
				listener.onRequestFailed(501, "invalid device ID");
			}
			return;
		}
		
		final RequestParams params = AccessTokens.createParams(accessToken);

		params.add("device_id", deviceId);
		
		// The caller's device name and family are replaced with the model and platform from
		// DeviceInfo before serialization, which mutates profileData as a side effect.
		DeviceInfo deviceInfo = DeviceInfoHolder.getInstance().getDeviceInfo();
		profileData.setDeviceName(deviceInfo.getModel());
		profileData.setDeviceFamily(deviceInfo.getPlatform());
		final JSONObject jsonProfile = profileData.toJSON();
        
        RestClient.put(getHostUrl(), getDeviceUrl(), params, jsonProfile, new ResponseWrapper(listener));
	}
	
	public void fetchDeviceProfile(final KandyDeviceProfileResponseListener listener) {
		// Get the current access token for this request
		String accessToken = AccessTokens.getAccessToken( TokenType.USER);
		
		// Missing access token error
		if (accessToken == null) {
			if (listener != null) {
				listener.onRequestFailed(510, "invalid access token: " + accessToken);
			}
			return;
		}
		
		final RequestParams params = AccessTokens.createParams(accessToken);
		
		// Unlike the update, no device_id parameter is added, and null is passed as the body
		// argument.
		RestClient.get( getHostUrl(), getDevicesUrl(), params, null, new DeviceProfileResponseHandler(listener));
	}
    
}
