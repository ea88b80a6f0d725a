package com.ixroto.mobile.api.utilities;

/**
 * CodecSet represents the list of audio and video codec used for media session
 *
 * There is possible to override default codec selection which is used for audio and video calls
 */
public class CodecSet {
    /**
     * Public fields; the setters and the two-argument constructor store the caller's array itself,
     * not a copy, so later changes to that array show through.
     */
    public AudioCodecType [] audioCodecs;
    public VideoCodecType [] videoCodecs;
    
    public void setAudioCodecs(AudioCodecType [] codecs){
        audioCodecs = codecs;
    }
    
    public void setVideoCodecs(VideoCodecType [] codecs){
        videoCodecs = codecs;
    }
    
    public enum VideoCodecType{
        VC_VP8;
    }
    
    public enum AudioCodecType{
        AC_PCMA,
        AC_PCMU,
        AC_OPUS,
        AC_ISAC,
        AC_G722,
        AC_ILBC;
    }

    public CodecSet() {
        // Default order lists OPUS and G722 first, then PCMA, PCMU, ISAC and ILBC.
        audioCodecs  = new CodecSet.AudioCodecType[] {
                CodecSet.AudioCodecType.AC_OPUS,
                CodecSet.AudioCodecType.AC_G722,
                CodecSet.AudioCodecType.AC_PCMA,
                CodecSet.AudioCodecType.AC_PCMU,
                CodecSet.AudioCodecType.AC_ISAC,
                CodecSet.AudioCodecType.AC_ILBC};
        videoCodecs = new CodecSet.VideoCodecType[] {
                CodecSet.VideoCodecType.VC_VP8};
    }
    /**
     * Stores both arrays as given; null is not rejected.
     */
    public CodecSet(AudioCodecType[] audioCodecs, VideoCodecType[] videoCodecs) {
        this.audioCodecs = audioCodecs;
        this.videoCodecs = videoCodecs;
    }
}
