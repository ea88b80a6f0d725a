package com.ixroto.mobile.core.WebRTC.sdp;

import com.ixroto.mobile.api.utilities.CodecSet;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to adapt local and remote SDP according to given parameters
 */
public class SDPAdaptor {

    private String TAG = "WebRTC." + SDPAdaptor.class.getSimpleName();
    /**
     * Matched as a prefix, so any line starting with "a=crypto", whatever its tag, counts.
     */
    private String cryptoLineDefinition = "a=crypto";

    /* This method checks if given SDP contains any crypto line in video level
     * If there is no crypto line in video level, it copies the crypto line from audio level to video level
     */
    /**
     * Performs an adaptation to given SDP and checks if SDP contains any crypto line in video level.
     * If there is no crypto line in video level, it copies the crypto line from audio level to video level
     * @param SDP  SDP to adapt
     * @return Adapted SDP. If no adaptation is made, original SDP is returned
     */
    public String checkCyrptoForVideoLevel(String SDP) {
        // Null when the SDP is null, empty or has no "m=video " section; the SDP is then returned
        // unchanged.
        String[] videoLevelSDP = SDPParser.parseSDPStr(SDP, SDPLevel.SDPLevels.VIDEO);

        if (videoLevelSDP == null || videoLevelSDP.length == 0) {
            return SDP;
        }

        // Copied into a mutable list so the old section text can still be rebuilt after the new
        // list is made.
        ArrayList<String> videoLevelLineList = new ArrayList<String>(Arrays.asList(videoLevelSDP));

        if (!checkLevelIncludesLine(videoLevelLineList, cryptoLineDefinition)) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "SDP does not contain any " + cryptoLineDefinition + " line in video level");

            String[] audioLevelSDP = SDPParser.parseSDPStr(SDP, SDPLevel.SDPLevels.AUDIO);
            String cryptoLine = null;
            // A video-only SDP has no audio level to copy from
            if (audioLevelSDP != null) {
                ArrayList<String> audioLevelLineList = new ArrayList<String>(Arrays.asList(audioLevelSDP));
                // Only the first crypto line of the audio section is copied.
                cryptoLine = getLineFromLevel(audioLevelLineList, cryptoLineDefinition);
            }

