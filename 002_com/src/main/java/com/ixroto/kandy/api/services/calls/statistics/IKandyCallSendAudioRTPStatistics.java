package com.ixroto.kandy.api.services.calls.statistics;

/**
 * Parameters related to audio data sent during a call.
 */
public interface IKandyCallSendAudioRTPStatistics extends IKandyCallStatistic {
    /**
	 * Returns value of bytes sent.
	 *
	 */
    public long getBytesSent();

    /**
	 * Returns value of total number of RTP packets sent for this SSRC (Synchronization source).
	 *
	 */
    public int getPacketsSent();

    /**
	 * Returns type of encoding/decoding for the audio codec.
	 *
	 */
    public String getCodecName();
}
