package com.ixroto.mobile.api.utilities;

/** @brief	CodecSet class allows the user to set the audio and video codecs so that Client
 * 			can negotiate these codecs when making a normal call.
 * 			CodecSet should be set via the Configuration method:
 * 			setPreferredCodecSet(CodecSet codecSet);
 * <p>
 * <b>Audio Codec Types</b><br/>
 * 		enum AudioCodecType supports the following audio codecs:<br>
 * 			- AC_PCMU<br>
 * 			- AC_PCMA<br>
 * 			- AC_ISAC<br>
 * 			- AC_G722<br>
 * 			- AC_OPUS<br>
 * 			- AC_ILBC<br>
 * </p>	
 * <p>
 * <b>Video Codec Types</b><br/>
 * 		enum VideoCodecType supports the following video codecs:<br>
 * 			- VC_VP8<br>
 * 			- VC_H264<br>
 * </p>
 */
public class CodecSet {

	/**
	 * The enum declaration order differs from the default list order built in the no-argument
	 * constructor.
	 */
	public enum AudioCodecType 	{ 
		AC_PCMA, 
		AC_PCMU, 
		AC_OPUS, 	
		AC_ISAC, 
		AC_G722, 
		AC_ILBC } 
	
	public enum VideoCodecType  { 
		VC_VP8,  
		VC_H264, 
		} 
	
	public AudioCodecType[] audioCodecs; 
	public VideoCodecType[] videoCodecs; 

	public CodecSet()
	{
		// A fresh array is built on each call, so two default instances never share the same
		// array.
		AudioCodecType[] defaultAudioCodecs = {
				AudioCodecType.AC_OPUS,	
				AudioCodecType.AC_G722,
				AudioCodecType.AC_PCMA,
				AudioCodecType.AC_PCMU,
				AudioCodecType.AC_ISAC,
				AudioCodecType.AC_ILBC,
				};
		
		VideoCodecType[] defaultVideoCodecs = { 
				VideoCodecType.VC_VP8,
				VideoCodecType.VC_H264,
				};
	
		this.audioCodecs = defaultAudioCodecs;
		this.videoCodecs = defaultVideoCodecs;
	}
	
	/**
	 * Both arrays are kept by reference, not copied, and null is accepted, so later changes to the
	 * caller's arrays show through here.
	 */
	public CodecSet(AudioCodecType[] audioCodecs, VideoCodecType[] videoCodecs) {
		this.audioCodecs = audioCodecs;
		this.videoCodecs = videoCodecs;
	}
	
	public void setAudioCodecs(AudioCodecType[] audioCodecs) {
		this.audioCodecs = audioCodecs;
	}
	
	public void setVideoCodecs(VideoCodecType[] videoCodecs) {
		this.videoCodecs = videoCodecs;
	}
}
