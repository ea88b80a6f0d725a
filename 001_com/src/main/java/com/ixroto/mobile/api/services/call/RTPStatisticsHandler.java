package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.impl.services.call.CallStatistic;

/**
 * Passed to CallInterface.getRTPStatistics; each report arrives as a CallStatistic array.
 */
public interface RTPStatisticsHandler {
    /**
     * Report callback
     *
     * @param statistics call statistics presented as CallStatistic objects
     */
    void onReportReceived(CallStatistic[] statistics);
}
