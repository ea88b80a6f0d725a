/*
 * Thread-safe holder of one JSONObject of reports. getReports returns the held object itself, so
 * edits made through it change the stored reports, and setReports also accepts null.
 */
package com.ixroto.kandy.util.analytics;

import com.ixroto.kandy.api.utils.IKandyReport;

import org.json.JSONObject;

/**
 * Default report handler: keeps the stored reports in memory until the app sets its own handler.
 */
public final class KandyReport implements IKandyReport {

	private JSONObject reports = new JSONObject();

	@Override
	public synchronized JSONObject getReports() {
		return reports;
	}

	@Override
	public synchronized void setReports(JSONObject reports) {
		this.reports = reports;
	}
}
