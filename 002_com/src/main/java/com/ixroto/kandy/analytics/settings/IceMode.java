/*
 * Maps a configuration key to an ICE option. Each constant pairs a key string with an ICEOptions
 * value, and fromKey matches keys ignoring case.
 */
package com.ixroto.kandy.analytics.settings;

import com.ixroto.mobile.api.utilities.ICEOptions;

public enum IceMode {

    ICE_VANILLA("vanilla", ICEOptions.ICE_VANILLA), ICE_TRICKLE("trickle", ICEOptions.ICE_TRICKLE);

    private String key;

    private ICEOptions iceOptions;

    private IceMode(final String key, final ICEOptions iceOptions) {
        this.key = key;
        this.iceOptions = iceOptions;
    }

    public final ICEOptions getIceOptions() {
        return iceOptions;
    }

    public static IceMode fromKey(String key) {

        if (key != null) {
            for (IceMode iceMode : IceMode.values()) {
                if (iceMode.key.equalsIgnoreCase(key)) {
                    return iceMode;
                }
            }
        }

        // A null or unmatched key, such as "trickle " with a trailing space, falls back to vanilla
        // instead of failing.
        return ICE_VANILLA;
    }
    
}
