/*
 * Receives WebRTC stats reports and logs them at INFO level. Each report of type "ssrc" first gets
 * a short summary built from values at fixed positions in its values array. Every report is then
 * logged in full through writeAll.
 */
package com.ixroto.mobile.core.WebRTC.report;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public class ReportParser implements StatsObserver {

    private String TAG = "WebRTC.ReportParser :: ";

    public void onComplete(StatsReport[] reports) {
        for (StatsReport report : reports) {
            if (report.type.equals("ssrc")) {
                String output = "Report : \n";
                output += "ID: " + report.values[1].value + "\n";
                output += "Codec: " + report.values[14].value + "\n";
                output += "Bytes Sent: " + report.values[4].value + "\n";
                output += "====================================\n";


                LogManager.log(Constants.LogLevel.INFO, TAG, output);
            }

        }
        // The full dump runs after the summary loop, so every report is logged even when none is
        // of type ssrc.
        writeAll(reports);


    }

    private void writeAll(StatsReport[] reports)
    {
        for (StatsReport report : reports) {
            LogManager.log(Constants.LogLevel.INFO, TAG, report.toString());

        }
    }
}
