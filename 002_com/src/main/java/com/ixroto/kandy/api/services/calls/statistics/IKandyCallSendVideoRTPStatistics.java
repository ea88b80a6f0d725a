package com.ixroto.kandy.api.services.calls.statistics;

/**
 * Parameters related to video data sent during call.
 */
public interface IKandyCallSendVideoRTPStatistics extends IKandyCallStatistic {

    /**
	 * Returns value of bytes sent.
	 *
	 */
    public long getBytesSent();

    /**
	 * Returns type of encoding/decoding for the video codec.
	 *
	 */
    public String getCodecName();

    /**
	 * Returns height of sent frame.
	 *
	 */
    public int getFrameHeightSent();

    /**
	 * Returns width of sent frame.
	 *
	 */
    public int getFrameWidthSent();

    /**
	 * Returns total sent frames per second.
	 *
	 */
    public int getFrameRateSent();
}
