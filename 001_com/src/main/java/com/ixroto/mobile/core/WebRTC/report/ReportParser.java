/*
 * Turns one batch of WebRTC stats reports into four trace-level log blocks: the active ICE
 * candidate pair, the report with id bweforvideo, send SSRCs and receive SSRCs. onComplete is the
 * only public method. It sorts each report into one of four builders by type and id, reads fixed
 * key lists through the name-to-value map from getReportMap, and logs every builder once all
 * reports are read. No state changes between calls, since the fields hold only constants.
 */
package com.ixroto.mobile.core.WebRTC.report;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

/**
 * A class that provides implementation for onComplete method which is called when stats reports are available.
 */
public class ReportParser implements StatsObserver {
    private String TAG = "WebRTC." + ReportParser.class.getSimpleName();
    /**
     * Each key list sets both which stats are printed and their order, one "name=value" line per
     * key.
     */
    private final String[] connectionStatKeys = {"bytesReceived", "bytesSent", "packetsSent",
            "googLocalAddress", "googLocalCandidateType", "googRemoteAddress", "googRemoteCandidateType",
            "packetsDiscardedOnSend"};
    private final String[] videoSendStatKeys = {"googCodecName", "bytesSent", "packetsLost", "packetsSent",
            "transportId", "googAvgEncodeMs", "googFrameHeightSent", "googFrameWidthSent", "googFrameRateSent"};
    private final String[] videoRecvStatKeys = {"bytesReceived", "packetsLost", "packetsReceived",
            "transportId", "googDecodeMs", "googFrameHeightReceived", "googFrameWidthReceived",
            "googFrameRateReceived", "googFrameRateDecoded", "googTrackId"};

    @Override
    public void onComplete(final StatsReport[] statsReports) {
        StringBuilder bweResult = new StringBuilder(); // This variable holds the output and actually written in logs
        StringBuilder connectionResult = new StringBuilder(); // This variable holds the output and actually written in logs
        StringBuilder videoSendResult = new StringBuilder(); // This variable holds the output and actually written in logs
        StringBuilder videoRecvResult = new StringBuilder(); // This variable holds the output and actually written in logs
        for (StatsReport report : statsReports) {

            // The checks run in order, so a report is appended to at most one builder, and reports
            // matching no branch are ignored.
            if (report.type.equals("ssrc") &&
                    report.id.contains("ssrc") && report.id.contains("send")) { // Get video stats for send SSRC
                Map<String, String> reportMap = getReportMap(report);
                String trackId = reportMap.get("googTrackId");
                if (trackId != null) {
                    // Only send SSRCs whose googTrackId contains "ARDAMSv0" are logged. Send
                    // reports without a track id are skipped.
                    if (trackId.contains("ARDAMSv0")) {
                        videoSendResult.append("------------------------------------").append("\n");
                        videoSendResult.append(report.id).append("\n");
                        for (String statEntry : videoSendStatKeys) {
                            // Every "goog" is stripped from the name, so googFrameRateSent with
                            // value 30 becomes "FrameRateSent=30". A key missing from the report
                            // gives a null map value, which StringBuilder appends as "null".
                            videoSendResult.append(statEntry.replace("goog", "")).append("=").append(reportMap.get(statEntry)).append("\n");
                        }
                    }
                }
            } else if (report.type.equals("ssrc") &&
                    report.id.contains("ssrc") && report.id.contains("recv")) { // Get video stats for receive SSRC
                Map<String, String> reportMap = getReportMap(report);
                // Despite the variable name, this holds the received frame width. Receive SSRCs
                // lacking googFrameWidthReceived are left out.
                String trackId = reportMap.get("googFrameWidthReceived");
                if (trackId != null) {
                    videoRecvResult.append("------------------------------------").append("\n");
                    videoRecvResult.append(report.id).append("\n");
                    for (String statEntry : videoRecvStatKeys) {
                        videoRecvResult.append(statEntry.replace("goog", "")).append("=").append(reportMap.get(statEntry)).append("\n");
                    }
                }

            } else if (report.id.equals("bweforvideo")) { // Get all BWE logs
                getReportMap(report);
                bweResult.append("------------------------------------").append("\n");
                bweResult.append(report.id).append("\n");
                // Unlike the other branches, every value in this report is printed. Both "goog"
                // and "Available" are stripped, so googAvailableSendBandwidth prints as
                // "SendBandwidth=...".
                for (StatsReport.Value value : report.values) {
                    bweResult.append(value.name.replace("goog", "")
                            .replace("Available", "")).append("=").append(value.value).append("\n");
                }
            } else if (report.type.equals("googCandidatePair")) { // Get active candidate pair
                Map<String, String> reportMap = getReportMap(report);
                String activeConnection = reportMap.get("googActiveConnection");
                if (activeConnection != null) {
                    // Only the pair whose googActiveConnection is exactly the string "true" is
                    // printed. Other candidate pairs, or pairs lacking the flag, are dropped.
                    if (activeConnection.equals("true")) {
                        connectionResult.append("------------------------------------").append("\n");
                        connectionResult.append(report.id).append("\n");
                        for (String statEntry : connectionStatKeys) {
                            connectionResult.append(statEntry.replace("goog", "")).append("=").append(reportMap.get(statEntry)).append("\n");
                        }
                    }
                }
            }
        }
        // The closing separator is added even when nothing matched, so an empty section logs a
        // single separator line.
        connectionResult.append("------------------------------------").append("\n");
        bweResult.append("------------------------------------").append("\n");
        videoSendResult.append("------------------------------------").append("\n");
        videoRecvResult.append("------------------------------------").append("\n");
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Connection Statistics:\n" + connectionResult.toString()); // Write all ICE logs to logger
        LogManager.log(Constants.LogLevel.TRACE, TAG, "BWE Video Statistics:\n" + bweResult.toString()); // Write all BWE logs to logger
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Video Send Statistics:\n" + videoSendResult.toString()); // Write all video logs to logger
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Video Receive Statistics:\n" + videoRecvResult.toString());
    }

    /**
     * Converts a {@link org.webrtc.StatsReport} to Map
     * @param report {@link org.webrtc.StatsReport} to convert
     * @return Converted map
     */
    private Map<String, String> getReportMap(StatsReport report) {
        // If a report repeats a stat name, the later value overwrites the earlier one in the map.
        Map<String, String> reportMap = new HashMap<>();
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }
}
