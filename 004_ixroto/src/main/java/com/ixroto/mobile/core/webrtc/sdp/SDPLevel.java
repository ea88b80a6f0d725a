package com.ixroto.mobile.core.webrtc.sdp;

import java.util.List;

/**
 * <code>SDPLevel</code> holds the parsed details of one SDP level (session, audio or video)
 */
public class SDPLevel {

    public enum SDPLevels {
        SESSION,AUDIO,VIDEO
    }
    public  SDPLevels levelType;
    public  String direction ="";
    public  String ip="";
    public  String port = "";
    public  String ssrc = "";
    /**
     * Stays null until an a=rtpmap line is parsed; the string fields start empty.
     */
    public  List<String> supportedCodecs;
    public  String cryptoKey ="";

}
