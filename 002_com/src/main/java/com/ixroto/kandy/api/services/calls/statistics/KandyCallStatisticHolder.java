/*
 * Carries one raw statistics report's id, timestamp, type and value array, copied from a
 * CallStatistic during KandyCallStatistics.update. The parser reads it, and the accumulated list
 * of holders is exposed through getAllStatistics.
 */
package com.ixroto.kandy.api.services.calls.statistics;

import org.webrtc.StatsReport;

public class KandyCallStatisticHolder {

    String id;

    double timestamp;

    String type;

    StatsReport.Value[] values;

    public KandyCallStatisticHolder(String id, double timestamp, String type, StatsReport.Value[] values){
        this.id = id;
        this.timestamp = timestamp;
        this.type = type;
        // The array reference is stored as given, not copied, so later changes to that array are
        // visible through getValues.
        this.values = values;
    }

    public String getId() {
        return id;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public StatsReport.Value[] getValues() {
        return values;
    }
}
