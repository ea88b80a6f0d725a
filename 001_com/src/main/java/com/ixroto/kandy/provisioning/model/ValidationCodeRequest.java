package com.ixroto.kandy.provisioning.model;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.base.RequestBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to generate JSON request for validating a mobile phone number - i.e: validation code request.
 **/
public class ValidationCodeRequest extends RequestBase {
	
	/* Log tag */
    private static final String TAG = ValidationCodeRequest.class.getSimpleName();
	
	private String validationCode;
	
	public ValidationCodeRequest(String validationCode){
		this.validationCode = validationCode;
	}
	
	/**
	 * Builds {"validation_code": <code>}. If put fails, the error is logged and null is returned
	 * instead of a partial object. A null code leaves the key out, because put with a null value
	 * removes the mapping.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("validation_code", validationCode);
		} catch (JSONException e) {
			KandyLog.e(TAG, "toJSON:  " +  e.getLocalizedMessage(), e);
			return null;
		}
		return jsonObject;
	}

}
