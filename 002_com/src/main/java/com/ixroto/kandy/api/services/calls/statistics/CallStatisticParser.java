/*
 * Turns one KandyCallStatisticHolder into a typed statistic object. The holder's name/value pairs
 * become a HashMap, the holder id and the map's keys pick one of six implementation classes, and
 * that object fills its own fields from the same map.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import java.util.HashMap;

import org.webrtc.StatsReport;

/**
 * This is an internal helper class used to parse the statistics received
 * from Call Statistics Holder
 */
public class CallStatisticParser {
    /**
     * Returns null for a null holder, and also for any id that matches no branch, such as an
     * ssrc_..._recv holder with neither audioOutputLevel nor googFrameHeightReceived.
     */
    public static IKandyCallStatistic getStatistic(KandyCallStatisticHolder holder) {
        if (holder == null) {
            return null;
        }

        HashMap<String, String> map = getHashMap(holder.values);
        IKandyCallStatistic result = null;
        if (holder.id.equals("Conn-audio-1-0"))
            result = new KandyCallGeneralAudioRTPStatistics();
        else if (holder.id.equals("bweforvideo"))
            result = new KandyCallGeneralVideoRTPStatistics();
        else if (holder.id.startsWith("ssrc_") && holder.id.endsWith("recv")) {
            // An id like ssrc_42_recv is treated as audio when audioOutputLevel is present, and as
            // video only if it is absent and googFrameHeightReceived is present.
            if (map.containsKey("audioOutputLevel"))
                result = new KandyCallReceiveAudioRTPStatistics();
            else if (map.containsKey("googFrameHeightReceived"))
                result = new KandyCallReceiveVideoRTPStatistics();
        } else if (holder.id.startsWith("ssrc_") && holder.id.endsWith("send")) {
            if (map.containsKey("audioInputLevel"))
                result = new KandyCallSendAudioRTPStatistics();
            else if (map.containsKey("googFrameHeightSent"))
                result = new KandyCallSendVideoRTPStatistics();
        }

        if (result != null)
            result.initFromCallStatisticsMap(map);
        return result;
    }

    private static HashMap<String, String> getHashMap(StatsReport.Value[] values) {
        HashMap<String, String> result = new HashMap<String, String>();

        // A name repeated in the array keeps its last value.
        for (StatsReport.Value item : values) {
            result.put(item.name, item.value);
        }

        return result;
    }

}
