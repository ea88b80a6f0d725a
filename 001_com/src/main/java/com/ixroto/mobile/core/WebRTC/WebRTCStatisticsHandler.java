/*
 * Callback that receives a whole batch of WebRTC StatsReport objects at once.
 */
package com.ixroto.mobile.core.WebRTC;

import org.webrtc.StatsReport;

public interface WebRTCStatisticsHandler {

    void onReportReceived(StatsReport[] reports);
}
