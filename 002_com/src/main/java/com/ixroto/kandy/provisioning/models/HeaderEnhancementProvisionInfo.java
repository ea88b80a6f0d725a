/*
 * Holds the header-enhancement provisioning result and converts it to and from JSON. initFromJson
 * reads each key in its own try, so a missing or malformed key is logged and skipped and that
 * field is left unchanged. toJson writes the fields back under the same keys.
 * HeaderEnhancementResponseHandler builds one from each reply and passes it to its listener.
 */
package com.ixroto.kandy.provisioning.models;

import com.ixroto.kandy.api.provisioning.IKandyHeaderEnhancementProvisionInfo;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.model.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class HeaderEnhancementProvisionInfo implements IKandyHeaderEnhancementProvisionInfo, JsonSerializable{
	private boolean otpRequired;
	private boolean	ip2PstnEnabled;
	private boolean	ip2IpEnabled;
	private KandyRecord userId;
	private String operator;
	private String msisdn;
	private String userAccessToken;

	public HeaderEnhancementProvisionInfo() {
	}

	@Override
	public boolean isOtpRequired()
	{
		return otpRequired;
	}

	@Override
	public boolean isIp2PstnEnabled()
	{
		return ip2PstnEnabled;
	}

	@Override
	public boolean isIp2IpEnabled()
	{
		return ip2IpEnabled;
	}
	
	@Override
	public String getUserAccessToken() {
		return userAccessToken;
	}

	@Override
	public KandyRecord getUserId() {
		return userId;
	}


	@Override
	public String getOperator() {
		return operator;
	}

	@Override
	public String getMSISDN() {
		return msisdn;
	}

	@Override
	public void initFromJson(JSONObject json) {
		// The JSON carries the access token, so only its presence is logged
		KandyLog.d("KandyHeaderEnhancementProvisionInfo","initFromJson: has json: " + (json != null));
		// A null json changes nothing, so the fields keep their current values, which are false
		// and null on a new object.
		if (json != null) {	
			try {
				// Fields are not reset first, so reusing one object for a second reply keeps any
				// value that reply lacks.
				otpRequired = json.getBoolean("otp_req");
			} catch (JSONException e) {
				KandyLog.w("KandyHeaderEnhancementProvisionInfo", "initFromJson:  "
						+ e.getLocalizedMessage(), e);
			}
			try {
				ip2PstnEnabled = json.getBoolean("ip2pstn");
			} catch (JSONException e) {
				KandyLog.w("KandyHeaderEnhancementProvisionInfo", "initFromJson:  "
						+ e.getLocalizedMessage(), e);
			}
			try {
				ip2IpEnabled = json.getBoolean("ip2ip");
			} catch (JSONException e) {
				KandyLog.w("KandyHeaderEnhancementProvisionInfo", "initFromJson:  "
						+ e.getLocalizedMessage(), e);
			}
			try {
				operator = json.getString("operator");
			} catch (JSONException e) {
				KandyLog.i("KandyHeaderEnhancementProvisionInfo", "toJson:  no operator found");
			}
			try {
				userAccessToken = json.getString("user_access_token");
			} catch (JSONException e) {
				KandyLog.i("KandyHeaderEnhancementProvisionInfo", "toJson:  no user_access_token found");
			}
			// An id that the KandyRecord constructor rejects is logged the same way as a missing
			// one, and userId stays as it was.
			try {
				userId = new KandyRecord(json.getString("full_user_id"));
			} catch (JSONException e) {
				KandyLog.i("KandyHeaderEnhancementProvisionInfo", "initFromJson:  no full_user_id found");
			} catch (KandyIllegalArgumentException e) {
				KandyLog.i("KandyHeaderEnhancementProvisionInfo", "initFromJson:  no full_user_id found");
			}
			try {
				msisdn = json.getString("new_msisdn");
			} catch (JSONException e) {
				KandyLog.i("KandyHeaderEnhancementProvisionInfo", "toJson:  no new_msisdn found");
			}
		}
	}
	
	@Override
	public JSONObject toJson() {
		// A fresh object is built on each call. org.json drops a key whose value is null, so unset
		// strings and a null userId are absent from the output.
		JSONObject json = new JSONObject();
		try {
			json.put("otp_req", otpRequired);
		} catch (JSONException e) {
			KandyLog.w("KandyHeaderEnhancementProvisionInfo", "toJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			json.put("ip2pstn", ip2PstnEnabled);
		} catch (JSONException e) {
			KandyLog.w("KandyHeaderEnhancementProvisionInfo", "toJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			json.put("ip2ip", ip2IpEnabled);
		} catch (JSONException e) {
			KandyLog.w("KandyHeaderEnhancementProvisionInfo", "toJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			json.put("operator", operator);
		} catch (JSONException e) {
			KandyLog.w("KandyHeaderEnhancementProvisionInfo", "toJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			json.put("user_access_token", userAccessToken);
		} catch (JSONException e) {
			KandyLog.i("KandyHeaderEnhancementProvisionInfo", "toJson:  no user_access_token found");
		}
		try {
			// The KandyRecord object itself is stored here, whereas initFromJson reads this key as
			// a string.
			json.put("full_user_id", userId);
		} catch (JSONException e) {
			KandyLog.i("KandyHeaderEnhancementProvisionInfo", "toJson:  no full_user_id found");
		}
		try {
			json.put("new_msisdn", msisdn);
		} catch (JSONException e) {
			KandyLog.i("KandyHeaderEnhancementProvisionInfo", "toJson:  no new_msisdn found");
		}
		return json;
	}

	/**
	 * Serializes the current field values on every call, and the output includes the access token.
	 */
	@Override
	public String toString() {
		return toJson().toString();
	}

}
