package com.ixroto.mobile.core.webrtc.sdp;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>SDPParser</code> this parser can parse SDP string and get needed fields
 */

public class SDPParser {

    /**
     * Audio and video sections are found by these m= prefixes. The trailing space keeps the port
     * as the second space-separated token.
     */
    private static String audioSplitter = "m=audio ";
    private static String videoSplitter = "m=video ";

    /**
     * Everything before the first m= is treated as session level.
     */
    private static String sessionLevelSplitter = "m=";
    private static String ip4Splitter = "IP4";

    /**
     * This method returns the audio, video and session level details from the session descriptor
     * @param sdp String representing the session descriptor
     * @return <code>List</code> containing the result of parsing the session descriptor
     */
    public static List<SDPLevel> getAllMediaLevels(String sdp){
        // The order is fixed as audio, video, session. The audio or video entry is null when the
        // SDP has no such m= line.
        List<SDPLevel> objToReturn = new ArrayList<>();
        objToReturn.add(parseSDPForAudioMediaLevel(sdp));
        objToReturn.add(parseSDPForVideoMediaLevel(sdp));
        objToReturn.add(parseSDPForSessionLevel(sdp));
        return objToReturn;
    }

    /**
     * This method returns the audio media level details from the session descriptor
     * @param sdp String representing the session descriptor
     */
    public static SDPLevel getAudioMediaLevel(String sdp){
        return parseSDPForAudioMediaLevel(sdp);
    }

    /**
     * This method returns the video media level details from the session descriptor
     * @param sdp String representing the session descriptor
     */
    public static SDPLevel getVideoMediaLevel(String sdp){
        return parseSDPForVideoMediaLevel(sdp);
    }

    /**
     * This method returns the session  level details from the session descriptor
     * @param sdp String representing the session descriptor
     */
    public static SDPLevel getSessionLevel(String sdp){
        return parseSDPForSessionLevel(sdp);
    }

    /**
     * Reads only the lines before the first m=, or the whole SDP if there is none. Lines here are
     * not trimmed; only a trailing CR is dropped.
     */
    private static SDPLevel parseSDPForSessionLevel(String sdp){

        SDPLevel lvl = new SDPLevel();
        lvl.levelType = SDPLevel.SDPLevels.SESSION;
        String[] lines = parseSDPStr(sdp, SDPLevel.SDPLevels.SESSION);
        if(lines == null || lines.length == 0){
            return null;
        }

        for(String line:lines){
            line = line.replace("\r", "");
            if(line.startsWith("o=")){
                String splitValues[] = line.split(ip4Splitter);
                if(splitValues.length>0)
                    lvl.ip = splitValues[splitValues.length-1];
            }else if(line.endsWith("sendonly") || line.endsWith("recvonly")|| line.endsWith("sendrecv")|| line.endsWith("inactive")){
                // A line such as a=sendrecv splits on = into the direction sendrecv.
                String splitValues[] = line.split("=");
                if(splitValues.length>0)
                    lvl.direction = splitValues[splitValues.length-1];
            }else if(line.startsWith("a=rtpmap:")){
                if(lvl.supportedCodecs==null)
                    lvl.supportedCodecs = new ArrayList<>();

                // a=rtpmap:111 opus/48000/2 splits on =, so rtpmap:111 opus/48000/2 is what gets
                // stored.
                String splitValues[] = line.split("=");
                if(splitValues.length>0)
                    lvl.supportedCodecs.add(splitValues[splitValues.length-1]);
            }
        }
        return lvl;
    }

    /**
     * Returns null when the SDP is null, empty or has no m=audio section.
     */
    private static SDPLevel parseSDPForAudioMediaLevel(String sdp){
        SDPLevel lvl = new SDPLevel();
        lvl.levelType = SDPLevel.SDPLevels.AUDIO;
        String[] lines = parseSDPStr(sdp, SDPLevel.SDPLevels.AUDIO);
        if(lines == null || lines.length == 0){
            return null;
        }

        for(String line:lines){
            // Lines are split on \n only, so CRLF input leaves a trailing \r. Removing it lets the
            // endsWith checks match.
            line = line.trim().replace("\r", "").replace("\n","");
            if(line.startsWith(audioSplitter)){
                // m=audio 9 UDP/TLS/RTP/SAVPF 111 gives port 9.
                String splitValues[] = line.split(" ");
                if(splitValues.length>1)
                    lvl.port = splitValues[1];
            }else if(line.startsWith("c=")){
                String splitValues[] = line.split(ip4Splitter);
                if(splitValues.length>0)
                    lvl.ip = splitValues[splitValues.length-1].trim();
            }else if(line.endsWith("sendonly") || line.endsWith("recvonly")|| line.endsWith("sendrecv")|| line.endsWith("inactive")){
                String splitValues[] = line.split("=");
                if(splitValues.length>0)
                    lvl.direction = splitValues[splitValues.length-1].trim();
            }else if(line.startsWith("a=rtpmap:")){
                if(lvl.supportedCodecs==null)
                    lvl.supportedCodecs = new ArrayList<>();

                String splitValues[] = line.split("=");
                if(splitValues.length>0)
                    lvl.supportedCodecs.add(splitValues[splitValues.length-1]);
            }else if(line.startsWith("a=ssrc:") && (lvl.ssrc == null || lvl.ssrc.isEmpty())){
                String splitValues[] = line.split(" ");
                String splitValues2[] = splitValues[0].split(":");
                lvl.ssrc = splitValues2[1];
            }else if(line.startsWith("a=crypto:1 ")){
                // Keeps everything after inline:, including any suffix that follows the key on
                // that line.
                String splitValues[] = line.split("inline:");
                lvl.cryptoKey = splitValues[1].replaceAll("\r","");
            }
        }
        return lvl;
    }

