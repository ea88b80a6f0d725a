/*
 * Extends the validation-code request body with device and user details. toJson starts from the
 * parent's object and adds seven more keys in one try block, so any put failure returns null
 * instead of a partial body.
 */
package com.ixroto.kandy.provisioning.models;

import com.ixroto.kandy.api.utils.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValidationCodeWrapperParams extends ValidationCodeParams
{
    private String deviceNativeId;
    private String deviceFamily;
    private String deviceName;
    private String deviceOsVersion;
    private String userPhoneNumber;
    private String userCountryCode;
    private int clientSwVersion;

    /**
     * userCountryCode comes before userPhoneNumber in the parameter list, the reverse of the field
     * order.
     */
    public ValidationCodeWrapperParams(String validationCode, String deviceNativeId,
                                       String deviceFamily, String deviceName,
                                       String deviceOsVersion, String userCountryCode,
                                       String userPhoneNumber)
    {
        super(validationCode);
        this.deviceNativeId = deviceNativeId;
        this.deviceFamily = deviceFamily;
        this.deviceName = deviceName;
        this.deviceOsVersion = deviceOsVersion;
        // client_sw_version is fixed here and is not taken from a caller.
        this.clientSwVersion = 572;
        this.userCountryCode = userCountryCode;
        this.userPhoneNumber = userPhoneNumber;
    }

    @Override
    public JSONObject toJson()
    {
        // Reuses the parent's object, which already carries validation_code.
        JSONObject json = super.toJson();
        try {
            json.put("device_native_id", deviceNativeId);
            json.put("device_family", deviceFamily);
            json.put("device_name", deviceName);
            json.put("device_os_version", deviceOsVersion);
            json.put("client_sw_version", clientSwVersion);
            json.put("user_country_code", userCountryCode);
            json.put("user_phone_number", userPhoneNumber);
        } catch (JSONException e) {
            KandyLog.e("KandyValidationCodeWrapperParams", "toJSON:  " + e.getLocalizedMessage(), e);
            return null;
        }
        return json;
    }
}
