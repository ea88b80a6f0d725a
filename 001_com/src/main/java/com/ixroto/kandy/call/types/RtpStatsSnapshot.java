package com.ixroto.kandy.call.types;

import org.webrtc.StatsReport;

/**
 * The Class RtpStatsSnapshot.
 */
public class RtpStatsSnapshot {

    /** The stat name. */
    private String statName;

    /** The stat value. */
    private double statValue;

    /** The stat type. */
    private String statType;

    /** The stat values. */
    private StatsReport.Value[] statValues;

    /**
     * Instantiates a new rtp stats snapshot.
     *
     * @param statName
     *            the stat name
     * @param statValue
     *            the stat value
     * @param statType
     *            the stat type
     * @param statValues
     *            the stat values
     */
    public RtpStatsSnapshot(String statName, double statValue, String statType, StatsReport.Value[] statValues) {
        // Values are stored as given. The statValues array is kept by reference, not copied, so
        // later changes by the caller show through here.
        this.statName = statName;
        this.statValue = statValue;
        this.statType = statType;
        this.statValues = statValues;
    }
}