            if (cryptoLine != null) {
                // A separate list keeps videoLevelLineList as the exact old section, which is the
                // text searched for below.
                ArrayList<String> newVideoSDP = new ArrayList<String>(videoLevelLineList);
                newVideoSDP.add(cryptoLine);
                // parseSDPStr split on "\n" and any "\r" stayed on its line, so joining with "\n"
                // rebuilds a section that ends in a newline. The copied line is thus appended at
                // the section's end, and String.replace changes every occurrence. If the rebuilt
                // text is not found, the SDP is returned unchanged.
                String newSDP = SDP.replace(convertArrayListToString(videoLevelLineList),
                        convertArrayListToString(newVideoSDP));
                SDP = newSDP;
                LogManager.log(Constants.LogLevel.INFO, TAG, cryptoLineDefinition + "  is added to video level of SDP");
                videoLevelLineList.add(cryptoLine);
            } else {
                LogManager.log(Constants.LogLevel.WARNING, TAG, cryptoLineDefinition + " can not be added to video level of SDP");
            }
        }

        return SDP;
    }

    /**
     * Checks if any line in given level contains the given definition. For instance,
     * if the level contains the "a=sendonly" line and given definition is "a=sendonly"
     * the method returns true otherwise false
     * @param levelLines List of lines contains in a SDP level
     * @param definitionOfLine Line definition to check. Usaully it is in form "a=direction" or
     *                         "m=mediaName". For instance; "m=audio" or "m=video"
     * @return true if line contains given definition otherwise false
     */
    private boolean checkLevelIncludesLine(ArrayList<String> levelLines, String definitionOfLine) {
        boolean includesLine = false;

        for (String line : levelLines) {
            if (line.startsWith(definitionOfLine)) {
                includesLine = true;
                break;
            }
        }

        return includesLine;
    }

    /**
     * Get line which started with given definition from a level
     * @param levelLines List of lines contains in a SDP level
     * @param definitionOfLine Line definition to check. Usaully it is in form "a=direction" or
     *                         "m=mediaName". For instance; "m=audio" or "m=video"
     * @return The first line starting with the given definition, or null if there is none
     */
    private String getLineFromLevel(ArrayList<String> levelLines, String definitionOfLine) {
        String returnLine = null;

        for (String line : levelLines) {
            if (line.startsWith(definitionOfLine)) {
                returnLine = line;
                break;
            }
        }

        return returnLine;
    }

    /**
     * Generates a String value by joining all items in a string list
     * @param arrayList A string list
     * @return String value by joining all items in a string list. Each item in the list is separated with a new line character("\n")
     */
    private String convertArrayListToString(ArrayList<String> arrayList) {
        StringBuilder builder = new StringBuilder();

        for (String line : arrayList) {
            builder.append(line);
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * Checks if m= lines contain all the preferred codecs and rejects non-preferred codecs
     * If a codec is not present in original SDP and it is not preferred, it is rejected. Others will
     * be set active according to their preference level.
     * @param SDP SDP to be adapted
     * @param originSDP Original SDP(usually created by native parts of SDK) to check if the SDP contains
     *                  the non-preferred codecs
     * @return Codec rejected SDP
     */
    public String setPreferredCodecs(String SDP, String originSDP) {
        // Splitting on "m=" puts the session part at index 0 and one media section in each later
        // slot, each starting with its media name.
        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting preferred codecs");
        String[] SDPLevels_ = SDP.split("m=");
        String[] newSDPLevels = new String[SDPLevels_.length];
        for (int i = 0; i < SDPLevels_.length; i++) {
            String SDPLevel = SDPLevels_[i];
            if (SDPLevel.startsWith("audio")) {
                // With no preferred audio codecs configured, the audio section is kept as it is.
                if (Configuration.getInstance().getPreferredCodecSet().audioCodecs == null ||
                        Configuration.getInstance().getPreferredCodecSet().audioCodecs.length == 0) {
                    newSDPLevels[i] = SDPLevels_[i];
                } else {
                    // originSDP may be null, in which case no non-preferred codec is filtered out
                    // by it.
                    String preferredAudioCodecList = createPreferredAudioCodecList(SDPLevel, originSDP);
                    newSDPLevels[i] = replaceCodecList(true, SDPLevel, preferredAudioCodecList);
                }
            } else if (SDPLevel.startsWith("video")) {
                if (Configuration.getInstance().getPreferredCodecSet().videoCodecs == null ||
                        Configuration.getInstance().getPreferredCodecSet().videoCodecs.length == 0) {
                    newSDPLevels[i] = SDPLevels_[i];
                } else {
                    String preferredVideoCodecList = createPreferredVideoCodecList(SDPLevel, originSDP);
                    newSDPLevels[i] = replaceCodecList(false, SDPLevel, preferredVideoCodecList);
                }
            } else {
                newSDPLevels[i] =  SDPLevels_[i];
            }

        }

        // Rejoining with "m=" restores the text the split removed, so sections left untouched come
        // back unchanged.
        String SDPMerge = newSDPLevels[0];

        for (int i = 1; i < newSDPLevels.length; i++) {
            SDPMerge = SDPMerge + "m=" + newSDPLevels[i];
        }

        return SDPMerge;
    }

    /**
     * Creates a list of preferred video codecs. Codecs are ordered according to their preference level
     * @param video Video part of the SDP
     * @param originSDP Original SDP used to filter the non-preferred codecs, may be null
     * @return Payload types separated by spaces
     */
    private String createPreferredVideoCodecList(String video, String originSDP) {
        // Each rtpmap line must read "a=rtpmap:<payload> <name>/<clock>"; otherwise parseInt or
        // the array index throws. "." does not match "\r", so a trailing CR is not part of the
        // match. Example: "a=rtpmap:100 VP8/90000" gives name VP8, payload 100, clock 90000.
        HashMap<CodecSet.VideoCodecType, ArrayList<CodecEntry>> videoCodecs = new HashMap<>();
        ArrayList<CodecEntry> nonPreferredVideoCodecs = new ArrayList<>();
        Pattern p1 = Pattern.compile("a=rtpmap:.*");
        Matcher m1 = p1.matcher(video);
        while (m1.find()) {
            String c = m1.group();
            String rtpmap = c.split(":")[1];
            CodecEntry entry = new CodecEntry(rtpmap.split(" ")[1].split("/")[0],
                    Integer.parseInt(rtpmap.split(" ")[0]),
                    Integer.parseInt(rtpmap.split(" ")[1].split("/")[1]));
            // Codecs of a known type are grouped by type, keeping their SDP order within the type.
            CodecSet.VideoCodecType type = getVideoTypeByName(entry.codecName);
            if (type != null) {
                if (!videoCodecs.containsKey(type)) {
                    videoCodecs.put(type, new ArrayList<CodecEntry>());
                }
                videoCodecs.get(type).add(entry);
            } else {
                // The text compared is "<name>/<clock>...", e.g. "rtx/90000"; an unknown codec is
                // kept only if that text occurs in originSDP or originSDP is null.
                if ((originSDP == null || originSDP.contains(c.split(":")[1].split(" ")[1]))) {
                    nonPreferredVideoCodecs.add(entry);
                }
            }
        }

        return listVideoCodecNumbers(videoCodecs, nonPreferredVideoCodecs);
    }

    /**
     * Creates a list of preferred audio codecs. Codecs are ordered according to their preference level
     * @param audio Audio part of the SDP
     * @param originSDP Original SDP used to filter the non-preferred codecs, may be null
     * @return Payload types separated by spaces
     */
    private String createPreferredAudioCodecList(String audio, String originSDP) {
        HashMap<CodecSet.AudioCodecType, ArrayList<CodecEntry>> audioCodecs = new HashMap<>();
        ArrayList<CodecEntry> nonPreferredAudioCodecs = new ArrayList<>();
        Pattern p1 = Pattern.compile("a=rtpmap:.*");
        Matcher m1 = p1.matcher(audio);
        while (m1.find()) {
            String c = m1.group();
            String rtpmap = c.split(":")[1];
            CodecEntry entry = new CodecEntry(rtpmap.split(" ")[1].split("/")[0],
                    Integer.parseInt(rtpmap.split(" ")[0]),
                    Integer.parseInt(rtpmap.split(" ")[1].split("/")[1]));
            CodecSet.AudioCodecType type = getAudioTypeByName(entry.codecName);
            if (type != null) {
                if (!audioCodecs.containsKey(type)) {
                    audioCodecs.put(type, new ArrayList<CodecEntry>());
                }
                audioCodecs.get(type).add(entry);

            } else {
                if ((originSDP == null || originSDP.contains(c.split(":")[1].split(" ")[1]))) {
                    nonPreferredAudioCodecs.add(entry);
                }
            }
        }

        return listAudioCodecNumbers(audioCodecs, nonPreferredAudioCodecs);
    }

    /**
     * Lists codecs in the order of their preference value
     * @param audioCodecs List of supported audio codecs and their corresponding payload types
     * @param nonPreferredAudioCodecs List of audio codecs that are not preferred and in the original SDP
     * @return A list to include in m= line of SDP
     */
    private String listAudioCodecNumbers(HashMap<CodecSet.AudioCodecType, ArrayList<CodecEntry>> audioCodecs, ArrayList<CodecEntry> nonPreferredAudioCodecs) {
        // Preferred codecs come first, in configured order. Then come the non-preferred ones whose
        // clock rate equals that of some listed preferred codec. For example, with OPUS at 48000
        // listed, telephone-event/48000 is kept and telephone-event/8000 is dropped. Every payload
        // is followed by a space; the result is "" when nothing matches.
        String numberCodecs = "";
        ArrayList<Integer> numbers = new ArrayList<>();
        for (CodecSet.AudioCodecType audioCodecType : Configuration.getInstance().getPreferredCodecSet().audioCodecs) {
            if (audioCodecs.containsKey(audioCodecType)) {
                for (CodecEntry codecEntry : audioCodecs.get(audioCodecType)) {
                    numberCodecs += codecEntry.payloadType + " ";
                    numbers.add(codecEntry.clockRate);
                }

            }
        }

        for (CodecEntry codecEntryNonPref : nonPreferredAudioCodecs) {
            // ArrayList.contains uses equals, so Integer clock rates compare by value.
            if (numbers.contains(codecEntryNonPref.clockRate)) {
                numberCodecs += codecEntryNonPref.payloadType + " ";
            }
        }

        return numberCodecs;
    }

    /**
     * Lists codecs in the order of their preference value
     * @param videoCodecs List of supported video codecs and their corresponding payload types
     * @param nonPreferredVideoCodecs List of video codecs that are not preferred and in the original SDP
     * @return A list to include in m= line of SDP
     */
    private String listVideoCodecNumbers(HashMap<CodecSet.VideoCodecType, ArrayList<CodecEntry>> videoCodecs, ArrayList<CodecEntry> nonPreferredVideoCodecs) {
        // Same ordering rule as the audio list, driven by the configured video preferences.
        String numberCodecs = "";
        ArrayList<Integer> numbers = new ArrayList<>();
        for (CodecSet.VideoCodecType videoCodecType : Configuration.getInstance().getPreferredCodecSet().videoCodecs) {
            if (videoCodecs.containsKey(videoCodecType)) {
                for (CodecEntry codecEntry : videoCodecs.get(videoCodecType)) {
                    numberCodecs += codecEntry.payloadType + " ";
                    numbers.add(codecEntry.clockRate);
                }

            }
        }

        for (CodecEntry codecEntryNonPref : nonPreferredVideoCodecs) {
            if (numbers.contains(codecEntryNonPref.clockRate)) {
                numberCodecs += codecEntryNonPref.payloadType + " ";
            }
        }

        return numberCodecs;
    }

    /**
     * Maps an audio codec name to its AudioCodecType correspondence
     * @param name Codec name as written in the rtpmap line
     * @return If there is a corresponding type to given name, returns AudioCodecType otherwise null
     */
    private CodecSet.AudioCodecType getAudioTypeByName(String name) {
        // Assumes every constant name has the codec name after its first underscore; a constant
        // with no underscore throws ArrayIndexOutOfBoundsException. The match ignores case.
        for (CodecSet.AudioCodecType audioCodecType : CodecSet.AudioCodecType.values()) {
            // Only the second underscore-separated segment is compared; any later segments are
            // ignored.
            if (audioCodecType.name().split("_")[1].equalsIgnoreCase(name)) {
                return audioCodecType;
            }
        }
        return null;
    }

    /**
     * Maps a video codec name to its VideoCodecType correspondence
     * @param name Codec name as written in the rtpmap line
     * @return If there is a corresponding type to given name, returns VideoCodecType, otherwise null
     */
    private CodecSet.VideoCodecType getVideoTypeByName(String name) {
        for (CodecSet.VideoCodecType videoCodecType : CodecSet.VideoCodecType.values()) {
            if (videoCodecType.name().split("_")[1].equalsIgnoreCase(name)) {
                return videoCodecType;
            }
        }
        return null;
    }

    /**
     * Rejects non preferred codecs from the SDP level
     * @param isAudio Indicates whether this level is audio
     * @param SDPLevel A SDP level that contains m= line.
     * @param codecList A list of preferred codecs
     * @return New SDP level containing only preferred codecs
     */
    private String replaceCodecList(boolean isAudio, String SDPLevel, String codecList) {
        // Without MULTILINE, "^" matches only at the start of the section, so only its first line,
        // the media line, is rewritten. The first three tokens (media, port, protocol) are kept
        // and the format list is replaced. Example: "audio 9 UDP/TLS/RTP/SAVPF 111 0" with list "0
        // 111 " becomes "audio 9 UDP/TLS/RTP/SAVPF 0 111 ".
        Pattern p1;
        if (isAudio) {
            p1 = Pattern.compile("^audio.*");
        } else {
            p1 = Pattern.compile("^video.*");
        }
        Matcher m1 = p1.matcher(SDPLevel);
        while (m1.find()) {
            String rtpmap = m1.group();
            String[] splitted = rtpmap.split(" ");
            SDPLevel = SDPLevel.replace(rtpmap, splitted[0] + " " + splitted[1] + " " + splitted[2] + " " + codecList);
        }
        p1 = Pattern.compile("a=rtpmap:.*");
        // m1 keeps scanning the text as it was before any removal, because SDPLevel is reassigned
        // below rather than changed in place; every original rtpmap line is still visited.
        m1 = p1.matcher(SDPLevel);

        while (m1.find()) {
            String rtpmap = m1.group();
            String payload = rtpmap.split(":")[1].split(" ")[0];
            if (!codecList.contains(payload + " ")) {

                //remove payload and fmtps
                Pattern p2 = Pattern.compile("a=(?:rtpmap|fmtp|rtcp-fb):" + payload + "\\s.*");
                // Matches the rtpmap, fmtp and rtcp-fb lines with ":<payload> ".
                Matcher m2 = p2.matcher(SDPLevel);
                // Matches are gathered before removal so that m2 scans an unchanged string.
                ArrayList<String> toReplace = new ArrayList<String>();
                while (m2.find()) {
                    toReplace.add(m2.group());
                }

                for (String s : toReplace) {
                    // Lines are removed together with their "\r\n", so this step assumes CRLF line
                    // endings.
                    SDPLevel = SDPLevel.replace(s + "\r\n", "");
                }

            }
        }

        return SDPLevel;
    }

    /**
     * An entity class that contains codec name, payload type and clock rate values for an audio/video codec
     */
    private class CodecEntry {
        /**
         * Filled from one rtpmap line; clockRate is the number after the first "/".
         */
        public String codecName;
        public Integer payloadType;
        public Integer clockRate;

        public CodecEntry(String codecName, Integer payloadType, Integer clockRate) {
            this.codecName = codecName;
            this.clockRate = clockRate;
            this.payloadType = payloadType;
        }
    }
}
