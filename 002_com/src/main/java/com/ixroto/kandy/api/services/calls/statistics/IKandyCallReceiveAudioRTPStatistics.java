package com.ixroto.kandy.api.services.calls.statistics;

/**
 * Parameters related to audio data received during a call.
 */
public interface IKandyCallReceiveAudioRTPStatistics extends IKandyCallStatistic {

    /**
	 * Returns value of the current delay, in milliseconds.
	 *
	 */
    public int getAverageLatency();

    /**
	 * Returns the jitter, in milliseconds.
	 *
	 * @return The jitter, in milliseconds
	 */
    public int getJitter();

    /**
	 * Returns packets received during the connection.
	 *
	 */
    public int getReceivedPackets();

    /**
	 * Returns value of total packets lost during the connection.
	 *
	 */
    public int getReceivedPacketsLost();

    /**
	 * Returns value of bytes received.
	 *
	 */
    public long getBytesReceived();

    /**
	 * Returns type of encoding/decoding for the audio codec.
	 *
	 */
    public String getCodecName();
    /**
	 * Returns Mean Opinion Score value for calculation of call quality.
	 *
	 */
    public float getMOS();

    /**
	 * Returns weighted average jitter.
	 *
	 */
    public int getWeightedAverageJitter();

    /**
	 * Returns maximum jitter.
	 *
	 */
    public int getMaximumJitter();

    /**
	 * Returns weighted average latency.
	 *
	 */
    public int getWeightedAverageLatency();

    /**
	 * Returns maximum latency.
	 *
	 */
    public int getMaximumLatency();

    /**
	 * Returns the number of packets received per interval.
	 *
	 */
    public int getIntervalReceivedPackets();

    /**
	 * Returns the number of packets lost per interval.
	 *
	 */
    public int getIntervalReceivedPacketsLost();

    /**
	 * Returns average MOS during the call.
	 *
	 */
    public float getAverageMOS();

    /**
	 * Returns the percentage of packets lost.
	 *
	 */
    public float getPacketLossPercentage();
}
