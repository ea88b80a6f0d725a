package com.ixroto.mobile.core.WebRTC.sdp;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a parser for {@link com.ixroto.mobile.core.WebRTC.sdp.SDPLevel}.
 */
public class SDPParser {
    /**
     * The trailing space makes a section start only at a media line naming exactly "audio" or
     * "video".
     */
    private static String audioSplitter = "m=audio ";
    private static String videoSplitter = "m=video ";
    /**
     * The session level is everything before the first "m=" found anywhere in the SDP.
     */
    private static String sessionLevelSplitter = "m=";
    private static String ip4Splitter = "IP4";

    /**
     * Decodes given SDP and returns settings of each media levels
     * @param sdpStr To be parsed SDP string
     * @return All media levels
     */
    public static List<SDPLevel> getAllMediaLevels(String sdpStr) {
        // The list is always audio, video, session. The audio entry is null when there is no audio
        // section, while the video entry is then an empty level.
        List<SDPLevel> sdpLevels = new ArrayList<>();
        SDPLevel audioLevel = parseSDPForAudioMediaLevel(sdpStr);
        sdpLevels.add(audioLevel);
        SDPLevel videoLevel = parseSDPForVideoMediaLevel(sdpStr);
        sdpLevels.add(videoLevel);
        SDPLevel sessionLevel = parseSDPForSessionLevel(sdpStr);
        sdpLevels.add(sessionLevel);
        return sdpLevels;
    }

    /**
     * Decodes given SDP and returns settings of audio media levels
     * @param sdpStr To be parsed SDP string
     * @return Audio media levels
     */
    public static SDPLevel getAudioMediaLevel(String sdpStr) {
        return parseSDPForAudioMediaLevel(sdpStr);
    }

    /**
     * Decodes given SDP and returns settings of video media levels
     * @param sdpStr To be parsed SDP string
     * @return Video media levels
     */
    public static SDPLevel getVideoMediaLevel(String sdpStr) {
        return parseSDPForVideoMediaLevel(sdpStr);
    }

    /**
     * Decodes given SDP and returns settings of session media levels
     * @param sdpStr To be parsed SDP string
     * @return Session media levels
     */
    public static SDPLevel getSessionLevel(String sdpStr) {
        return parseSDPForSessionLevel(sdpStr);
    }

    /**
     * Returns the number of lines starting with m=
     * @param sdpStr SDP string
     * @return Number of "m=" occurrences, 0 if the SDP is null
     */
    public static int getNumberOfMLines(String sdpStr) {
        if (sdpStr == null) {
            return 0;
        }
        // Each removed "m=" shortens the string by 2. Two occurrences remove 4 characters and give
        // 2. Every occurrence counts, not only those at line start.
        int length = sdpStr.length() - sdpStr.replace("m=", "").length();
        return length / 2;
    }

    /**
     * Parses SDP and get its session level configuration
     * @param sdpStr SDP to be parsed
     * @return Session level parameters of given SDP
     */
    private static SDPLevel parseSDPForSessionLevel(String sdpStr){
        SDPLevel sessionLevel = new SDPLevel();

        sessionLevel.levelType = SDPLevel.SDPLevels.SESSION;
        String[] sdpStrParts = parseSDPStr(sdpStr,SDPLevel.SDPLevels.SESSION);

        if (sdpStrParts == null || sdpStrParts.length == 0) {
            return null;
        }

        for (String lineFeed : sdpStrParts) {
            String line = lineFeed.trim().replace("\r", "").replace("\n", "");

            if (line.startsWith("o=")) {
                String[] temp = line.split(ip4Splitter);
                if (temp.length > 0) {
                    sessionLevel.ip = temp[temp.length -1].trim();
                }
            } else if (line.endsWith("sendonly")||line.endsWith("recvonly")||line.endsWith("sendrecv")||line.endsWith("inactive")) {
                String[] temp = line.split("=");
                if (temp.length > 0) {
                    sessionLevel.direction = temp[temp.length -1];
                }
            } else if (line.startsWith("a=rtpmap:")) {
                if (sessionLevel.supportedCodecs == null) {
                    sessionLevel.supportedCodecs = new ArrayList<>();
                }
                String[] temp = line.split("=");
                if (temp.length > 0) {
                    sessionLevel.supportedCodecs.add(temp[temp.length -1]);
                }
            }
        }

        sessionLevel.sdp = "";
        for (String s : sdpStrParts) {
            // The separator is the two characters backslash and n, not a newline, so the stored
            // sdp is one line.
            sessionLevel.sdp += s + "\\n";
        }

        return sessionLevel;
    }

