/*
 * Reads typed column values from an Android Cursor by column name, and joins two arrays. Each
 * getter returns a default (0 or null) and logs instead of throwing when the column is absent.
 */
package com.ixroto.kandy.util;

import android.database.Cursor;

import com.ixroto.kandy.api.utils.KandyLog;

import java.lang.reflect.Array;

public final class CursorUtils {

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column name. That is
     * caught and logged, and 0 is returned, so a stored 0 and a missing column look the same to
     * the caller.
     */
    public static long getLong (Cursor c, String columnName) {
        try {
            return c.getLong(c.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException e) {
            KandyLog.e("CursorUtils", "getLong:  " +e.getLocalizedMessage());
        }
        return 0;
    }

    public static String getString (Cursor c, String columnName) {
        try {
            return c.getString(c.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException e) {
            KandyLog.e("CursorUtils", "getString:  " +e.getLocalizedMessage());
        }
        // The string getter's fallback is null, where the numeric getters return 0.
        return null;
    }
    
    public static double getDouble (Cursor c, String columnName) {
        try {
            return c.getDouble(c.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException e) {
            KandyLog.e("CursorUtils", "getDouble:  " +e.getLocalizedMessage());
        }
        return 0;
    }

    public static int getInt (Cursor c, String columnName) {
        try {
            return c.getInt(c.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException e) {
            KandyLog.e("CursorUtils", "getInt:  " +e.getLocalizedMessage());
        }
        return 0;
    }

	/**
	 * Returns null if either array is null. The result takes its component type from first, so
	 * String[]{"a"} joined with String[]{"b","c"} gives a String[] of length 3 holding
	 * "a","b","c".
	 */
	public static <T> T[] concatArrays(T[] first, T[] second) {
		if ((first == null) || (second == null)) {
			return null;
		}
		int firstLength = first.length;
		int secondLength = second.length;

		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(first.getClass()
				.getComponentType(), firstLength + secondLength);

		System.arraycopy(first, 0, result, 0, firstLength);
		System.arraycopy(second, 0, result, firstLength, secondLength);

		return result;
	}
}
