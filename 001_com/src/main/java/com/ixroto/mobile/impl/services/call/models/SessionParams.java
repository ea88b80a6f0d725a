/*
 * Holds the session details of a call event, either copied from a key/value map or given field by
 * field. The map constructor fills in missing entries: actions, sdp and reasonText become empty
 * strings, statusCode defaults to "0", and retryAfter is parsed from text into a double, falling
 * back to 0.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

public class SessionParams
{
    private final String ACTIONS_KEY="actions";
    private final String SESSION_DATA_KEY="sessionData";
    private final String SDP_KEY="sdp";
    private final String REASON_TEXT_CODE_KEY ="reasonText";
    private final String RETRY_AFTER_KEY="retryAfter";
    private final String STATUS_CODE_KEY="statusCode";

    private String actions;
    private String sessionData;
    private String sdp;
    private String reasonText;
    private String statusCode;
    private double retryAfter;

    /**
     * Every value read from the map is cast to String, so each entry must be a string or absent.
     */
    public SessionParams(HashMap<String, Object> sessionDict)
    {
        String actions = (String) sessionDict.get(ACTIONS_KEY);
        this.actions = (actions == null) ? "" : actions;
        this.sessionData = (String) sessionDict.get(SESSION_DATA_KEY);
        String sdp = (String) sessionDict.get(SDP_KEY);
        this.sdp = (sdp == null) ? "" : sdp;
        String reasonText = (String)sessionDict.get(REASON_TEXT_CODE_KEY);
        this.reasonText = (reasonText == null) ? "" : reasonText;
        this.statusCode = "0";

        // A present key replaces the "0" default with its stored value as is, so a key mapped to
        // null leaves statusCode null.
        if(sessionDict.containsKey(STATUS_CODE_KEY))
        {
            this.statusCode = (String) sessionDict.get(STATUS_CODE_KEY);
        }

        String retryAfter = (String) sessionDict.get(RETRY_AFTER_KEY);
        // The English locale makes '.' the decimal point and ',' the grouping mark, so "1,500"
        // parses to 1500.0 and "2.5" to 2.5. Parsing reads only a leading number, so "30s" gives
        // 30.0.
        NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);
        this.retryAfter = 0;
        try
        {
            this.retryAfter = (retryAfter == null) ? 0 : format.parse(retryAfter).doubleValue();
        }
        catch (ParseException e)
        {
            // On unparseable text such as "abc", retryAfter keeps the 0 that was set just before
            // the try.
            LogManager.log(Constants.LogLevel.ERROR, "Session Params", "retry after value could not be parsed : " + retryAfter);
        }

    }

    /**
     * Unlike the map constructor, only reasonText and statusCode get defaults here, both empty
     * strings. A null actions, sessionData or sdp is kept as null, and the float retryAfter is
     * widened to double.
     */
    public SessionParams(String actions, String sessionData, String sdp, String reasonText, float retryAfter, String statusCode)
    {
        this.actions = actions;
        this.sessionData = sessionData;
        this.sdp = sdp;
        this.reasonText = (reasonText == null) ? "" : reasonText;
        this.statusCode = (statusCode == null) ? "" : statusCode;
        this.retryAfter = retryAfter;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public String getSessionData() {
        return sessionData;
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }

    public String getSdp() {
        return sdp;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    public String getReasonText() {
        return reasonText;
    }

    public double getRetryAfter() {
        return retryAfter;
    }

    public String getStatusCode() { return statusCode; }

}
