/*
 * Turns an epoch-millisecond time into DateUtils' relative-span text.
 */
package com.ixroto.kandy.util;

import android.text.format.DateUtils;

public final class TimeFormatter {

    public static String formatRelativeTime(long timeMs) {
        return DateUtils.getRelativeTimeSpanString(timeMs).toString();
    }
}
