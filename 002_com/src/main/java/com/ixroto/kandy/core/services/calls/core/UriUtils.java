package com.ixroto.kandy.core.services.calls.core;

import android.text.TextUtils;

/**
 * This class is utility for actions with uri. <br>
 * <ul>
 * <li>Strip plus at the beginning of the uri</li>
 * <li>Check if uri is "isKandyIn" type</li>
 * </ul>
 */
public final class UriUtils {

    /**
     * Helper method. Strips plus at the beginning of the uri.
     *
     * @param uri uri to strip.
     * @return processed uri.
     */
    public static String stripPlusPrefix(String uri) {
        // Null is returned unchanged, and only one leading plus is removed, so "++1" becomes "+1".
        if (uri != null && uri.startsWith("+")) {
            return uri.substring(1);
        }
        return uri;
    }

    /**
     * False for null or empty input; otherwise a case-sensitive substring match anywhere in the
     * uri.
     */
    public static boolean isKandyInUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        return uri.contains("kandyIn");
    }

}
