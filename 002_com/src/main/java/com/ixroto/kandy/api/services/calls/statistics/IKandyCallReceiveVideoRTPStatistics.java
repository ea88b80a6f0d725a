package com.ixroto.kandy.api.services.calls.statistics;

/**
 * Parameters related to video data received during a call.
 */
public interface IKandyCallReceiveVideoRTPStatistics extends IKandyCallStatistic {

    /**
	 * Returns value of bytes received.
	 *
	 */
    public long getBytesReceived();

    /**
	 * Returns height of received frame.
	 *
	 */
    public int getFrameHeightReceived();

    /**
	 * Returns width of received frame.
	 *
	 */
    public int getFrameWidthReceived();

    /**
	 * Returns total received frames per second.
	 *
	 */
    public int getFrameRateRecevied();

    /**
	 * Returns type of encoding/decoding for the video codec.
	 *
	 */
    public String getCodecName();
}
