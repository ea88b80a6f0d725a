/*
 * Interprets a RestResponse body as JSON and routes it to onFinish or onFail. The status object is
 * taken from the key given by responseBodyName, or is built from a "meta"/"results.error" shaped
 * body when that key is absent. A statusCode of 0, 1 or 2 counts as success. Any other code
 * becomes a MobileError carrying a description or the HTTP reason phrase, plus an optional
 * retryAfter. Subclasses supply the two callbacks; parseException gives them a way to report
 * failures thrown before parsing.
 */
package com.ixroto.mobile.core.RestManager;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestResponseHandler {

    /**
     * Names of the wrapper keys that callers pass as responseBodyName.
     */
    public static final String callControlResponseBodyName = "callControlResponse";
    public static final String callMeResponseBodyName = "callMeResponse";
    public static final String callDispositionResponseBodyName = "callDispositionResponse";
    public static final String subscriptionResponseBodyName = "subscribeResponse";
    public static final String imResponseBodyName = "imResponse";
    public static final String presenceResponseBodyName = "presenceResponse";
    public static final String presenceWatcherResponseBodyName = "presenceWatcherResponse";
    public static final String addressBookResponseBodyName = "addressBookResponse";

    private String responseBodyName;
    private String TAG;
    /**
     * Used here only in the error log; whoever sends the request assigns it.
     */
    protected String requestBody;

    public RestResponseHandler(String responseBodyName, String TAG) {
        this.responseBodyName = responseBodyName;
        this.TAG = TAG;
    }

    public abstract void onFinish(RestResponse restResponse);

    public abstract void onFail(MobileError error);

    public void parseException(Exception e) {
        onFail(new MobileError(4003, "Rest response threw exception : " + e.getMessage()));
    }

    /**
     * A null body fails with 4011, and any JSONException fails with 4006, so every path ends in
     * exactly one onFinish or onFail call.
     */
    public void parseRestResponse(RestResponse restResponse) {
        try {
            if (restResponse.getResponseBody() == null) {
                onFail(new MobileError(4011, "Response body is null"));
                return;
            }

            JSONObject responseBody = new JSONObject(restResponse.getResponseBody());
            // With responseBodyName "imResponse", {"imResponse":{"statusCode":0}} succeeds;
            // {"meta":{"status_code":404},"results":{"error":{"message":"x"}}} becomes statusCode
            // 404 with description "x" and goes to onFail.
            JSONObject spidrResponse = responseBody.has(responseBodyName) ? responseBody.getJSONObject(responseBodyName) : convertKOLToSPiDRResponse(responseBody);
            int stausCode = spidrResponse.getInt("statusCode");

            // Codes 0, 1 and 2 are treated as success; every other value, including HTTP-like
            // codes, is a failure.
            if (stausCode == 0 || stausCode == 1 || stausCode == 2) {
                LogManager.log(LogLevel.INFO, TAG, "Request is successfully sent");
                onFinish(restResponse);
                return;
            } else {
                LogManager.log(LogLevel.ERROR, TAG, "Request Status Code " + stausCode + " Resp : " + restResponse.getResponseBody() + ", ReqBody:" + requestBody);
                MobileError error;
                if (spidrResponse.has("description")) {
                    error = new MobileError(stausCode, spidrResponse.getString("description"));
                } else {
                    error = new MobileError(stausCode, restResponse.getReasonPhrase());
                }

                if (spidrResponse.has("retryAfter")) {
                    String retryAfterStr = String.valueOf(spidrResponse.get("retryAfter"));
                    // Locale.ENGLISH fixes "." as the decimal separator, so "2.5" gives 2.5 and a
                    // numeric 30 gives 30.0; an unparsable value leaves retryAfter at 0.
                    final NumberFormat numberFormat = DecimalFormat.getInstance(Locale.ENGLISH);

                    error.retryAfter = 0;
                    try {
                        error.retryAfter = (retryAfterStr == null) ? 0 : numberFormat.parse(retryAfterStr).doubleValue();
                    } catch (ParseException exe) {
                        LogManager.log(LogLevel.ERROR, "Session Params", "retry after value of response could not be parsed : " + retryAfterStr);
                    }
                }

                onFail(error);
                return;
            }
        } catch (JSONException e) {
            LogManager.log(LogLevel.ERROR, TAG, "Response : " + restResponse.getResponseBody());
            onFail(new MobileError(4006, "Response body cannot be parsed"));
        }
    }

    /**
     * Throws JSONException if meta.status_code, results.error or its message is missing, which
     * parseRestResponse turns into 4006.
     */
    private JSONObject convertKOLToSPiDRResponse(JSONObject kolObject) throws JSONException {
        JSONObject spidrResponse = new JSONObject();
        JSONObject meta = kolObject.getJSONObject("meta");
        spidrResponse.put("statusCode", meta.getInt("status_code"));
        JSONObject kol_error = kolObject.getJSONObject("results").getJSONObject("error");
        spidrResponse.put("description", kol_error.getString("message"));
        return spidrResponse;
    }

}
