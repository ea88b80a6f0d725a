/*
 * Turns periodic WebRTC stats report batches into call quality figures: packet and byte counters,
 * jitter buffer, delay, endpoint addresses and an estimated MOS. Each update walks one batch,
 * keeps every report as a snapshot, reads the first inbound audio report carrying audioOutputLevel
 * plus the audio candidate pair, then derives a loss ratio, an R value and a MOS, and folds
 * jitter, delay and MOS into running averages. The reports hold cumulative counters, so one
 * instance must see the batches of one call in order for the interval deltas to mean anything.
 * toJson packs the figures into an audio object for a call report.
 */
package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.IKandyCallStatistics;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.call.types.RtpStatsSnapshot;
import com.ixroto.mobile.impl.services.call.CallStatistic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.StatsReport;

public class CallStatistics implements IKandyCallStatistics
{
    private static final String logTag = CallStatistics.class.getSimpleName();

    /**
     * Cumulative value copied from the candidate pair report, not a delta.
     */
    private int sentPackets = 0;

    /**
     * Last cumulative packetsReceived that was accepted; it only moves when the count grew, and it
     * is the base for the next interval.
     */
    private int receivedPackets = 0;

    private int receivedPacketsLost = 0;

    /**
     * Growth in packetsReceived since the last accepted count; zero or negative marks a batch with
     * nothing new received.
     */
    private int intervalReceivedPackets = 0;

    /**
     * Packets lost since the previous batch; unlike the received base, the lost base always moves
     * to the newest value.
     */
    private int intervalReceivedPacketsLost = 0;

    /**
     * Latest googJitterBufferMs reading in milliseconds.
     */
    private int jitter = 0;

    /**
     * Latest googCurrentDelayMs reading, not an average; the smoothed value is
     * weightedAverageLatency.
     */
    private int averageLatency = 0;

    private int receivedBytes = 0;

    private int sentBytes = 0;

    private String localClientIp;

    private String remoteClientIp;

    /**
     * toString of every report in the latest batch only; each update replaces it.
     */
    private String rawData;

    /**
     * Gains one snapshot per report on every update and is never cleared, so it holds the whole
     * call's history.
     */
    private List<RtpStatsSnapshot> allStatistics = new ArrayList<RtpStatsSnapshot>();

    /**
     * Exponential moving averages; zero means no sample yet, so the next sample is taken as is.
     */
    private int weightedAverageJitter = 0;

    private int weightedAverageLatency = 0;

    /**
     * MOS of the latest interval that could be scored; it keeps its old value when an interval is
     * skipped.
     */
    private float mos = 0;

    /**
     * A ratio from 0 to 1, not a percentage: 5 lost over 100 received gives 0.05.
     */
    private float packetLossPercentage;

    private float averageMos = 0;

    /**
     * Guards only the R value computation.
     */
    private Object lock = new Object();

    public CallStatistics()
    {
        averageMos = 0;
        mos = 0;
        packetLossPercentage = 0;
    }

    /**
     * Counters start at zero, so the first interval counts everything the reports show since the
     * call began.
     */
    public static CallStatistics fromStatistics(CallStatistic[] statistics)
    {
        CallStatistics callStatistics = new CallStatistics();
        callStatistics.update(statistics);
        return callStatistics;
    }

