package com.ixroto.kandy.api.services.calls;

/**
 * An enum that represents the different possible orientation that may represent the end user viewpoint regarding
 * the video image captured.
 * You should use the device form factor and construction to convert the relation of the device orientation relative
 * to the end user.
 */
public enum KandyVideoCallImageOrientation {
    /**
     * This value indicates that the image presented to the user is a 'normal' portrait oriented picture.
     */
    PORTRAIT,
    /**
     * This value indicates that the image presented to the user is a landscape picture, where the user has rotated his devices
     * to the right (from 'standing' position).
     */
    LANDSCAPE_RIGHT,
    /**
     * This value indicates that the image presented to the user is a portrait 'upside-down' (180 rotation) from the normal
     * state.
     */
    PORTRAIT_UPSIDEDOWN,
    /**
     * This value indicates that the image presented to the user is a landscape picture, where the user has rotated his devices
     * to the left (from 'standing' position).
     */
    LANDSCAPE_LEFT
}
