/*
 * Holds audio and video codec preference lists, ordered by priority, as public arrays that are
 * filled by either constructor or replaced by the setters.
 */
package com.ixroto.mobile.api.utilities;

/**
 * It can be used for set default audio and video codec sets.
 * Codec order in arrays according to priorities.
 */

public class CodecSet {

    public enum VideoCodecType {
        VC_VP8, VC_VP9, VC_H264
    }

    public enum AudioCodecType {
        AC_PCMA, AC_PCMU, AC_OPUS, AC_ISAC, AC_G722, AC_ILBC
    }

    public VideoCodecType[] videoCodecs;

    public AudioCodecType[] audioCodecs;

    public CodecSet() {
        // Default priority is Opus first, then G722, PCMA, PCMU, iSAC and iLBC, while video
        // defaults to VP8 alone.
        AudioCodecType[] tempAudioCodecSet = {AudioCodecType.AC_OPUS, AudioCodecType.AC_G722, AudioCodecType.AC_PCMA, AudioCodecType.AC_PCMU, AudioCodecType.AC_ISAC, AudioCodecType.AC_ILBC};
        VideoCodecType[] tempVideoCodecSet = {VideoCodecType.VC_VP8};

        audioCodecs = tempAudioCodecSet;
        videoCodecs = tempVideoCodecSet;
    }

    public CodecSet(AudioCodecType[] audioCodecs, VideoCodecType[] videoCodecs) {
        // Stores the caller's arrays by reference, so later changes to those arrays alter this
        // set, and null is accepted unchecked.
        this.audioCodecs = audioCodecs;
        this.videoCodecs = videoCodecs;
    }

    public void setAudioCodecs(AudioCodecType[] codecs) {
        audioCodecs = codecs;
    }

    public void setVideoCodecs(VideoCodecType[] codecs) {
        videoCodecs = codecs;
    }
}
