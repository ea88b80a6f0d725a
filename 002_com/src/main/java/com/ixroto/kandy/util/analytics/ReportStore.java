package com.ixroto.kandy.util.analytics;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class to store and organize reports in a structured form. Source
 * code is very verbose in order to make it clear.
 * 
 * 
 */
final class ReportStore {

	/**
	 * Stores nothing itself. Each method reads the handler's JSON, modifies the callsReports or
	 * otherReports part and writes it back.
	 */
	private ReportHeaderProvider headerProvider;

	private static final String CLIENT_TIMESTAMP = "clientTimestamp";

	private static final String CALL_STATE = "callState";

	private static final String UNIQUE_ID = "uniqueId";

	private static final String CALLS_REPORTS = "callsReports";

	private static final String OTHER_REPORTS = "otherReports";

	private static final String CALL_EVENTS = "callEvents";

	private final String TAG = "KandyAnalyticsReporter";

	/**
	 * A call entry holds "NO" until a report with callState "TERMINATED" arrives, then "YES" for
	 * good. getReport(false) sends only "YES" entries.
	 */
	private static final String CALL_ENDED = "CallEnded";

	ReportStore(ReportHeaderProvider headerProvider) {
		this.headerProvider = headerProvider;
	}

	/**
	 * This function adds reports to a list according their type property. If a
	 * report has no uniqueId field, it is classified as OTHER. If a report has
	 * uniqueId, it looks for from already created call reports. if call report
	 * exists with same uniqueId, the report is added to that list.
	 * 
	 * @param report
	 */
	public static void addReport(Report report) {

		// Reports with uniqueId are grouped per call under callsReports[uniqueId]. All others are
		// appended to otherReports unchanged.
		JSONObject newJsonReport = report.toJson();

		try {

			if (newJsonReport.has(UNIQUE_ID)) {

				JSONObject callsReports = getCallsReports();

				// newReports is present
				String uniquePropertyOfNewReport = newJsonReport
						.getString(UNIQUE_ID);

				// if report is already exists, adds events to this report
				JSONObject existingCallForNewReport = null;

				if (callsReports.has(uniquePropertyOfNewReport)) {
					existingCallForNewReport = callsReports
							.getJSONObject(uniquePropertyOfNewReport);
				} else {
					/*
					 * There is no existing report with same uniquePproperty.
					 * hence no need to search for values to eliminate
					 */
				}

				String reportTypeValue = newJsonReport.getString("reportType");

				if (existingCallForNewReport != null) {

					// This section will check whether some certain values will
					// be eliminated from the list
					JSONArray callEvents = existingCallForNewReport
							.getJSONArray(CALL_EVENTS);

					// Merge rule: the call level keeps values common to all events, and each event
					// keeps only what differs. Example: an entry holds callState "INITIAL" and x
					// 1, with events [{}]. A report with callState "TERMINATED" and x 1 arrives. x
					// is dropped from the report, "INITIAL" moves into the {} event, and the new
					// event keeps "TERMINATED".
					for (Iterator<String> iterator = newJsonReport.keys(); iterator
							.hasNext();) {
						String key = iterator.next();

						// A key new to the call level is promoted only if at least one stored
						// event has it, every event that has it holds an equal value, and the
						// report is of type CALL.
						if (!existingCallForNewReport.has(key)) {
							boolean removeKeyFlag = false;
							for (int i = 0; i < callEvents.length(); i++) {
								if (callEvents.getJSONObject(i).has(key)
										&& callEvents.getJSONObject(i)
												.get(key)
												.equals(newJsonReport.get(key))) {
									removeKeyFlag = true;
								} else if (callEvents.getJSONObject(i)
										.has(key)) {
									removeKeyFlag = false;
									break;
								}

							}
							if (removeKeyFlag == true
									&& reportTypeValue
											.equals(ReportType.CALL
													.toString())) {
								existingCallForNewReport.put(key,
										newJsonReport.get(key));
								iterator.remove();

								for (int i = 0; i < callEvents
										.length(); i++) {
									callEvents.getJSONObject(i).remove(key);
								}
							}
						} else {
							// The key already exists at call level. If the values are equal as
							// strings, the key is dropped from the new report. Otherwise the old
							// value is pushed into every stored event and removed from the call
							// level.
							if (existingCallForNewReport
									.get(key)
									.toString()
									.equals(newJsonReport
											.get(key)
											.toString())) {
								iterator.remove();
							} else {
								for (int i = 0; i < callEvents
										.length(); i++) {
									callEvents
											.getJSONObject(i)
											.put(key,
													existingCallForNewReport
															.get(key));
								}
								existingCallForNewReport.remove(key);
							}

						}
					}

					// Appended after the removals, so the stored event keeps only differing keys.
					callEvents.put(newJsonReport);

				} else {

					// A new CALL entry starts as a copy of the report with one empty event. That
					// event receives values later demoted from the call level.
					if (reportTypeValue.equals(ReportType.CALL.toString())) {

						JSONObject existingCall = new JSONObject(
								newJsonReport.toString())
								.put(CALL_EVENTS, new JSONArray("[{}]"));
						existingCall.put(CALL_ENDED, "NO");
						callsReports.put(uniquePropertyOfNewReport,
								existingCall);

					} else {

						// A non-CALL report opens an entry with no call-level data. The whole
						// report becomes its first event.
						JSONObject nonCallEvent = new JSONObject();
						nonCallEvent.put(
								CALL_EVENTS,
								new JSONArray());
						nonCallEvent.getJSONArray(
								CALL_EVENTS).put(
								new JSONObject(
										newJsonReport
												.toString()));
						nonCallEvent.put(CALL_ENDED, "NO");

						callsReports.put(uniquePropertyOfNewReport,
								nonCallEvent);

					}

				}

				// Only a string "TERMINATED" matches. Nothing sets an entry back to "NO".
				if (newJsonReport.has(CALL_STATE)
						&& newJsonReport.get(CALL_STATE).equals(
								"TERMINATED")) {
					callsReports.getJSONObject(uniquePropertyOfNewReport)
							.put(CALL_ENDED, "YES");
				}

				setCallsReports(callsReports);

			} else {
				JSONArray reports = getOtherReports();
				reports.put(newJsonReport);
				setOtherReports(reports);
			}

		} catch (JSONException e) {
			KandyLog.e("KandyAnalyticsReporter",
					"addReport: Can not add related report, reason : "
							+ e.toString());
		}
	}