    public void update(CallStatistic[] statistics)
    {
        // update only some values and store all values in the allStatistics list
        StringBuffer sbBuff = new StringBuffer();

        // Cleared when packetsReceived did not grow, which skips the MOS step for this batch while
        // the averages still run.
        boolean shouldUpdateMos = true;

        // take first ssrc_XXXXXXXXX_recv
        boolean recvFound = false;

        for (CallStatistic statistic : statistics)
        {
            String id = statistic.id;
            sbBuff.append(statistic.toString());
            // Every report is kept as a snapshot, whether or not it is read below.
            allStatistics.add(new RtpStatsSnapshot(statistic.id, statistic.timestamp,
                    statistic.type, statistic.values));

            // Recv reports are read until one containing audioOutputLevel has been processed.
            // Recv reports without it are skipped and leave the counters untouched.
            if (id.startsWith("ssrc") && id.endsWith("recv") && !recvFound && hasAudioOutputLevel(statistic))
            {
                KandyLog.d(logTag, "update:  found ssrc_XXXXXXXXX_recv");
                for (StatsReport.Value value : statistic.values)
                {
                    if (value.name.equals("audioOutputLevel"))
                    {
                        KandyLog.d(logTag, "update:  found ssrc_XXXXXXXXX_recv with audioOutputLevel, what we need");
                        recvFound = true;
                    }
                    else if (value.name.equals("packetsReceived"))
                    {
                        // Cumulative count minus the last accepted one: 1500 after 1000 gives 500.
                        // parseInt throws NumberFormatException on a non-numeric value, which
                        // leaves this update half applied.
                        intervalReceivedPackets = Integer.parseInt(value.value) - receivedPackets;
                        // When the count did not grow, the base stays put, so the next batch
                        // measures from the last real growth.
                        if (intervalReceivedPackets <= 0) {
                            shouldUpdateMos = false;
                            KandyLog.d(logTag, "update:  no packet Received");
                        }
                        else {
                            receivedPackets = Integer.parseInt(value.value);
                        }
                    }
                    else if (value.name.equals("packetsLost"))
                    {
                        // Delta of the cumulative loss count; it is negative if the reported total
                        // falls.
                        intervalReceivedPacketsLost = Integer.parseInt(value.value) - receivedPacketsLost;
                        // save the last packets lost
                        receivedPacketsLost = Integer.valueOf(value.value);
                    }
                    else if (value.name.equals("googJitterBufferMs"))
                    {
                        jitter = Integer.valueOf(value.value);
                    }
                    else if (value.name.equals("googCurrentDelayMs"))
                    {
                        averageLatency = Integer.valueOf(value.value);
                    }
                }
            }
            else if (id.equals("Conn-audio-1-0") && statistic.type.equals("googCandidatePair"))
            {
                for (StatsReport.Value value : statistic.values)
                {
                    if (value.name.equals("packetsSent"))
                    {
                        sentPackets = Integer.parseInt(value.value);
                    }
                    else if (value.name.equals("bytesSent"))
                    {
                        sentBytes = Integer.valueOf(value.value);
                    }
                    else if (value.name.equals("bytesReceived"))
                    {
                        receivedBytes = Integer.valueOf(value.value);
                    }
                    else if (value.name.equals("googLocalAddress"))
                    {
                        // Keeps only the text before the first colon, dropping the port.
                        localClientIp = value.value.split(":")[0];
                    }
                    else if (value.name.equals("googRemoteAddress"))
                    {
                        remoteClientIp = value.value.split(":")[0];
                    }
                }
            }
        }

        // Can be very big ??
        rawData = sbBuff.toString();

        // With no new packets the previous mos is left as it was, and the averages below take it
        // in again.
        if (shouldUpdateMos)
        {
            updateMos();
        }

        updateWeightedAverages();
    }

    @Override
    public int getAverageLatency()
    {
        return averageLatency;
    }

    @Override
    public int getJitter()
    {
        return jitter;
    }

    @Override
    public int getReceivedPackets()
    {
        return receivedPackets;
    }

    @Override
    public int getReceivedPacketsLost()
    {
        return receivedPacketsLost;
    }

    @Override
    public List<RtpStatsSnapshot> getAllStatistics()
    {
        return allStatistics;
    }

    @Override
    public String getRawData()
    {
        return rawData;
    }

    @Override
    public int getReceivedBytes()
    {
        return receivedBytes;
    }

    @Override
    public int getSentBytes()
    {
        return sentBytes;
    }

    @Override
    public String getLocalClientIP()
    {
        return localClientIp;
    }

    @Override
    public String getRemoteClientIP()
    {
        return remoteClientIp;
    }

