package com.ixroto.mobile.mobilesdk.mobilesdk;

/* Resource file containing IDs for all the resources.
 * This is an auto-generated file.
 * This should not be edited.
 */
public final class R {
    public static final class attr {
    }

    public static final class string {
        public static int app_name = 0x7f030000;
    }

    public static final class drawable {
        public static int ic_launcher = 0x7f020000;
    }
}
