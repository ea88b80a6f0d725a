package com.ixroto.mobile.api.utilities;

/**
 * Class for managing opus codec(which is default mobile sdk audio codec) configuration params for mobile sdk.
 * These configuration related with WebRTC so they are experimental. There is no guarantee these parameters have an effect on sound quality.
 * Default configurations for these parameters are handled by WebRTC.
 * <p/>
 * <b>WARNING</b>
 * This class contains experimental features!
 * There is no guarantee  that these features generally take place and have effect on call quality.
 * <p/>
 */

public class AudioCodecConfiguration {

    private final String TAG = "AudioCodecConfiguration";

    /**
     * -1 marks a value as unset, and the setters accept it explicitly. getOpusFmtpLine leaves out
     * maxplaybackrate and maxaveragebitrate while they are -1.
     */
    private int maxAverageBitRate = -1;
    private int maxPlaybackRate = -1;
    private int ptime = -1;
    /**
     * These initialisers are the WEBRTC_DEFAULT_SET state: FEC on, DTX off.
     */
    private boolean fec = true;
    private boolean dtx = false;

    /**
     * Copied in only by MOBILESDK_PREFERRED_SET. Each value lies inside the range its setter
     * accepts: 20000 in 6000..510000, 16000 in 8000..48000, and 60 on the ptime grid.
     */
    private final int MOBILESDK_PREFERRED_MAX_AVERAGE_BITRATE = 20000;
    private final int MOBILESDK_PREFERRED_PLAYBACK_RATE = 16000;
    private final int MOBILESDK_PREFERRED_DEFAULT_PTIME = 60;


    public enum DefaultConfigurationType {
        MOBILESDK_PREFERRED_SET, WEBRTC_DEFAULT_SET

    }

    /**
     * Any type other than MOBILESDK_PREFERRED_SET, including null, keeps the initialisers, because
     * == on a null enum does not throw. The preferred set also turns DTX on.
     */
    public AudioCodecConfiguration(DefaultConfigurationType configurationType) {

        if (configurationType == DefaultConfigurationType.MOBILESDK_PREFERRED_SET) {
            maxAverageBitRate = MOBILESDK_PREFERRED_MAX_AVERAGE_BITRATE;
            maxPlaybackRate = MOBILESDK_PREFERRED_PLAYBACK_RATE;
            ptime = MOBILESDK_PREFERRED_DEFAULT_PTIME;
            fec = true;
            dtx = true;
        }

    }

    /**
     * Builds the Opus fmtp parameter string. MOBILESDK_PREFERRED_SET gives
     * "minptime=3;useinbandfec=1;maxplaybackrate=16000;maxaveragebitrate=20000;usedtx=1".
     * WEBRTC_DEFAULT_SET gives "minptime=3;useinbandfec=1".
     */
    public String getOpusFmtpLine() {

        String fmtp = "";

        // 3 ptime supported by us so make fixed as default
        fmtp += "minptime=3;";

        // in-band forward error correction
        fmtp += "useinbandfec=" + (fec ? "1" : "0") + ";";

        if (maxPlaybackRate != -1) {
            fmtp += "maxplaybackrate=" + String.valueOf(maxPlaybackRate) + ";";
        }

        if (maxAverageBitRate != -1) {
            fmtp += "maxaveragebitrate=" + String.valueOf(maxAverageBitRate) + ";";
        }

        if (dtx) {
            fmtp += "usedtx=1;";
        }

        // Removes the last character. The string always ends in ';' here because minptime and
        // useinbandfec are appended unconditionally, so only that separator is dropped.
        fmtp = fmtp.replaceFirst(".$", "");

        return fmtp;
    }

