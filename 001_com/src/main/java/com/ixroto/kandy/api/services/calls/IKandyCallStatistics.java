package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.core.model.JsonSerializable;
import com.ixroto.kandy.call.types.RtpStatsSnapshot;

import java.util.List;

/**
 * This interface represent call's statistics
 *
 */
public interface IKandyCallStatistics extends JsonSerializable {
	/**
	 * This method return the average latency.
	 * Latency measured in milliseconds to the last RTCP-based QoS analysis message.
	 *
	 * @return {@link int} average latency
	 */
	int getAverageLatency();
	
	/**
	 * This method return the jitter.
	 * Jitter is measured in milliseconds to the last RTCP-based QoS analysis message.
	 *
	 * @return {@link int} jitter
	 */
	int getJitter();
	
	/**
	 * This method return the total received packets
	 *
	 * @return {@link int} total received packets
	 */
	int getReceivedPackets();

	/**
	 * This method return the total missed packets
	 *
	 * @return {@link int} total missed packets
	 */
	int getReceivedPacketsLost();

	/**
	 * This method return itervals' received packets
	 *
	 * @return {@link int} packets number
	 */
	int getItervalReceivedPackets();

	/**
	 * This method return itervals' received missed
	 *
	 * @return {@link int} packets number
	 */
	int getItervalReceivedPacketsLost();

	/**
	 * This method get call all statistics
	 *
	 * @return {@link List} of {@link RtpStatsSnapshot}
	 */
	List<RtpStatsSnapshot> getAllStatistics();
	
	/**
	 * This method return all stats as a String
	 *
	 * @return {@link String} serialized stats
	 */
	String getRawData();

	/**
	 * This method return total received bytes
	 *
	 * @return {@link int} total received bytes number
	 */
	int getReceivedBytes();

	/**
	 * This method return total sent bytes
	 *
	 * @return {@link int} total sent bytes number
	 */
	int getSentBytes();

	/**
	 * This method return LocalClient IP
	 *
	 * @return {@link String} local client IP
	 */
	String getLocalClientIP();

	/**
	 * This method return remote Client IP
	 *
	 * @return {@link String} remote client IP
	 */
	String getRemoteClientIP();

    /**
     * This method return Weighted Average Latency
     *
     * @return {@link int} Weighted average latency for the call
     */
    int getWeightedAverageLatency();

    /**
     * This method return Weighted Average Jitter
     *
     * @return {@link int} Weighted Average Jitter for the call
     */
    int getWeightedAverageJitter();

	/**
	 * This method return MOS
	 *
	 * @return {@link float} MOS for the call
	 */
	float getMOS();
}