    /**
     * Each put has its own try, so one failed key leaves the others in place. Delay and jitter go
     * out as the smoothed values, while packet and byte counts are the latest cumulative ones.
     */
    public JSONObject toJson()
    {
        JSONObject audioObj = new JSONObject();

        try
        {
            audioObj.put("packets_lost", receivedPacketsLost);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            audioObj.put("packets_received", receivedPackets);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            audioObj.put("packets_sent", sentPackets);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            audioObj.put("call_delay_ms", weightedAverageLatency);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            audioObj.put("jitter_buffer_ms", weightedAverageJitter);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            audioObj.put("bytes_received", receivedBytes);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            audioObj.put("bytes_sent", sentBytes);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            audioObj.put("average_call_mos", averageMos);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            audioObj.put("local_client_ip", localClientIp);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        try
        {
            audioObj.put("remote_client_ip", remoteClientIp);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        // Nests the audio figures under audio beside a video entry.
        JSONObject jObj = new JSONObject();
        try
        {
            jObj.put("audio", audioObj);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }

        // No video statistics are collected; an empty object is sent.
        JSONObject videoObj = new JSONObject();
        try
        {
            jObj.put("video", videoObj);
        }
        catch (JSONException e)
        {
            KandyLog.w(logTag, "getCallReport: " + e.getMessage());
            e.printStackTrace();
        }
        return jObj;
    }

    public void initFromJson(JSONObject jsonObject)
    {
    }

    public int getWeightedAverageJitter()
    {
        return weightedAverageJitter;
    }

    public int getWeightedAverageLatency()
    {
        return weightedAverageLatency;
    }

    public float getMOS()
    {
        return mos;
    }

    /**
     * Exponential smoothing that gives the new sample weight 0.1: an old value of 40 and a new one
     * of 60 give 40*0.9+60*0.1 = 42, cut to an int. A smoothed value of exactly zero restarts from
     * the raw sample.
     */
    private void updateWeightedAverages()
    {
        weightedAverageJitter =
                (int)(weightedAverageJitter == 0 ? jitter : weightedAverageJitter * 0.9 + jitter * 0.1);
        weightedAverageLatency =
                (int)(weightedAverageLatency == 0 ? averageLatency : weightedAverageLatency * 0.9 + averageLatency * 0.1);

        if (averageMos == 0)
        {
            averageMos = mos;
        }
        else
        {
            averageMos = (float)(averageMos * 0.9 + mos * 0.1);
        }
    }

    /**
     * Scores an interval only when packets arrived, because the received delta is the divisor of
     * the loss ratio.
     */
    private void updateMos()
    {
        // Check if something was received
        if (intervalReceivedPackets == 0 && intervalReceivedPacketsLost == 0)
        {
            KandyLog.d(logTag, "updateMOS:  no packeges received or lost no reason to calculate");
            return;
        }
        else if (intervalReceivedPackets == 0)
        {
            KandyLog.d(logTag, "updateMOS:  no packeges received no reason to calculate");
            return;
        }

        // 5 lost over 100 received gives 0.05; more losses than receipts would give a ratio above
        // 1, hence the cap below.
        packetLossPercentage = (float) intervalReceivedPacketsLost / intervalReceivedPackets;

        // the loss ratio is capped at 1
        if (packetLossPercentage > 1)
        {
            KandyLog.d(logTag, "calculateMOS:  mPacketLossPercentage > 1 changed to mPacketLossPercentage = 1");
            packetLossPercentage = 1;
        }

        calculateMos();
    }

    /**
     * Maps R to MOS with a cubic: an R of 88.2 gives 1 + 3.087 + 0.205, about 4.29. Any result
     * above 5 is replaced by 1.
     */
    private void calculateMos()
    {
        float rValue = calculateRValue();

        //MOS formula
        float result = (float)(1 + (0.035 * rValue) + (0.000007 * rValue * (rValue - 60) * (100 - rValue)));
        if (result > 5)
        {
            KandyLog.d(
                    logTag, "calcMOS: Problematic MOS, changing it to 1. OriginalMOS - " + result + ", RValue - " + rValue + ", packetLossPercentage - "
                            + String.format("%3f", packetLossPercentage) + ", avarageLatency - " + averageLatency + ", jitter - " + jitter);
            result = 1;
        }
        mos = result;
    }

    private float calculateRValue()
    {
        float rValue = 0;

        float effectiveLatency;
        synchronized (lock)
        {
            // Adds twice the jitter buffer and 10 to the delay: a delay of 50 and a buffer of 20
            // give 100.
            effectiveLatency = averageLatency + 2 * jitter + 10;

            // Below 160 each 40 ms costs one point, so 100 gives 93.2-2.5 = 90.7; from 160 up each
            // 10 ms beyond 120 costs one point, so 200 gives 85.2.
            if (effectiveLatency < 160)
            {
                rValue = (float)(93.2 - (effectiveLatency / 40));
            }
            else
            {
                rValue = (float)(93.2 - ((effectiveLatency - 120) / 10));
            }

            // The zero floor comes before the loss penalty, so the R returned can still fall below
            // zero.
            if (rValue < 0)
            {
                rValue = 0;
            }

            // Loss costs up to 25 points: a ratio of 0.1 takes 90.7 down to 88.2.
            rValue = rValue - (packetLossPercentage * 25);
        }
        return rValue;
    }

    /**
     * Lets update pick the recv report that carries audioOutputLevel and pass over others whose
     * ids match the same pattern.
     */
    private static boolean hasAudioOutputLevel(CallStatistic statistic)
    {
        for (StatsReport.Value value : statistic.values)
        {
            if (value.name.equals("audioOutputLevel"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Delta from the most recent update, not a running total.
     */
    @Override
    public int getItervalReceivedPackets()
    {
        return intervalReceivedPackets;
    }

    @Override
    public int getItervalReceivedPacketsLost()
    {
        return intervalReceivedPacketsLost;
    }

}
