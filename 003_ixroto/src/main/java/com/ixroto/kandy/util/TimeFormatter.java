package com.ixroto.kandy.util;

import android.text.format.DateUtils;

/**
 * The Class TimeFormatter.
 *
 */
public class TimeFormatter
{
	/**
	 * Formats the given time as string of relative time.
	 * 
	 * @param time the time.
	 * 
	 * @return the relative time string.
	 */
	public static String getRelativeTime(long time)
	{
		// time is in milliseconds since the epoch and is described relative to the current time.
		return DateUtils.getRelativeTimeSpanString(time).toString();
	}
}
