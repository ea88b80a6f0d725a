package com.ixroto.kandy.api.services.calls.statistics;

import com.ixroto.kandy.core.model.JsonSerializable;

import java.util.List;

/**
 * Parameters related to audio and video RTP connection.
 * Both audio and video parameters have a set of general call parameters.
 * Parameters specific for audio and video are grouped in addition to general
 * parameters. See the following classes for details:
 * <p/>
 * {@link IKandyCallStatistics} to return audio and video statistics.
 * <p/>
 * {@link IKandyCallGeneralAudioRTPStatistics} to return call general statistics.
 * <p/>
 * {@link IKandyCallReceiveAudioRTPStatistics} to return received call statistics.
 * <p/>
 * {@link IKandyCallSendAudioRTPStatistics} to return sent statistics.
 * <p/>
 * {@link IKandyCallGeneralVideoRTPStatistics} to return call general statistics.
 * <p/>
 * {@link IKandyCallReceiveVideoRTPStatistics} to return received call statistics.
 * <p/>
 * {@link IKandyCallSendVideoRTPStatistics} to return sent statistics.
 */
public interface IKandyCallStatistics extends JsonSerializable {

    /**
	 * This method is used to retrieve general statistics for audio RTP call.
	 *
	 */
    public IKandyCallGeneralAudioRTPStatistics getKandyCallGeneralAudioRTPStatistcs();

    /**
	 * This method is used to retrieve statistics for received audio RTP call.
	 *
	 */
    public IKandyCallReceiveAudioRTPStatistics getKandyCallReceiveAudioRTPStatistics();

    /**
	 * This method is used to retrieve statistics for sent audio RTP call.
	 *
	 */
    public IKandyCallSendAudioRTPStatistics getKandyCallSendAudioRTPStatistics();

    /**
	 * This method is used to retrieve real time general statistics for video RTP call.
	 *
	 */
    public IKandyCallGeneralVideoRTPStatistics getKandyCallGeneralVideoRTPStatistics();

    /**
	 * This method is used to retrieve real time statistics for received video RTP call.
	 *
	 */
    public IKandyCallReceiveVideoRTPStatistics getKandyCallReceiveVideoRTPStatistics();

    /**
	 * This method is used to retrieve real time statistics for sent video RTP call.
	 *
	 */
    public IKandyCallSendVideoRTPStatistics getKandyCallSendVideoRTPStatistics();

    /**
	 * This method is used to retrieve all call statistics holders.
	 *
	 */
    public List<KandyCallStatisticHolder> getAllStatistics();

    /**
     * Returns the statistics as one string instead of as the typed models above.
     */
    public String getRawData();

}
