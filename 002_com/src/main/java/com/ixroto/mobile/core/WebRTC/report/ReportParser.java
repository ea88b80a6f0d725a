/*
 * Turns a batch of WebRTC stats reports into four trace-log blocks: the active candidate pair,
 * video bandwidth estimate, video send streams and video receive streams. parse is the static
 * entry point and ignores null input, while onComplete serves as a getStats observer and passes
 * reports through unchecked. Each report's values are flattened into a name-to-value map, and only
 * selected keys are printed, with the "goog" prefix removed. Every block ends with a separator
 * line, even when nothing matched.
 */
package com.ixroto.mobile.core.WebRTC.report;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

public class ReportParser implements StatsObserver {

	private static String			TAG						= "WebRTC.ReportParser";
	/**
	 * Keys printed for the active candidate pair, in this order.
	 */
	private static final String		connectionStatKeys[]	= { "bytesReceived",
			"bytesSent", "packetsSent", "googLocalAddress",
			"googLocalCandidateType", "googRemoteAddress",
			"googRemoteCandidateType", "packetsDiscardedOnSend" };
	/**
	 * Keys printed for each video send stream; absent keys print as "null".
	 */
	private static final String		videoSendStatKeys[]		= { "googCodecName",
			"bytesSent", "packetsLost", "packetsSent", "transportId",
			"googAvgEncodeMs", "googFrameHeightSent", "googFrameWidthSent",
			"googFrameRateSent" };
	/**
	 * Keys printed for each video receive stream.
	 */
	private static final String		videoRecvStatKeys[]		= {
			"bytesReceived", "packetsLost", "packetsReceived", "transportId",
			"googDecodeMs", "googFrameHeightReceived", "googFrameWidthReceived",
			"googFrameRateReceived", "googFrameRateDecoded", "googTrackId" };

	public static void parse(StatsReport[] reports) {

		if (reports == null) {
			LogManager
					.log(Constants.LogLevel.WARNING, TAG,
							"Since RTCP Report object is NULL, could not be parsed.");
			return;
		}
		printLogs(reports);
	}

	@Override
	public void onComplete(StatsReport[] reports) {

		printLogs(reports);
	}

	private static void printLogs(StatsReport[] reports) {

		StringBuilder bweStats = new StringBuilder();
		StringBuilder connectionStats = new StringBuilder();
		StringBuilder videoSendStats = new StringBuilder();
		StringBuilder videoRecvStats = new StringBuilder();

		for (StatsReport report : reports) {

			// Send-side ssrc reports are chosen by an id containing both "ssrc" and "send".
			if (report.type.equals("ssrc") && report.id.contains("ssrc")
					&& report.id.contains("send")) {

				Map<String, String> statsMap = getReportMap(report);

				// Pick only the stats for any video stream
				String videoTrackId = statsMap.get("googTrackId");
				// A send stream counts as video only when its track id contains this marker; other
				// send streams are skipped.
				if (videoTrackId != null && videoTrackId.contains("SPDRSTRMv0")) {

					videoSendStats
							.append("------------------------------------\n");
					videoSendStats.append(report.id).append("\n");

					for (String key : videoSendStatKeys) {

						String filteredKey = key.replace("goog", "");
						String value = statsMap.get(key);
						videoSendStats.append(filteredKey).append("=")
								.append(value).append("\n");
					}
				}
			}

			else if (report.type.equals("ssrc") && report.id.contains("ssrc")
					&& report.id.contains("recv")) {

				Map<String, String> statsMap = getReportMap(report);

				// Pick only the stats for any video stream
				String videoFrameWidth = statsMap.get("googFrameWidthReceived");
				// A received frame width marks a receive stream as video; audio streams lack it
				// and are skipped.
				if (videoFrameWidth != null) {

					videoRecvStats
							.append("------------------------------------\n");
					videoRecvStats.append(report.id).append("\n");

					for (String recv : videoRecvStatKeys) {

						String filteredKey = recv.replace("goog", "");
						String value = statsMap.get(recv);
						videoRecvStats.append(filteredKey).append("=")
								.append(value).append("\n");
					}
				}
			}

			else if (report.id.equals("bweforvideo")) {

				getReportMap(report);

				bweStats.append("------------------------------------\n");
				bweStats.append(report.id).append("\n");

				for (StatsReport.Value value : report.values) {

					String name = value.name.replace("goog", "");
					name = name.replace("Available", "");

					bweStats.append(name).append("=").append(value.value)
							.append("\n");
				}
			}

			else if (report.type.equals("googCandidatePair")) {

				Map<String, String> statsMap = getReportMap(report);

				String value = statsMap.get("googActiveConnection");

				// Only the pair in active use is logged, so inactive candidate pairs add nothing.
				if (value != null && value.equals("true")) {

					connectionStats
							.append("------------------------------------\n");
					connectionStats.append(report.id).append("\n");

					for (String key : connectionStatKeys) {

						String filteredKey = key.replace("goog", "");
						value = statsMap.get(key);
						connectionStats.append(filteredKey).append("=")
								.append(value).append("\n");
					}
				}
			}
		}

		connectionStats.append("------------------------------------\n");
		bweStats.append("------------------------------------\n");
		videoSendStats.append("------------------------------------\n");
		videoRecvStats.append("------------------------------------\n");

		LogManager.log(Constants.LogLevel.TRACE, TAG,
				"Connection Statistics:\n" + connectionStats.toString());
		LogManager.log(Constants.LogLevel.TRACE, TAG, "BWE Video Statistics:\n"
				+ bweStats.toString());
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Video Send Statistics:\n"
				+ videoSendStats.toString());
		LogManager.log(Constants.LogLevel.TRACE, TAG, "Video Receive Statistics:\n"
				+ videoRecvStats.toString());
	}

	private static Map<String, String> getReportMap(StatsReport report) {

		// If a name repeats, the later value wins.
		Map<String, String> statsMap = new HashMap<String, String>();

		for (StatsReport.Value value : report.values) {

			statsMap.put(value.name, value.value);
		}

		return statsMap;
	}
}
