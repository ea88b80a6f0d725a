/*
 * Callback that receives the statistics object requested through IKandyCall.getRTPStatistics.
 */
package com.ixroto.kandy.api.services.calls;

public interface KandyCallRTPStatisticsListener {
    public void onKandyCallRTPStatisticsReceived(IKandyCallStatistics stats);
}
