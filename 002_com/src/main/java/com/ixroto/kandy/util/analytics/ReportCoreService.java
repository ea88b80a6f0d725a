package com.ixroto.kandy.util.analytics;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.KandyCore;
import com.ixroto.kandy.analytics.settings.AnalyticsReportingSettings;
import com.ixroto.kandy.response.handler.ResponseHandler;
import com.ixroto.kandy.response.handler.UrlPathBuilder;
import com.ixroto.kandy.settings.KandyGlobalSettingsImpl;
import com.ixroto.kandy.base.RequestUtils;
import com.ixroto.kandy.http.HttpRequestHelper;
import com.ixroto.kandy.http.RequestCodes;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.device.DeviceInfoHolder;
import com.ixroto.kandy.network.HttpConstants.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service is in charge of gathering the different types of analytics
 * reports, and send them accordingly. The other services shall add the reports
 * as much as they come, and it is not necessary to get result by success.
 * The triggers for sending are listed below:
 * 
 * 1- If the call state for call is considered TERMINATED, there is a high
 * possibility no call event will send for particular call. 2- When Kandy is
 * connected and a terminated call is stored. 3- When Kandy is initialized,
 * unfinished calls are ended with a dummy terminated event. Flow of sending
 * report is followed sendReports -> reportStore.getReport -> on success
 * ReportStore.clearReports
 * 
 */
public final class ReportCoreService extends BaseReportService {

	private final String TAG = "KandyAnalyticsReportCoreService";

	private static ReportCoreService instance;

	// true while a report request is in progress
	private Boolean sending = false;

	/**
	 * Private constructor due to singleton class.
	 */
	private ReportCoreService() {
		// Installs a KandyReport only when none is set, so an existing one is kept.
		if (KandyCore.getInstance().getReport() == null) {
			KandyCore.getInstance().setReport(new KandyReport());
		}

		reportStore = new ReportStore(this);
		// A single thread: a sendReports called from a running task queues behind it and sees the
		// store that task left.
		executor = Executors.newFixedThreadPool(1);
		reportFilter = new AnalyticsReportingSettings();
	}

	/**
	 * Gets singleton instance of ReportCoreService class.
	 * 
	 * @return instance of ReportCoreService
	 */
	public static synchronized ReportCoreService getInstance() {
		if (instance == null) {
			instance = new ReportCoreService();
		}
		return instance;
	}

	/**
	 * Adds report to the repository. Adds your JSON object through
	 * Report(ReportType, ClientAction, JSONObject). If there is existing report
	 * which has same uniqueID field, new report is appended to this report,
	 * else created as new report. But if there isn't any uniqueID field, report
	 * will be other report category.
	 */
	@Override
	public void addReport(final Report report) {
		if(null == report){
			KandyLog.e(TAG, "null report cannot be added, so it is ignored");
			return;
		}
		
		KandyLog.d(TAG,"addReport: Report received. ReportType:" + 
										report.getReportType() +
										", clientAction:" 
										+ report.getClientAction());
		
		// A filtered report is dropped here and never stored.
		if(!reportFilter.isReportAllowed(
				report.getReportType(), report.getClientAction())){
			return;
		}

		// Storing and the send decision run on the executor, so addReport may return before the
		// report is stored.
		Runnable task = new Runnable() {
			@Override
			public void run() {
				ReportStore.addReport(report);
				if (shouldSendReports(report)) {
					// Only KANDY_CONNECTED forces sending every call, ended or not. Other triggers
					// send ended calls only.
					sendReports(report.getClientAction() ==
							ClientAction.KANDY_CONNECTED); // Only connect
															// force sends all
															// reports
				}
			}
		};

		executor.submit(task);
	}