	/**
	 * Builds the report to send.
	 * 
	 * @param force
	 *            true to include all calls, false for ended calls only
	 * @return the report, or null if there is nothing to send
	 */
	public final JSONObject getReport(boolean force) {

		// Returns null when nothing qualifies. Without force, that is when no call has ended, even
		// if otherReports are waiting. With force, it is only when both stores are empty.
		JSONObject kandyReport = null;
		JSONArray callsReports = new JSONArray();

		try {

			JSONObject callsReportsObj = ReportStore.getCallsReports();

			if (callsReportsObj.length() != 0) {

				if (force == true) {
					callsReports = callsReportsObj.toJSONArray(callsReportsObj
							.names());
				} else {
					for (Iterator<String> iterator = callsReportsObj.keys(); iterator
							.hasNext();) {
						String key = iterator.next();
						JSONObject currentCall = callsReportsObj
								.getJSONObject(key);
						// An entry without CallEnded throws here, and getReport then returns null.
						if (currentCall.get(CALL_ENDED).equals("YES")) {
							callsReports.put(currentCall);
						}
					}
				}
			}

			// OTHER_REPORTS
			JSONArray otherReports = getOtherReports();

			if (!force) {

				if (callsReports.length() == 0) {
					return null;

				}

			} else if (callsReportsObj.length() == 0
					&& otherReports.length() == 0) {
				return null;
			}

			kandyReport = new JSONObject();
			// add common header for report
			if (headerProvider != null
					&& headerProvider.getReportHeader() != null) {
				// The header is copied, so keys put below never change the provider's object, and
				// they overwrite header keys of the same name.
				kandyReport = new JSONObject(headerProvider.getReportHeader()
						.toString());
			}

			kandyReport.put("callsReports", callsReports);
			// All otherReports go out with every report, forced or not.
			kandyReport.put(OTHER_REPORTS, new JSONArray(otherReports
					.toString()));

			kandyReport.put(
					CLIENT_TIMESTAMP,
					new Long(System
							.currentTimeMillis()));

		} catch (JSONException e) {
			KandyLog.e(TAG,
					"getReport: Can not get related report, reason : "
							+ e.toString());
		}

		return kandyReport;
	}

	/**
	 * Clear the reports which has specific uniqueID
	 * 
	 * @param uniqueIdList
	 * @throws JSONException
	 */
	public static void clearReports(List<String> uniqueIdList)
			throws JSONException {

		// Removes only the listed calls but always empties otherReports completely.
		try {
			JSONObject callsReports = ReportStore.getCallsReports();

			for (String uniqueId : uniqueIdList) {
				callsReports.remove(uniqueId);
			}

			ReportStore.setCallsReports(callsReports);
			setOtherReports(new JSONArray());

		} catch (JSONException e) {
			KandyLog.e("KandyAnalyticsReporter",
					"clear: Can not clear related report, reason : "
							+ e.toString());
		}

	}

	/**
	 * Get callReports from related reportHandler
	 * 
	 * @return
	 * @throws JSONException
	 */
	private static JSONObject getCallsReports() throws JSONException {
		// A missing key yields a new empty object, which is stored only when setCallsReports is
		// called. A value of another type throws ClassCastException.
		JSONObject reports = Kandy.getKandyReportHandler()
				.getReports();

		JSONObject callsReportsObj = null;
		try {
			callsReportsObj = (JSONObject) reports
					.get(CALLS_REPORTS);
		} catch (JSONException e) {
			callsReportsObj = new JSONObject();
		}

		return callsReportsObj;
	}

	/**
	 * set callReports to related reportHandler
	 * 
	 * @param callsReports
	 * @throws JSONException
	 */
	private static void setCallsReports(JSONObject callsReports)
			throws JSONException {

		// Re-reads the handler's JSON and replaces only this key, so otherReports is kept.
		JSONObject reports = Kandy.getKandyReportHandler()
				.getReports();

		reports.put(CALLS_REPORTS, callsReports);

		Kandy.getKandyReportHandler().setReports(reports);

	}

	/**
	 * Get otherReports from related reportHandler
	 * 
	 * @return
	 */
	private static JSONArray getOtherReports() {
		JSONObject reports = Kandy.getKandyReportHandler()
				.getReports();

		JSONArray callsReportsArr = null;
		try {
			callsReportsArr = (JSONArray) reports
					.get(OTHER_REPORTS);
		} catch (JSONException e) {
			callsReportsArr = new JSONArray();
		}

		return callsReportsArr;
	}

	/**
	 * Set otherReports to related reportHandler
	 * 
	 * @param otherReports
	 * @throws JSONException
	 */
	private static void setOtherReports(JSONArray otherReports)
			throws JSONException {

		// Re-reads the handler's JSON and replaces only this key, so callsReports is kept.
		JSONObject reports = Kandy.getKandyReportHandler()
				.getReports();

		reports.put(OTHER_REPORTS, otherReports);

		Kandy.getKandyReportHandler().setReports(reports);
	}

}
