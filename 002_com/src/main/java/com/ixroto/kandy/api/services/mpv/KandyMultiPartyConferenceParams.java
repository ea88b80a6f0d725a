package com.ixroto.kandy.api.services.mpv;

/**
 * Plain holder for join options: nickname, video and speaker. Nothing is validated. Until set, the
 * nickname is null and both flags are false.
 */
public class KandyMultiPartyConferenceParams {
    private String mNickname;
    private boolean mWithVideo;
    private boolean mIsSpeakerOn;
    
    /**
     * Returns the mNickname
     * @return A String representing the mNickname
     */
    public String getNickname() {
        return mNickname;
    }
    
    /**
     * Set the mNickname
     * @param nickname
     */
    public void setNickname(String nickname) {
        mNickname = nickname;
    }
    
    /**
     * Returns the mWithVideo
     * @return A boolean representing the mWithVideo
     */
    public boolean isWithVideo() {
        return mWithVideo;
    }
    
    /**
     * Set the mWithVideo
     * @param withVideo
     */
    public void setWithVideo(boolean withVideo) {
        mWithVideo = withVideo;
    }
    
    /**
     * Returns the mIsSpeakerOn
     * @return A boolean representing the mIsSpeakerOn
     */
    public boolean isSpeakerOn() {
        return mIsSpeakerOn;
    }
    
    /**
     * Set the mIsSpeakerOn
     * @param isSpeakerOn
     */
    public void setIsSpeakerOn(boolean isSpeakerOn) {
        mIsSpeakerOn = isSpeakerOn;
    }
}
