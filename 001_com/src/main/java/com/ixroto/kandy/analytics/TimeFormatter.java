/*
 * Turns a millisecond timestamp into Android's relative time text, measured from now.
 */
package com.ixroto.kandy.analytics;

import android.text.format.DateUtils;

public class TimeFormatter {

    public static String getRelativeTime(long timeStamp) {

        return DateUtils.getRelativeTimeSpanString(timeStamp).toString();
    }
}
