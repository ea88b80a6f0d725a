package com.ixroto.mobile.core.WebRTC.sdp;

import java.util.List;

/**
 * This class is used to hold audio, video or session level configuration parameters.
 * Audio Level example:
 *
 * m=audio 47378 RTP/SAVP 9 0 8 97 106 103 104 102 126
 * b=AS:80
 * a=rtpmap:9 G722/8000/1
 * a=rtpmap:0 PCMU/8000/1
 * a=rtpmap:8 PCMA/8000/1
 * a=rtpmap:97 telephone-event/8000/1
 * a=rtpmap:106 ilbc/16000/1
 * a=fmtp:106 mode=30
 * a=rtpmap:103 isac/16000/1
 * a=rtpmap:104 isac/32000/1
 * a=rtpmap:102 iLBC/8000
 * a=fmtp:102 mode=20
 * a=rtpmap:126 AMR/8000
 * a=maxptime:20
 * a=fmtp:126 octet-align=1
 * a=crypto:1 AES_CM_128_HMAC_SHA1_80 inline:&lt;key&gt;
 * a=ice-ufrag:&lt;ufrag&gt;
 * a=ice-pwd:&lt;password&gt;
 * a=ssrc:116241910 cname:hLtXKBf5EwU7uaHz
 * a=ssrc:116241910 msid:BqFmbZH8HRyC0b1nvxMZ418HUq0RaykJLsqk 0ac5d150-9a3d-45eb-9bbd-10a950358f5c
 * a=ssrc:116241910 mslabel:BqFmbZH8HRyC0b1nvxMZ418HUq0RaykJLsqk
 * a=ssrc:116241910 label:0ac5d150-9a3d-45eb-9bbd-10a950358f5c
 *
 * Session Level example:
 *
 * v=0
 * o=- 2924445100988533204 1234567 IN IP4 203.0.113.10
 * s=-
 * t=0 0
 * a=group:BUNDLE audio video
 * a=msid-semantic: WMS
 *
 */
public class SDPLevel {
    /**
     * Type of levels seen in sdp
     */
    public  enum SDPLevels {
        SESSION,
        AUDIO,
        VIDEO
    }

    /**
     * SDP call direction. Such as sendonly, recvonly, sendrecv or inactive.
     */
    public String direction;

    /**
     * Set by SDPParser; left null by the constructor.
     */
    public SDPLevels levelType;
    /**
     * IP Address of remote party
     */
    public String ip;
    /**
     * Port number of remote party
     */
    public String port;
    /**
     * Synchronization Source Identifier
     */
    public String ssrc;
    /**
     * Crypto key taken from the "a=crypto:1" line
     */
    public String cryptoKey;
    /**
     * Raw SDP
     */
    public String sdp;
    /**
     * List of supported codecs
     */
    public List<String> supportedCodecs;

    /**
     * String fields start as "" rather than null. The parser relies on this to keep only the first
     * a=ssrc line. supportedCodecs stays null until the first rtpmap line is seen.
     */
    public SDPLevel()
    {
        this.direction = "";
        this.ip = "";
        this.port = "";
        this.ssrc = "";
        this.cryptoKey = "";
        this.sdp = "";
    }
}
