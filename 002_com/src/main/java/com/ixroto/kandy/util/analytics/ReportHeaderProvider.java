/*
 * Supplies the common JSON header copied into each built report.
 */
package com.ixroto.kandy.util.analytics;

import org.json.JSONObject;

public interface ReportHeaderProvider {

	public JSONObject getReportHeader();

}