    /**
     * Parses SDP and get its audio level configuration
     * @param sdpStr SDP to be parsed
     * @return Audio level parameters of given SDP
     */
    private static SDPLevel parseSDPForAudioMediaLevel(String sdpStr){
        SDPLevel audioLevel = new SDPLevel();

        audioLevel.levelType = SDPLevel.SDPLevels.AUDIO;
        String[] sdpStrParts = parseSDPStr(sdpStr,SDPLevel.SDPLevels.AUDIO);

        // Audio yields null when absent; video below yields an empty level instead.
        if (sdpStrParts == null || sdpStrParts.length == 0) {
            return null;
        }

        for (String lineFeed : sdpStrParts) {
            // CR and LF are stripped so the endsWith and startsWith checks also work on CRLF
            // input.
            String line = lineFeed.trim().replace("\r", "").replace("\n", "");
            if (line.startsWith(audioSplitter)) {
                String[] temp = line.split(" ");
                if (temp.length > 1) {
                    // Token 1 of "m=audio 47378 RTP/SAVP 9 0" is the port "47378".
                    audioLevel.port = temp[1];
                }
            } else if (line.startsWith("c=")) {
                String[] temp = line.split(ip4Splitter);
                if (temp.length > 0) {
                    audioLevel.ip = temp[temp.length - 1].trim();
                }
            } else if (line.endsWith("sendonly") || line.endsWith("recvonly") || line.endsWith("sendrecv") || line.endsWith("inactive")) {
                String[] temp = line.split("=");
                if (temp.length > 0) {
                    audioLevel.direction = temp[temp.length - 1].trim();
                }
            } else if (line.startsWith("a=rtpmap:")) {
                if (audioLevel.supportedCodecs == null) {
                    audioLevel.supportedCodecs = new ArrayList<>();
                }
                String[] temp = line.split("=");
                if (temp.length > 0) {
                    // "a=rtpmap:9 G722/8000/1" is stored as "rtpmap:9 G722/8000/1".
                    audioLevel.supportedCodecs.add(temp[temp.length - 1]);
                }
            } else if (line.startsWith("a=ssrc:")) {
                // Only the first a=ssrc line sets the value: "a=ssrc:116241910 cname:x" gives
                // "116241910".
                if (audioLevel.ssrc.equals("")) {
                    String[] temp = line.split(" ");
                    audioLevel.ssrc = temp[0].split(":")[1];
                }
            } else if (line.startsWith("a=crypto:1 ")) {
                // Only crypto tag 1 is read; the key is everything after "inline:", and a line
                // without "inline:" throws.
                String[] temp = line.split("inline:");
                audioLevel.cryptoKey = temp[1].replaceAll("\r", "");
            }
        }

        audioLevel.sdp = "";
        for (String s : sdpStrParts) {
            audioLevel.sdp += s + "\\n";
        }

        return audioLevel;
    }

