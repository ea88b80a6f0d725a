/*
 * Thin subclass of WebRTC's StatsReport whose protected constructor passes id, type, timestamp and
 * values straight through.
 */
package com.ixroto.mobile.impl.services.call;

import org.webrtc.StatsReport;

public class CallStatistic extends StatsReport
{
    protected CallStatistic(String id, String type, double timestamp, Value[] values)
    {
        super(id, type, timestamp, values);
    }
}