    /**
     * Set max avearage bit rate for opus configuration.
     * <b>PARAMETER</b>
     * int newMaxAverageBitRate
     * Max average bit rate for opus codec.Allowed value range is between 6000 and 510000 bits/s
     * if you want to set this parameter as default(WebRTC tries to determine) , put this parameter as -1.
     */
    public void setOpusMaxAverageBitRate(int newMaxAverageBitRate) {
        // The range is inclusive. Any other value except -1 is logged and leaves the previous
        // value in place.
        if (newMaxAverageBitRate >= 6000 && newMaxAverageBitRate <= 510000) {
            maxAverageBitRate = newMaxAverageBitRate;
            LogManager.log(Constants.LogLevel.INFO, TAG, "MaxAverageBitRate set as: " + newMaxAverageBitRate);
        } else if (newMaxAverageBitRate == -1) {
            maxAverageBitRate = newMaxAverageBitRate;
            LogManager.log(Constants.LogLevel.INFO, TAG, "MaxAverageBitRate set as -1 , WebRTC defaults will be use for this parameter");
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "MaxAverageBitRate couldn't set because it is not in specified range.");
        }
    }

    /**
     * Set packet time for opus configuration.
     * <b>PARAMETER</b>
     * int newPtime Opus packet time value.
     * Possible values are 3, 5, 10, 20, 40, 60, or an arbitrary multiple of an Opus frame size rounded up
     * to the next full integer value, up to a maximum value of 120.
     * if you want to set this parameter as default(WebRTC tries to determine) , put this parameter as -1.
     */
    public void setPtime(int newPtime) {
        // Validation has two stages: first the inclusive range 3..120, then the 2.5 grid below. A
        // value failing either stage keeps the previous ptime.
        if (newPtime >= 3 && newPtime <= 120) {
            // Accepts multiples of 2.5 and multiples of 2.5 plus 0.5, so 3, 5, 8, 10, 13 ... 120
            // pass. 4 fails because 3.5 % 2.5 = 1.0 and 4 % 2.5 = 1.5. 2.5 and 0.5 are exact in
            // binary, so the double remainders compare exactly.
            if ((newPtime - 0.5) % 2.5 == 0.0 || newPtime % 2.5 == 0.0) {
                ptime = newPtime;
                LogManager.log(Constants.LogLevel.INFO, TAG, "Ptime set as: " + newPtime);
            } else {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Possible values for ptime are 3, 5, 10, 20, 40, 60, or an arbitrary\n" +
                        "      multiple of an Opus frame size rounded up to the next full integer\n" +
                        "      value, up to a maximum value of 120.");
            }
        } else if (newPtime == -1) {
            ptime = newPtime;
            LogManager.log(Constants.LogLevel.INFO, TAG, "Ptime set as -1 , WebRTC defaults will be use for this parameter");
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Ptime couldn't set because it is not in specified range.");
        }
    }

    /**
     * Set forward error correction for opus configuration.
     * <b>PARAMETER</b>
     * boolean newFec for forward error correction(default true)
     */
    public void setOpusFec(boolean newFec) {
        fec = newFec;
        LogManager.log(Constants.LogLevel.INFO, TAG, "FEC set as: " + fec);
    }

    /**
     * Set discontinious tranmission for opus configuration.Enable --> 1 Disable --> 0.Default 0.
     * <b>PARAMETER</b>
     * boolean newDtx for discontinious transmission (default false)
     */
    public void setOpusDtx(boolean newDtx) {
        dtx = newDtx;
        LogManager.log(Constants.LogLevel.INFO, TAG, "DTX set as: " + dtx);
    }

    /**
     * SetMax playback rate for opus configuration.
     * <b>PARAMETER</b>
     * int newMaxPlaybackRate for max playback rate between 8000 and 48000.If you want to set this parameter as default(WebRTC tries to determine)
     *        , put this parameter as -1.
     */
    public void setOpusMaxPlaybackRate(int newMaxPlaybackRate) {
        // Inclusive 8000..48000. Other values except -1 are logged and ignored.
        if (newMaxPlaybackRate >= 8000 && newMaxPlaybackRate <= 48000) {
            maxPlaybackRate = newMaxPlaybackRate;
            LogManager.log(Constants.LogLevel.INFO, TAG, "MaxPlaybackRate set as: " + newMaxPlaybackRate);
        } else if (newMaxPlaybackRate == -1) {
            maxPlaybackRate = newMaxPlaybackRate;
            LogManager.log(Constants.LogLevel.INFO, TAG, "MaxPlayBackRate set as -1 , WebRTC defaults will be use for this parameter");
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "MaxPlaybackRate couldn't set because it is not in specified range.");
        }
    }

    /**
     * Get max avearage bit rate for opus configuration.
     * <b>RETURN</b>
     * int Max average bit rate for opus codec
     */
    public int getOpusMaxAverageBitRate() {
        return maxAverageBitRate;
    }

    /**
     * Get max playback rate for opus configuration.
     * <b>RETURN</b>
     * int Max playback bit rate for opus codec
     */
    public int getOpusMaxPlaybackRate() {
        return maxPlaybackRate;
    }

    /**
     * Get forward error correction for opus configuration.
     * <b>RETURN</b>
     * boolean Whether fec is enabled or disabled.
     */
    public boolean getOpusFec() {
        return fec;
    }

    /**
     * Get discontinious transmission for opus configuration.
     * <b>RETURN</b>
     * boolean Whether dtx is enabled or disabled.
     */
    public boolean getOpusDtx() {
        return dtx;
    }

    /**
     * Get packet time for opus configuration.
     * <b>RETURN</b>
     * int packet time value.
     */
    public int getPtime() {
        return ptime;
    }

}
