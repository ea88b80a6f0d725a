/*
 * Turns a validation code plus device and user details into the JSON body used for device
 * provisioning. toJson starts from the parent's object, so one JSON holds validation_code together
 * with seven device and user keys. Any JSONException is logged and turns the result into null, so
 * callers must handle a null body.
 */
package com.ixroto.kandy.provisioning.model;

import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to generate JSON request for validating the mobile number + sending device information.
 * i.e: Sends device information for device provisioning
 **/
public class DeviceInfoRequest extends ValidationCodeRequest {

	/** Tag for logging */
    private static final String TAG = DeviceInfoRequest.class.getSimpleName();

	private String deviceNativeId;
	private String deviceFamily;
	private String deviceName;
	/**
	 * Stored as an int, so client_sw_version is written as a JSON number rather than a string.
	 */
	private int clientSwVersion;
	private String deviceOsVersion;
	private String userCountryCode;
	private String userPhoneNumber;
	
	
	public DeviceInfoRequest(String validationCode, String deviceNativeId,
			String deviceFamily, String deviceName, int clientSwVersion,
			String deviceOsVersion, String userCountryCode,
			String userPhoneNumber) {
		super(validationCode);
		this.deviceNativeId = deviceNativeId;
		this.deviceFamily = deviceFamily;
		this.deviceName = deviceName;
		this.deviceOsVersion = deviceOsVersion;
		this.clientSwVersion = clientSwVersion;
		this.userCountryCode = userCountryCode;
		this.userPhoneNumber = userPhoneNumber;
	}

	@Override
	public JSONObject toJson() {
		// Extends the parent's object instead of creating a new one, keeping validation_code
		// alongside the device fields.
		JSONObject jsonObject = super.toJson();
		try {
			jsonObject.put("device_native_id", deviceNativeId);
			jsonObject.put("device_family", deviceFamily);
			jsonObject.put("device_name", deviceName);
			jsonObject.put("device_os_version", deviceOsVersion);
			jsonObject.put("client_sw_version", clientSwVersion);					
			jsonObject.put("user_country_code", userCountryCode);
			jsonObject.put("user_phone_number", userPhoneNumber);
		} catch (JSONException e) {
			KandyLog.e(TAG, "toJSON:  " +  e.getLocalizedMessage(), e);
			// A failed put discards the whole object rather than returning a partly filled one.
			return null;
		}
		return jsonObject;
	}
}