    /**
     * Parses SDP and get its video level configuration
     * @param sdpStr SDP to be parsed
     * @return Video level parameters of given SDP
     */
    private static SDPLevel parseSDPForVideoMediaLevel(String sdpStr){
        SDPLevel videoLevel = new SDPLevel();

        videoLevel.levelType = SDPLevel.SDPLevels.VIDEO;
        String[] sdpStrParts = parseSDPStr(sdpStr,SDPLevel.SDPLevels.VIDEO);

        if (sdpStrParts == null || sdpStrParts.length == 0) {
            // An SDP without video gives a level of type VIDEO with every string field "".
            return videoLevel;
        }

        for (String lineFeed : sdpStrParts) {
            String line = lineFeed.trim().replace("\r", "").replace("\n", "");
            if (line.startsWith(videoSplitter)) {
                String[] temp = line.split(" ");
                if (temp.length > 1) {
                    videoLevel.port = temp[1];
                }
            } else if (line.startsWith("c=")) {
                String[] temp = line.split(ip4Splitter);
                if (temp.length > 0) {
                    videoLevel.ip = temp[temp.length - 1].trim();
                }
            } else if (line.endsWith("sendonly") || line.endsWith("recvonly") || line.endsWith("sendrecv") || line.endsWith("inactive")) {
                String[] temp = line.split("=");
                if (temp.length > 0) {
                    videoLevel.direction = temp[temp.length - 1].trim();
                }
            } else if (line.startsWith("a=rtpmap:")) {
                if (videoLevel.supportedCodecs == null) {
                    videoLevel.supportedCodecs = new ArrayList<>();
                }
                String[] temp = line.split("=");
                if (temp.length > 0) {
                    videoLevel.supportedCodecs.add(temp[temp.length - 1]);
                }
            } else if (line.startsWith("a=ssrc:")) {
                if (videoLevel.ssrc.equals("")) {
                    String[] temp = line.split(" ");
                    videoLevel.ssrc = temp[0].split(":")[1];
                }
            } else if (line.startsWith("a=crypto:1 ")) {
                String[] temp = line.split("inline:");
                videoLevel.cryptoKey = temp[1].replaceAll("\r", "");
            }
        }

        videoLevel.sdp = "";
        for (String s : sdpStrParts) {
            videoLevel.sdp += s + "\\n";
        }

        return videoLevel;
    }

    /**
     * Returns a specified media level information in SDP
     * @param sdpStr SDP string
     * @param leveltype Media level type to fetch
     * @return SDP part for specified media level
     */
    protected static String[] parseSDPStr(String sdpStr, SDPLevel.SDPLevels leveltype) {

        // Returns null for a null or empty SDP and for a missing media section. Lines are split on
        // "\n" and keep any "\r".
        if (sdpStr == null || sdpStr.isEmpty()) {
            return null;
        }

        if (leveltype == SDPLevel.SDPLevels.SESSION) {
            if (sdpStr.indexOf(sessionLevelSplitter) >= 0 ) {
                return sdpStr.substring(0, sdpStr.indexOf(sessionLevelSplitter)).split("\\n");
            } else {
                return sdpStr.split("\\n");
            }
        } else if (leveltype == SDPLevel.SDPLevels.AUDIO) {
            if (sdpStr.indexOf(audioSplitter) < 0) {
                return null;
            } else {
                // indexOf gives -1 when there is no video line, so audio then runs to the end of
                // the SDP. It also runs to the end when video comes first, so any later non-video
                // sections are included.
                if (sdpStr.indexOf(videoSplitter) > sdpStr.indexOf(audioSplitter)) {
                    String audioPart = sdpStr.substring(sdpStr.indexOf(audioSplitter));
                    return audioPart.substring(0, audioPart.indexOf(videoSplitter)).split("\\n");
                } else {
                    return sdpStr.substring(sdpStr.indexOf(audioSplitter)).split("\\n");
                }
            }
        } else if (leveltype == SDPLevel.SDPLevels.VIDEO) {
            if (sdpStr.indexOf(videoSplitter) < 0) {
                return null;
            } else {
                // Mirror of the audio rule: video stops at a following "m=audio ", otherwise it
                // runs to the end.
                if (sdpStr.indexOf(audioSplitter) > sdpStr.indexOf(videoSplitter)) {
                    String videoPart = sdpStr.substring(sdpStr.indexOf(videoSplitter));
                    return videoPart.substring(0, videoPart.indexOf(audioSplitter)).split("\\n");
                } else {
                    return sdpStr.substring(sdpStr.indexOf(videoSplitter)).split("\\n");
                }
            }
        }

        return null;
    }
}
