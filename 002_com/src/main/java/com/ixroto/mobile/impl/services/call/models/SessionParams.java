/*
 * Turns a session dictionary from notification data into typed fields with defaults for missing
 * entries, or takes values directly through a second constructor. The map constructor reads each
 * key once. Absent text values become empty strings, a missing status code becomes "0", and
 * retryAfter text becomes a double parsed with English number rules.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * This class holds the following keys coming from notification data Keys :
 * actions,sessionData,sdp,reasonText,retryAfter,statusCode,iceCandidates
 * 
 */
public class SessionParams {

	private final String ACTIONS_KEY = "actions";
	private final String SESSION_DATA_KEY = "sessionData";
	private final String SDP_KEY = "sdp";
	private final String REASON_TEXT_CODE_KEY = "reasonText";
	private final String RETRY_AFTER_KEY = "retryAfter";
	private final String STATUS_CODE_KEY = "statusCode";
	private final String ICE_CANDIDATES_KEY = "iceCandidates";

	private String actions;
	private String sessionData;
	private String sdp;
	private String reasonText;
	private String statusCode;
	private double retryAfter;
	private ArrayList<HashMap<String, Object>> iceCandidates;

	/**
	 * Constructor to create SessionParams class with extracted values from
	 * notification data dictionary
	 * 
	 * @param dictionary
	 */
	public SessionParams(HashMap<String, Object> dictionary) {

		// Each value is cast to String, so an entry of any other type throws ClassCastException.
		String str = (String) dictionary.get(ACTIONS_KEY);
		actions = str == null ? "" : str;

		// Unlike its neighbours, sessionData is not defaulted and stays null when the key is
		// missing.
		sessionData = (String) dictionary.get(SESSION_DATA_KEY);

		str = (String) dictionary.get(SDP_KEY);
		sdp = str == null ? "" : str;

		str = (String) dictionary.get(REASON_TEXT_CODE_KEY);
		reasonText = str == null ? "" : str;

		// The "0" default applies only when the key is absent; a key present with a null value
		// leaves statusCode null.
		statusCode = "0";
		if (dictionary.containsKey(STATUS_CODE_KEY)) {
			statusCode = (String) dictionary.get(STATUS_CODE_KEY);
		}

		str = (String) dictionary.get(RETRY_AFTER_KEY);
		// English rules make "." the decimal point, so "2.5" gives 2.5. parse reads only a leading
		// number, so "3s" gives 3.0.
		NumberFormat nf = DecimalFormat.getInstance(Locale.ENGLISH);
		retryAfter = 0D;
		try {
			// A missing value yields 0. Unparseable text such as "abc" throws ParseException,
			// which is logged, and retryAfter stays 0.
			Number number = str == null ? 0D : nf.parse(str);
			retryAfter = number.doubleValue();
		} catch (ParseException e) {
			LogManager.log(Constants.LogLevel.ERROR, "Session Params",
					"retry after value could not be parsed : " + str);
		}
		// Without this key iceCandidates remains null. An empty list is substituted only when the
		// key maps to null.
		if (dictionary.containsKey(ICE_CANDIDATES_KEY)) {
			iceCandidates = (ArrayList<HashMap<String, Object>>) dictionary
					.get(ICE_CANDIDATES_KEY);
			if (iceCandidates == null) {
				iceCandidates = new ArrayList<HashMap<String, Object>>();
			}
		}
	}

	/**
	 * Constructor to create SessionParams class with given attribute values
	 * 
	 * @param actions
	 * @param sessionData
	 * @param sdp
	 * @param reasonText
	 * @param retryAfter
	 * @param statusCode
	 */
	public SessionParams(String actions, String sessionData, String sdp,
			String reasonText, float retryAfter, String statusCode) {

		// Unlike the map constructor, actions, sessionData and sdp are kept as given, even null. A
		// null statusCode becomes "" rather than "0", and iceCandidates is left null.
		super();
		this.actions = actions;
		this.sessionData = sessionData;
		this.sdp = sdp;
		this.reasonText = reasonText == null ? "" : reasonText;
		this.statusCode = statusCode == null ? "" : statusCode;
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

	public String getStatusCode() {
		return statusCode;
	}

	public ArrayList<HashMap<String, Object>> getIceCandidates() {
		return iceCandidates;
	}

	public void setIceCandidates(
			ArrayList<HashMap<String, Object>> iceCandidates) {
		this.iceCandidates = iceCandidates;
	}
}