    /**
     * Returns null when the SDP is null, empty or has no m=video section.
     */
    private static SDPLevel parseSDPForVideoMediaLevel(String sdp){
        SDPLevel lvl = new SDPLevel();
        lvl.levelType = SDPLevel.SDPLevels.VIDEO;

        String[] lines = parseSDPStr(sdp, SDPLevel.SDPLevels.VIDEO);
        if(lines == null || lines.length == 0){
            return null;
        }

        for(String line:lines){
            line = line.trim().replace("\r", "").replace("\n","");
            if(line.startsWith(videoSplitter)){
                String splitValues[] = line.split(" ");
                if(splitValues.length>1)
                    lvl.port = splitValues[1];
            }else if(line.startsWith("c=")){
                String splitValues[] = line.split(ip4Splitter);
                if(splitValues.length>0)
                    lvl.ip = splitValues[splitValues.length-1].trim();
            }else if(line.endsWith("sendonly") || line.endsWith("recvonly")|| line.endsWith("sendrecv")|| line.endsWith("inactive")){
                String splitValues[] = line.split("=");
                if(splitValues.length>0)
                    lvl.direction = splitValues[splitValues.length-1].trim();
            }else if(line.startsWith("a=rtpmap:")){
                if(lvl.supportedCodecs==null)
                    lvl.supportedCodecs = new ArrayList<>();

                String splitValues[] = line.split("=");
                if(splitValues.length>0)
                    lvl.supportedCodecs.add(splitValues[splitValues.length-1]);
            }else if(line.startsWith("a=ssrc:") && (lvl.ssrc == null || lvl.ssrc.isEmpty())){
                String splitValues[] = line.split(" ");
                String splitValues2[] = splitValues[0].split(":");
                lvl.ssrc = splitValues2[1];
            }else if(line.startsWith("a=crypto:1 ")){
                String splitValues[] = line.split("inline:");
                lvl.cryptoKey = splitValues[1].replaceAll("\r","");
            }
        }
        return lvl;
    }


    /**
     * This method returns an array of lines from the SDP based on the current context
     * @param sdp String representing the session descriptor
     * @param currentContext the context for which the string needs to be split
     * @return array of strings containing the information
     */
    private static String[] parseSDPStr(String sdp, SDPLevel.SDPLevels currentContext){
        // Null or empty input yields null, which the media parsers turn into a null level.
        if(sdp == null || sdp.isEmpty())
            return null;

        if(currentContext == SDPLevel.SDPLevels.SESSION){
            if(sdp.indexOf(sessionLevelSplitter) >=0)
                return sdp.substring(0,sdp.indexOf(sessionLevelSplitter)).split("\\n");
            else
                return sdp.split("\\n");
        }else if(currentContext == SDPLevel.SDPLevels.AUDIO){
            if(sdp.indexOf(audioSplitter) >= 0){
                // The audio section runs from m=audio up to m=video when video comes later.
                // Otherwise it runs to the end of the SDP, taking in any later non-video m=
                // sections.
                if(sdp.indexOf(videoSplitter)>sdp.indexOf(audioSplitter)){
                    String tmp = sdp.substring(sdp.indexOf(audioSplitter));
                    String res = tmp.substring(0,tmp.indexOf(videoSplitter));
                    return res.split("\\n");
                }else{
                    String res = sdp.substring(sdp.indexOf(audioSplitter));
                    return res.split("\\n");
                }
            }else{
                return null;
            }
        }else if(currentContext == SDPLevel.SDPLevels.VIDEO){
            if(sdp.indexOf(videoSplitter) >= 0){
                // The video section runs from m=video up to m=audio when audio comes later.
                // Otherwise it runs to the end of the SDP.
                if(sdp.indexOf(audioSplitter)>sdp.indexOf(videoSplitter)){
                    String tmp = sdp.substring(sdp.indexOf(videoSplitter));
                    String res = tmp.substring(0,tmp.indexOf(audioSplitter));
                    return res.split("\\n");
                }else{
                    String res = sdp.substring(sdp.indexOf(videoSplitter));
                    return res.split("\\n");
                }
            }else{
                return null;
            }
        }

        // Only reached when the context is null.
        return null;
    }
}
