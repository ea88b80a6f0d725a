/*
 * Read-only view of an audio device: identity, type, names and active flag.
 */
package com.ixroto.kandy.api.services.audio;

public interface IKandyAudioDevice {
    public String getId();
    public KandyAudioDeviceType getType();
    public String getTypeName();
    public String getName();
    public boolean isActive();
}
