/*
 * Holds a validation code and serializes it as a JSON object under validation_code. The subclass
 * extends that object with device details.
 */
package com.ixroto.kandy.provisioning.models;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.response.handler.HandlerBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidationCodeParams extends HandlerBase
{
    private String validationCode;

    public ValidationCodeParams(String validationCode)
    {
        this.validationCode = validationCode;
    }

    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        try {
            json.put("validation_code", validationCode);
        } catch (JSONException e) {
            KandyLog.e("KandyValidationCodeParams", "toJSON:  " + e.getLocalizedMessage(), e);
            // A failure yields null rather than an empty object, so callers must check the result.
            return null;
        }
        return json;
    }
}
