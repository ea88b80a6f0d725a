package com.ixroto.mobile.api.configuration;

/**
 * Defines the user orientation mode.
 */
public enum OrientationMode
{

    /**
     * OrientationMode.CAMERA_ORIENTATION_USES_NONE Define the orientation NONE.
     */
    CAMERA_ORIENTATION_USES_NONE,

    /**
     * OrientationMode.CAMERA_ORIENTATION_USES_DEVICE Define the orientation
     * using device sensor data.
     */
    CAMERA_ORIENTATION_USES_DEVICE,

    /**
     * OrientationMode.CAMERA_ORIENTATION_USES_STATUS_BAR Define the
     * orientation using status bar state.
     */
    CAMERA_ORIENTATION_USES_STATUS_BAR

}
