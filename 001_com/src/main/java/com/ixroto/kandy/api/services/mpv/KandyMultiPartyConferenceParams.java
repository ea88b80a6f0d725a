package com.ixroto.kandy.api.services.mpv;

/**
 * This class holds, additional parameters for creating/joining conference.
 */
public class KandyMultiPartyConferenceParams
{
    private String mNickname;
    private boolean mWithVideo;
    private boolean mIsSpeakerOn;

    /**
     * Gets the user's nickname in the conference.
     * 
     * @return the user's nickname in the conference.
     */
    public String getNickname()
    {
        return mNickname;
    }

    /**
     * Sets the user's nickname in the conference.
     * 
     * @param nickname
     *            the user's nickname to be set in the conference.
     */
    public void setNickname(String nickname)
    {
        this.mNickname = nickname;
    }

    /**
     * Checks if the creator and/or joining party would like to have video enabled.
     * 
     * @return true, if video enabled; false, otherwise.
     */
    public boolean isWithVideo()
    {
        return mWithVideo;
    }

    /**
     * Enable/disable video for the user.
     * 
     * @param withVideo
     *            true - video enabled; false - video disabled.
     */
    public void setWithVideo(boolean withVideo)
    {
        this.mWithVideo = withVideo;
    }

    /**
     * Checks if the in-call speakerphone is in on mode.
     * 
     * @return true, if speakerphone in on; false, otherwise.
     */
    public boolean isSpeakerOn()
    {
        return mIsSpeakerOn;
    }

    /**
     * Sets speaker phone mode.
     * 
     * @param isSpeakerOn
     *            the speakerphone mode to set:
     *            <ul>
     *            <li>true - on</li>
     *            <li>false - off</li>
     *            </ul>
     */
    public void setIsSpeakerOn(boolean isSpeakerOn)
    {
        // Only stores the flag. Nothing in this class acts on the speaker itself.
        this.mIsSpeakerOn = isSpeakerOn;
    }
}
