/*
 * Three fixed capture presets. The min and max getters return the same field, so a range built
 * from them asks for one exact size; for example, VGA gives 640 to 640 by 480 to 480 at 30 fps.
 * The description string repeats width x height.
 */
package com.ixroto.mobile.api.configuration;

/**
 * Video sizes and frame rate the local camera is asked for.
 */
public enum VideoResolution {
    QVGA(320, 240, 15, "320x240"),
    VGA(640, 480, 30, "640x480"),
    HD(1280, 720, 30, "1280x720");

    private final int width;
    private final int height;
    private final int fps;
    private final String description;

    VideoResolution(int width, int height, int fps, String description) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.description = description;
    }

    public int getMinWidth() { return width; }
    public int getMaxWidth() { return width; }
    public int getMinHeight() { return height; }
    public int getMaxHeight() { return height; }
    public int getFps() { return fps; }
    public String getDescription() { return description; }
}
