/*
 * Lists the audio device kinds, each paired with a display string that getName and toString return
 * and that fromString matches case-insensitively, falling back to UNKNOWN.
 */
package com.ixroto.kandy.api.services.audio;

/**
 * The KandyAudioDeviceType enumeration contains possible audio device types.
 */
public enum KandyAudioDeviceType
{
    EARPIECE("Earpiece"),

    SPEAKER("Speaker"),

    HEADPHONES("Headphone"),

    BLUETOOTH("Bluetooth"),

    UNKNOWN("Unknown");

    private String name;

    KandyAudioDeviceType(String name)
    {
        this.name = name;
    }

    public final String getName()
    {
        return name;
    }

    @Override
    public final String toString()
    {
        return this.name;
    }

    /**
     * Returns UNKNOWN for null or unmatched input. For example, "speaker" yields SPEAKER, but
     * "Headphones" yields UNKNOWN because the stored string is "Headphone".
     */
    public static KandyAudioDeviceType fromString(String value)
    {
        if (null != value)
        {
            for (KandyAudioDeviceType audioDeviceType : KandyAudioDeviceType.values())
            {
                if (value.equalsIgnoreCase(audioDeviceType.name))
                {
                    return audioDeviceType;
                }
            }
        }

        return KandyAudioDeviceType.UNKNOWN;
    }
}
