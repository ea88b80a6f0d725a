package com.ixroto.kandy.api.services.calls.statistics;

/**
 * General informational parameters related to audio RTP connection.
 */
public interface IKandyCallGeneralAudioRTPStatistics extends IKandyCallStatistic {

    /**
	 * Returns the candidate type used for local client.
	 *
	 */
    public String getLocalCandidateType();

    /**
	 * Returns the candidate type used for remote client.
	 *
	 */
    public String getRemoteCandidateType();

    /**
	 * Returns IP address and Port used for local client. For example, "192.168
	 * .3.5:37765"
	 *
	 */
    public String getLocalAddress();

    /**
	 * Returns IP address and Port used for remote client. For example, "192.168
	 * .3.5:37765"
	 *
	 */
    public String getRemoteAddress();

    /**
	 * Returns value of total packets sent.
	 *
	 */
    public int getPacketsSent();

    /**
	 * Returns value of bytes received.
	 *
	 */
    public long getBytesReceived();

    /**
	 * Returns value of bytes sent.
	 *
	 */
    public long getBytesSent();

}
