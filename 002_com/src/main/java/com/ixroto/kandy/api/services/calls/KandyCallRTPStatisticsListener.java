package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;

/**
 * Gets the call RTP statistics connection quality.
 * 
 */
public interface KandyCallRTPStatisticsListener {

	/**
	 * Single callback executed from the Call Rtp statistics
	 * service.
	 * 
	 */
	public void onKandyCallRTPStatisticsReceived(IKandyCallStatistics stats);
}