	/**
	 * Sends the available reports. Success or failure is ignored.
	 * 
	 * @param force
	 *            to decide to send all calls or only TERMINATED calls
	 */
	@Override
	protected void sendReports(final boolean force) {

		Runnable task = new Runnable() {

			@Override
			public void run() {
				// Stays true from the request start until a listener callback. A send task that
				// runs meanwhile is skipped and not retried.
				if (sending == true) {
					KandyLog.d(TAG, "sendReport:Analytics report was not sent since it is already sending other report");
					return;
				}

				// Built when this task runs, so it holds everything stored by earlier tasks.
				final JSONObject reportJson = reportStore.getReport(force);

				if (reportJson == null) {
					KandyLog.d(TAG,
							"sendReport:Analytics report did not send since there is nothing to send");
					return;
				}

				KandyResponseListener responseListener = new KandyResponseListener() {

					@Override
					public void onRequestSucceded() {
						KandyLog.d(TAG, "sendReport:Request successfully sent");

						try {

							// Only calls present in the sent payload are removed; calls stored
							// since then stay for the next send.
							List<String> uniqueIdList = getUniqueIds(reportJson);
							ReportStore.clearReports(uniqueIdList);

						} catch (JSONException e) {
							KandyLog.d(
									TAG,
									"sendReport:JSONException occurs when call trying to remove from call report, reason:"
											+ e.toString());
						}
						sending = false;

					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * com.ixroto.kandy.api.services.common.KandyResponseListener
					 * #onRequestFailed(int, java.lang.String)
					 */
					@Override
					public void onRequestFailed(int responseCode,
							String errorMessage) {
						KandyLog.e(TAG,
								"sendReport:Request failed to sent. responseCode:"
										+ responseCode + " , errorMessage:"
										+ errorMessage);
						// Nothing is cleared on failure, so the same data goes out with the next
						// send.
						sending = false;
					}
				};

				String accessToken = RequestUtils
						.getAccessToken(RequestUtils.AccessTokenType.USER);
				// Fails through the listener before sending is set, so later sends are not
				// blocked.
				if (accessToken == null) {
					KandyLog.e(
							TAG,
							"sendAnalyticsReport:  invalid accessToken");
					responseListener.onRequestFailed(2003,
							" invalid accessToken");
					return;
				}

				// Set only after every early return, so none of them leaves it true.
				sending = true;

				KandyLog.d(TAG,
						"sendReport: Http Request creating for report:\n"
								+ reportJson.toString());

				final QueryParams headers = RequestUtils
						.createParams(accessToken);
				final int requestCode = RequestCodes.Codes.DEFAULT_TYPE;
				final HttpMethod httpMethod = HttpMethod.POST;
				final String baseUrl = KandyGlobalSettingsImpl
						.getInstance().getKandyHostURL();
				final UrlPathBuilder urlPathBuilder = new UrlPathBuilder();

				urlPathBuilder.appendBase().appendUsers().appendGeneralReport();

				String requestPath = urlPathBuilder.build();
				ResponseHandler responseHandler = new ResponseHandler(
						responseListener);

				// The report JSON is the POST body.
				HttpRequestHelper.executeAsync(requestCode, httpMethod,
						baseUrl, requestPath, headers, reportJson,
						responseHandler);

			}

		};
		executor.submit(task);
	}

	/**
	 * Check from report for decide to send report or not.
	 * 
	 * @param newReport
	 *            the report just added
	 * @return true if the reports should be sent
	 */
	@Override
	protected boolean shouldSendReports(final Report newReport) {

		// Runs first. It may queue dummy TERMINATED reports through addReport, and those run after
		// the current task.
		Boolean endUnfinishedCalls = endUnfinishedCalls(newReport);

		Boolean shouldSendReports = false;

		Boolean terminatedCallReported = false;
		Boolean callStateChanged = false;
		try {
			if (newReport.getClientAction() == ClientAction.CALL_STATE_CHANGED) {

				JSONObject reportJSON = newReport.toJson();
				// The value is a string here even when data held the enum, as the dummy events do,
				// because toJson copies data through its string form.
				if (reportJSON.has("callState") && reportJSON.get("callState").equals(KandyCallState.TERMINATED.toString())) {
					callStateChanged =  true;
				} else {
					KandyLog.d(
							TAG,
							"shouldSendReports: Call state is null or not TERMINATED:\n"
									+ newReport.toString());
				}

			}

			if (newReport.getClientAction() == ClientAction.KANDY_CONNECTED) {

				// Non-null only if some call entry has CallEnded "YES".
				JSONObject reports = reportStore
						.getReport(false);

				// no ended calls are stored
				if (reports != null) {
					JSONArray callsReportsJSONArr = reports
							.getJSONArray("callsReports");

					for (int i = 0; i < callsReportsJSONArr.length(); i++) {
						JSONObject currentCall = callsReportsJSONArr
								.getJSONObject(i);

						// A substring match on the serialized events, so any value containing
						// "TERMINATED" counts.
						if (currentCall.getJSONArray("callEvents")
								.toString()
								.contains(KandyCallState.TERMINATED.toString())) {
							terminatedCallReported = true;
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			KandyLog.e(TAG,
					"shouldSendReports:Call state of call could not be compared "
							+ e.getMessage());
		}

		if (endUnfinishedCalls || terminatedCallReported
				|| callStateChanged) {
			shouldSendReports = true;

		}
		return shouldSendReports;
	}

	@Override
	public AnalyticsReportingSettings getReportFilter() {
		return reportFilter;
	}
	
	/**
	 * A call entry without a call-level uniqueId, for example one opened by a non-CALL report, gives
	 * the uniqueId of its first event.
	 */
	private static List<String> getUniqueIds(JSONObject reportJson) {

		JSONArray callsReportsJSONArr;
		List<String> uniqueIdList = new ArrayList<String>();

		try {

			callsReportsJSONArr = reportJson.getJSONArray("callsReports");

			for (int i = 0; i < callsReportsJSONArr.length(); i++) {
				JSONObject currentCall = callsReportsJSONArr.getJSONObject(i);
				if (currentCall.has("uniqueId")) {
					uniqueIdList.add(currentCall.getString("uniqueId"));
				} else {
					uniqueIdList.add(currentCall.getJSONArray("callEvents").getJSONObject(0)
							.getString("uniqueId"));
				}

			}
		} catch (JSONException localException) {
			KandyLog.e("KandyAnalyticsReportCoreService",
					"report could not be added to json object: "
							+ localException.getLocalizedMessage());
		}

		return uniqueIdList;

	}

	/**
	 * Generates and returns reports header
	 * 
	 * @return {@link JSONObject}
	 * 
	 */
	private static JSONObject generateHeader() {

		// A failed put skips the remaining fields, and the partly filled header is returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject
					.put("deviceNativeId",
							KandyCore.getInstance()
									.getSessionManager().getUser()
									.getNativeDeviceId());
			jsonObject
					.put("deviceOsVersion",
							DeviceInfoHolder.getInstance().getDeviceInfo().getOsVersion());

			jsonObject.put("deviceOs",
					DeviceInfoHolder.getInstance().getDeviceInfo().getPlatform());

			jsonObject.put("deviceModel",
					DeviceInfoHolder.getInstance().getDeviceInfo().getModel());

			jsonObject
					.put("deviceOsVersionCode",
							String.valueOf(android.os.Build.VERSION.SDK_INT));

			jsonObject.put("clientSwVersion", "1.8.49");

			jsonObject.put("deviceId", Kandy.getSession()
					.getKandyUser().getKandyDeviceId());

			jsonObject.put("userId", Kandy.getSession()
					.getKandyUser().getUserId());

			jsonObject.put("bundleId", DeviceInfoHolder.getInstance().getDeviceInfo().getPackageName2());

		} catch (JSONException e) {

			KandyLog.e(
					"KandyAnalyticsReportCoreService",
					"generateReportsHeader:report header couldn't generated correctly. Reason:"
							+ e.toString());
		}
		return jsonObject;

	}

	@Override
	public JSONObject getReportHeader() {

		if (header == null) {
			return generateHeader();
		}

		return header;
	}

	/**
	 * On KANDY_INITIALIZE, every stored call with CallEnded "NO" and a uniqueId gets a synthetic
	 * TERMINATED state change, so it can close and be sent. Returns true if any was queued.
	 */
	private Boolean endUnfinishedCalls(Report newReport) {

		Boolean unfinishedCallFound = false;
		if (newReport.getClientAction() == ClientAction.KANDY_INITIALIZE) {

			try {

				JSONObject reports = reportStore
						.getReport(true);
				JSONArray callsReportsJSONArr = reports
						.getJSONArray("callsReports");

				for (int i = 0; i < callsReportsJSONArr.length(); i++) {

					JSONObject currentCall = callsReportsJSONArr
							.getJSONObject(i);

					if (currentCall.get("CallEnded").equals("NO")) {
						if (currentCall.has("uniqueId") == true) {

							unfinishedCallFound = true;

							JSONObject dummyTerminatedEvent = new JSONObject();

							// common properties for  dummy
							dummyTerminatedEvent.put("uniqueId",
									currentCall.get("uniqueId"));
							
							if (currentCall.has("callType")) {
								
								dummyTerminatedEvent.put("callType",
										currentCall.get("callType"));
								
							}
							
							if (currentCall.has("sourceUserId")) {
								
								dummyTerminatedEvent.put("sourceUserId",
										currentCall.get("sourceUserId"));
								
							}
							
							if (currentCall.has("destinationUserId")) {
								
								dummyTerminatedEvent.put("destinationUserId",
										currentCall.get("destinationUserId"));
								
							}
							
							if (currentCall.has("callType")) {

								dummyTerminatedEvent.put("callType",
										currentCall.get("callType"));

							}

							// Takes the call-level id if present, otherwise the last event that
							// carries one.
							if (currentCall.has("spidrCallId")) {

								dummyTerminatedEvent.put("spidrCallId",
										currentCall.get("spidrCallId"));

							} else {

								// look for the id in the call events
								JSONArray callEvents = currentCall
										.getJSONArray("callEvents");

								for (int j = 0; j < callEvents.length(); j++) {
									JSONObject currentCallEvent = callEvents
											.getJSONObject(j);

									if (currentCallEvent.has("spidrCallId")) {
										dummyTerminatedEvent.put("spidrCallId",
												currentCallEvent
														.get("spidrCallId"));
									}
								}

							}

							// Stored as the enum and becomes the string "TERMINATED" in toJson.
							dummyTerminatedEvent.put("callState",
									KandyCallState.TERMINATED);
							
							dummyTerminatedEvent.put("terminationReason",
									"Call terminated unexpectedly");
							
							dummyTerminatedEvent.put("terminationStatusCode",
									9100);
							
							// Goes through addReport, so the filter can drop it. If kept, it is
							// merged on a later executor task.
							addReport(new Report(ReportType.CALL,
									ClientAction.CALL_STATE_CHANGED,
									dummyTerminatedEvent));

						}

					}

				}
			} catch (JSONException e) {
				KandyLog.e(
						"KandyAnalyticsReportCoreService",
						"isAppCrashedWithReports:dummy end event couldn't generated correctly. Reason:"
								+ e.getLocalizedMessage());
			}

		}

		return unfinishedCallFound;

	}

}
