package com.ixroto.kandy.api.services.calls.statistics;

/**
 * General informational parameters related to video RTP connection.
 */
public interface IKandyCallGeneralVideoRTPStatistics extends IKandyCallStatistic {

    /**
	 * Returns value of the target encoder bitrate.
	 *
	 */
    public int getTargetEncBitrate();

    /**
	 * Returns value of the actual encoder bitrate.
	 *
	 */
    public int getActualEncBitrate();
}
