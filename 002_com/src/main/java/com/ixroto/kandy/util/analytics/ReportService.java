package com.ixroto.kandy.util.analytics;

import com.ixroto.kandy.analytics.settings.AnalyticsReportingSettings;

public interface ReportService {

	/**
	 * Adds a report; stored reports are sent according to
	 * shouldSendReports of the implementation.
	 * 
	 * @param report
	 *            the report to add
	 */
	public void addReport(Report report);
	
	/**
	 * ReportCoreService.addReport drops any report this filter disallows before storing it.
	 */
	public AnalyticsReportingSettings getReportFilter();
	
}
