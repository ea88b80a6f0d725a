/* Stand-in for the WebRTC engine (org.webrtc), which cannot run here: only the members the SDK calls. */
package org.webrtc;

import java.util.EnumSet;

public class Logging {
    public enum TraceLevel { TRACE_NONE, TRACE_DEFAULT }
    public enum Severity { LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    /**
     * Empty here, so no trace is written, unlike WebRTC, which starts native tracing.
     */
    public static void enableTracing(String path, EnumSet<TraceLevel> levels, Severity severity) {}

    /**
     * Prints to standard output instead of the engine's log.
     */
    public static void d(String tag, String message) {
        System.out.println("D/" + tag + ": " + message);
    }
}
