package com.ixroto.kandy.util.analytics;

import com.ixroto.kandy.analytics.settings.AnalyticsReportingSettings;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public abstract class BaseReportService implements ReportService,ReportHeaderProvider {

	/**
	 * While null, ReportCoreService builds a fresh header for every report.
	 */
	protected JSONObject header;

	protected ReportStore reportStore;

	protected AnalyticsReportingSettings reportFilter;

	/**
	 * In ReportCoreService this is one thread, so store updates and send decisions run in
	 * submission order.
	 */
	protected ExecutorService executor;

	/**
	 * Sends the available reports. Success or failure is ignored.
	 * 
	 * @param force
	 *            to decide to send all calls or only TERMINATED calls
	 */
	protected abstract void sendReports(boolean force);

	/**
	 * Checks the newly added report to decide whether the stored reports
	 * should be sent.
	 * 
	 * @param newReport
	 *            the report just added
	 * @return true if the reports should be sent
	 */
	protected abstract boolean shouldSendReports(Report newReport);
}
