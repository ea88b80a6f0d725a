package com.ixroto.mobile.api.utilities;

/**
 * Ordinal values are not rotation angles; PORTRAIT is declared last.
 */
public enum ScreenOrientation {

    /**
     * Landscape mode
     */
    LANDSCAPE,

    /**
     * Portrait mode where the top of the device is at the bottom
     */
    REVERSE_PORTRAIT,

    /**
     * Reverse landscape mode
     */
    REVERSE_LANDSCAPE,

    /**
     * Standard portrait mode i.e. top of device at top of screen
     */
    PORTRAIT;
}
