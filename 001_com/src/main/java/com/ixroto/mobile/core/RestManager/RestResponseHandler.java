/*
 * Turns a finished REST exchange into a success or failure callback. parseRestResponse parses the
 * body as JSON, finds the object named by responseBodyName and routes on its statusCode.
 * parseException maps exceptions from the request to error 4003. Subclasses supply onFinish and
 * onFail.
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

/**
 * This class makes rest response handling operations. This is an abstract class
 * and deriving class should implement onFinish and onFail.
 *
 */
public abstract class RestResponseHandler {
    /**
     * Names of the response body objects in rest responses.
     */
    public static final String callControlResponseBodyName = "callControlResponse";
    public static final String callMeResponseBodyName = "callMeResponse";
    public static final String callDispositionResponseBodyName = "callDispositionResponse";
    public static final String subscriptionResponseBodyName = "subscribeResponse";
    public static final String imResponseBodyName = "imResponse";
    public static final String presenceResponseBodyName = "presenceResponse";
    public static final String presenceWatcherResponseBodyName = "presenceWatcherResponse";
    public static final String addressBookResponseBodyName = "addressBookResponse";

    /**
     * RestManager sets this for PUT requests that have a body; it is used only in the log line for
     * a failing status code.
     */
    protected String requestBody;
    /**
     * Key of the wrapper object inside the response JSON; for example, with "imResponse" the body
     * {"imResponse":{"statusCode":0}} succeeds.
     */
    private String responseBodyName;
    private String TAG;

    public RestResponseHandler(String responseBodyName, String TAG) {
        super();
        this.responseBodyName = responseBodyName;
        this.TAG = TAG;
    }

    /**
     * This method reports an exception of the rest request as a failure.
     *
     * @param e
     */
    public void parseException(Exception e) {
        // Only the exception's message is kept in the error text; its type is not passed on.
        onFail(new MobileError(4003,
                "Rest response threw exception : " + e.getMessage()));
    }
    /**
     * This method checks the status code of the rest response and calls onFinish or onFail.
     *
     * @param restResponse
     */
    public void parseRestResponse(RestResponse restResponse){
        try {
            // RestManager always supplies a body string, possibly empty; an empty string fails
            // JSON parsing below and ends as error 4006, not 4011.
            if (restResponse.getResponseBody() == null) {
                this.onFail(new MobileError(4011, "Response body is null"));
                return;
            }
            JSONObject messageBody1 = new JSONObject(
                    restResponse.getResponseBody());
            // getJSONObject throws JSONException when the key is missing or does not hold an
            // object, which also ends as error 4006.
            JSONObject messageBody = messageBody1.getJSONObject(this.responseBodyName);
            int statusCode = messageBody.getInt("statusCode");

            // Status codes 0, 1 and 2 count as success; any other value goes to onFail as the
            // error code together with the HTTP reason phrase.
            if( (statusCode == 0) || (statusCode == 1) ||
                    (statusCode == 2) ){
                LogManager.log(LogLevel.INFO, TAG,"Request is successfully sent");
                this.onFinish(restResponse);

            }else{
                LogManager.log(LogLevel.ERROR, TAG, "Request Status Code " + statusCode + " Resp : " + restResponse.getResponseBody() + ", ReqBody:" + requestBody);
                MobileError mobileError = new MobileError(statusCode, restResponse.getReasonPhrase());

                if (messageBody.has("retryAfter")) {
                    String retryAfterValueOfResponse = String.valueOf(messageBody.get("retryAfter"));

                    // With the English locale, a retryAfter of "1,500.5" parses as 1500.5 and
                    // "12abc" as 12, since only the leading number is read; text with no leading
                    // number leaves the value at 0.
                    NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);
                    mobileError.retryAfter = 0;
                    try {
                        mobileError.retryAfter = (retryAfterValueOfResponse == null ? 0 : format.parse(retryAfterValueOfResponse).doubleValue());
                    } catch (ParseException e) {
                        LogManager.log(LogLevel.ERROR, "Session Params", "retry after value of response could not be parsed : " + retryAfterValueOfResponse);
                    }
                }
                this.onFail(mobileError);
            }
        } catch (JSONException e1) {
            // Malformed JSON, a missing wrapper object and a missing statusCode all end here as
            // error 4006, with the raw body logged.
            LogManager.log(LogLevel.ERROR, TAG, "Response : " + restResponse.getResponseBody());
            MobileError mobileError = new MobileError(4006, "Response body cannot be parsed");
            this.onFail(mobileError);
        }
    }

    /**
     * Handle successful responses
     *
     * @param restResponse
     */
    abstract public void onFinish(RestResponse restResponse);

    /**
     * Handle fail situations
     *
     * @param mobileError
     */
    abstract public void onFail(MobileError mobileError);
}
