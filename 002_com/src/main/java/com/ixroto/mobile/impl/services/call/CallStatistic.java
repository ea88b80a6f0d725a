/*
 * Subclass of the WebRTC StatsReport that only passes all fields through a protected constructor.
 */
package com.ixroto.mobile.impl.services.call;

import org.webrtc.StatsReport;

public class CallStatistic extends StatsReport {

    protected CallStatistic(String id, String type, double timestamp, Value[] values) {
        super(id, type, timestamp, values);
    }
}
