/*
 * Drains a queue of analytics reports one at a time through the shared AnalyticsReporter. Each
 * successful send starts the next one. A failed report is added back at the tail and draining
 * stops until sendReports is called again. Callers fill the queue through getReportQueue.
 */
package com.ixroto.kandy.analytics;

import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ReportSender {

    private final static String TAG = ReportSender.class.getSimpleName();

    /**
     * A concurrent queue, so the response callbacks can add reports and the queue can be polled
     * without extra locking.
     */
    private ConcurrentLinkedQueue<AnalyticsReport> reportQueue = new ConcurrentLinkedQueue<AnalyticsReport>();

    public ReportSender() {

    }

    public void sendReports() {

        if (reportQueue.isEmpty()) {
            KandyLog.d(TAG, "sendReports:  queue is empty");
            return;
        }
        final AnalyticsReport report = reportQueue.poll();
        KandyLog.d(TAG, "sendReports: report: " + report.toJson());

        AnalyticsReporter.getInstance().sendAnalyticsReport(report, new KandyResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                // add back to queue

                KandyLog.e(TAG, "sendAnalyticsReport: onRequestFailed: " + "reportType: " + report.getReportType() + " clientAction: " + report.getClientAction() + " error: " + err + " responseCode: " + responseCode);
                // Puts the report back at the tail, behind any queued after it. No new send starts
                // from here.
                reportQueue.add(report);
            }

            @Override
            public void onRequestSucceded() {
                // call next report
                KandyLog.d(TAG, "onRequestSucceded:  report sent, type: " + report.getReportType() + " clientAction: " + report.getClientAction() + " timestamp: " + report.getTimestamp());
                // Sends the next report. Draining ends when the queue is found empty.
                sendReports();
            }
        });
    }

    public ConcurrentLinkedQueue<AnalyticsReport> getReportQueue() {
        return reportQueue;
    }
}
