/*
 * Lists audio route types, each carrying a display name that toString and getName also return.
 */
package com.ixroto.kandy.api.services.audio;

public enum KandyAudioDeviceType {
    EARPIECE ("Earpiece"),
    SPEAKER("Speaker"),
    HEADPHONES ("Headphone"),
    BLUETOOTH("Bluetooth"),
    UNKNOWN("Unknown");

    private String name;

    private KandyAudioDeviceType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    /**
     * Matches case-insensitively against the display names, not the constant names, so "headphone"
     * maps to HEADPHONES but "headphones" matches nothing; null or unmatched input yields UNKNOWN.
     */
    public static KandyAudioDeviceType fromString(String name) {
        if (name != null) {
            for (KandyAudioDeviceType audioDeviceType : KandyAudioDeviceType.values()) {
                if (name.equalsIgnoreCase(audioDeviceType.name)) {
                    return audioDeviceType;
                }
            }
        }
        return UNKNOWN;
    }
}
