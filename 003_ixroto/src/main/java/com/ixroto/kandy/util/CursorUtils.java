/*
 * Reads typed column values from an Android Cursor by column name, turning a missing column into a
 * logged default instead of an exception, and joins two arrays into one.
 */
package com.ixroto.kandy.util;

import android.database.Cursor;

import com.ixroto.kandy.api.utils.KandyLog;

import java.lang.reflect.Array;

public class CursorUtils {

    private static final String TAG = null;

    public static long getLong(Cursor cursor, String colName) {
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for an unknown name; the catch
            // returns 0, so a missing column and a stored 0 look the same to the caller.
            return cursor.getLong(cursor.getColumnIndexOrThrow(colName));
        } catch (IllegalArgumentException e) {
            KandyLog.e(TAG, "getLong:  " + e.getLocalizedMessage());
            return 0;
        }
    }

    public static String getString(Cursor cursor, String colName) {
        try {
            return cursor.getString(cursor.getColumnIndexOrThrow(colName));
        } catch (IllegalArgumentException e) {
            KandyLog.e(TAG, "getString:  " + e.getLocalizedMessage());
            return null;
        }
    }

    public static double getDouble(Cursor cursor, String colName) {
        try {
            return cursor.getDouble(cursor.getColumnIndexOrThrow(colName));
        } catch (IllegalArgumentException e) {
            KandyLog.e(TAG, "getDouble:  " + e.getLocalizedMessage());
            return 0;
        }
    }

    public static int getInt(Cursor cursor, String colName) {
        try {
            return cursor.getInt(cursor.getColumnIndexOrThrow(colName));
        } catch (IllegalArgumentException e) {
            KandyLog.e(TAG, "getInt:  " + e.getLocalizedMessage());
            return 0;
        }
    }

    public static <T> T[] concatArrays(T[] a, T[] b) {
        // If either argument is null the result is null, not the other array.
        if(a == null || b == null) {
            return null;
        }
        int lenA = a.length;
        int lenB = b.length;
        // The element type comes from a's runtime class, so b's elements must fit it or arraycopy
        // throws ArrayStoreException; for example, lengths 2 and 3 give 5 slots, with b copied in
        // from index 2.
        T[] c = (T[]) Array.newInstance(a.getClass().getComponentType(), lenA + lenB);
        System.arraycopy(a, 0, c, 0, lenA);
        System.arraycopy(b, 0, c, lenA, lenB);
        return c;
    }
}
