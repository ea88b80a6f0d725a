/*
 * Rewrites SDP text and returns the new string, leaving the input unchanged.
 * checkCyrptoForVideoLevel copies the first audio "a=crypto" line into the video section when the
 * video section has none. setPreferredCodecs cuts the SDP at each "m=" and rewrites the audio and
 * video sections. For each section it parses the rtpmap lines into CodecEntry objects and groups
 * them by the codec enum. It then builds a space-terminated payload list in the order of the
 * Configuration preferred codec set, and replaceCodecList puts that list on the m-line and deletes
 * the rtpmap, fmtp and rtcp-fb lines of every dropped payload type.
 */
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

public class SDPAdaptor {

	/**
	 * Prefix that marks a crypto attribute line; matching uses startsWith, so any "a=crypto..."
	 * line counts.
	 */
	private String cryptoLineDefinition = "a=crypto";
	private String TAG = "WebRTC.SDPAdaptor";

	public String checkCyrptoForVideoLevel(String sdp) {
		String modifiedSdp = sdp;
		String[] mediaLevelElements;
		ArrayList<String> mediaLevelElementsList;

		// SDPParser returns the video section split on "\n", so each element keeps its trailing
		// "\r". With no video section, the input is returned as is.
		if (((mediaLevelElements = SDPParser.parseSDPStr(sdp,
				SDPLevel.SDPLevels.VIDEO)) == null || mediaLevelElements.length == 0))
			return sdp;

		mediaLevelElementsList = new ArrayList<String>(
				Arrays.asList(mediaLevelElements));

		// check if crypto line exist in video level
		if (!checkLevelIncludesLine(mediaLevelElementsList,
				cryptoLineDefinition)) {
			LogManager.log(Constants.LogLevel.WARNING, TAG,
					"SDP does not contain any " + cryptoLineDefinition
							+ " line in video level");
			// Only the first audio crypto line is taken, with its "\r", so the copied line keeps
			// the audio line ending.
			String lineFromAudio = getLineFromLevel(new ArrayList<String>(Arrays
					.asList(SDPParser.parseSDPStr(modifiedSdp,
							SDPLevel.SDPLevels.AUDIO))), cryptoLineDefinition);
			if (lineFromAudio != null) {
				ArrayList<String> newVideoLevel = new ArrayList<String>(
						mediaLevelElementsList);
				newVideoLevel.add(lineFromAudio);
				// The section is rebuilt by joining elements with "\n" after each one, and that
				// exact text is searched for in the SDP. Appending the line gives the same text
				// with one more line on the end, so the crypto line lands as the last line of the
				// video section.
				modifiedSdp = modifiedSdp.replace(
						convertArrayListToString(mediaLevelElementsList),
						convertArrayListToString(newVideoLevel));
				LogManager.log(Constants.LogLevel.INFO, TAG, cryptoLineDefinition
						+ "  is added to video level of SDP");
				mediaLevelElementsList.add(lineFromAudio);
			} else
				LogManager.log(Constants.LogLevel.WARNING, TAG, cryptoLineDefinition
						+ " can not be added to video level of SDP");
		}

		return modifiedSdp;
	}

	/**
	 * Returns true if SDP level has a line start with "lineDefinition"
	 */
	private boolean checkLevelIncludesLine(
			ArrayList<String> mediaLevelElementsList, String lineDefinition) {
		boolean cryptoLineIncluded = false;
		for (String line : mediaLevelElementsList) {
			if (line.startsWith(lineDefinition)) {
				cryptoLineIncluded = true;
				break;
			}
		}
		return cryptoLineIncluded;
	}

	/*
	 * Returns the first line in SDP level that starts with "lineDefinition"
	 */
	private String getLineFromLevel(
			ArrayList<String> mediaLevelElementsList, String lineDefinition) {
		String lineFromAudio = null;
		for (String line : mediaLevelElementsList) {
			if (line.startsWith(lineDefinition)) {
				lineFromAudio = line;
				break;
			}
		}
		return lineFromAudio;
	}

	/**
	 * Every element, including the last, gets a trailing "\n", which matches how the section text
	 * ended before it was split.
	 */
	private String convertArrayListToString(ArrayList<String> list) {
		StringBuilder sb = new StringBuilder();

		for (String element : list) {
			sb.append(element).append("\n");
		}

		return sb.toString();
	}
	/**
	 * Reorders the audio and video codec lists of the SDP according to the
	 * configured preferred codec set.
	 */
	public String setPreferredCodecs(String sdpStr, String allowedCodecs) {
		// The preferred lists are read from the Configuration singleton on every call, so a change
		// to the configured codec set takes effect on the next SDP.
		LogManager.log(Constants.LogLevel.INFO, TAG, "Setting preferred codecs");
		
		// Piece 0 is the session part before the first "m="; every later piece starts with the
		// media type, for example "audio 9 UDP/TLS/RTP/SAVPF 111 0".
		String[] sdpMediaLevels = sdpStr.split("m=");
		String[] finalMediaLevels = new String[sdpMediaLevels.length];
		
		for (int i = 0; i < sdpMediaLevels.length; i++) {
			
			if(sdpMediaLevels[i].startsWith("audio")){
				
				if(Configuration.getInstance().getPreferredCodecSet().audioCodecs == null 
						||Configuration.getInstance().getPreferredCodecSet().audioCodecs.length == 0){
					// An empty or null preferred list leaves that section byte for byte unchanged,
					// including codecs that allowedCodecs would exclude.
					finalMediaLevels[i] = sdpMediaLevels[i];
					LogManager.log(Constants.LogLevel.INFO, TAG, "Audio preferred codec list is null. Audio codec list will not modified.");
					continue;
				}
				
				finalMediaLevels[i] = replaceCodecList(true, sdpMediaLevels[i], 
						createPreferredAudioCodecList(sdpMediaLevels[i], allowedCodecs));
			}
			else if(sdpMediaLevels[i].startsWith("video")){
				
				if(Configuration.getInstance().getPreferredCodecSet().videoCodecs == null 
						|| Configuration.getInstance().getPreferredCodecSet().videoCodecs.length == 0){
					finalMediaLevels[i] = sdpMediaLevels[i];
					LogManager.log(Constants.LogLevel.INFO, TAG, "Video preferred codec list is null. Video codec list will not modified.");
					continue;
				}
				
				finalMediaLevels[i] = replaceCodecList(false, sdpMediaLevels[i], 
						createPreferredVideoCodecList(sdpMediaLevels[i], allowedCodecs));
			}
			else
				finalMediaLevels[i] = sdpMediaLevels[i];
		}
		//reconstruct the full sdp with updated media levels
		String modifiedSdp = finalMediaLevels[0];
		
		// Puts back the "m=" prefixes that split removed, so untouched sections come out
		// unchanged.
		for (int i = 1; i < finalMediaLevels.length; i++) {
			modifiedSdp += "m=" + finalMediaLevels[i];
		}
		return modifiedSdp;
	}
	
	private String createPreferredVideoCodecList(String mediaLevel, String allowedCodecs) {
		
		HashMap<CodecSet.VideoCodecType, ArrayList<CodecEntry>> supportedCodecs = 
				new HashMap<CodecSet.VideoCodecType, ArrayList<CodecEntry>>();
		ArrayList<CodecEntry> unmatchedCodecs = new ArrayList<CodecEntry>();
		
		// In Java "." stops at "\r" and "\n", so each match is one rtpmap line without its line
		// ending, for example "a=rtpmap:96 VP8/90000".
		Pattern pattern = Pattern.compile("a=rtpmap:.*");
		Matcher matchedPattern = pattern.matcher(mediaLevel);
		
		while(matchedPattern.find()){
			String foundCodec = matchedPattern.group();
			
			String codecInfo = foundCodec.split(":")[1];
			
			// For "96 VP8/90000" this gives name "VP8", payload type 96 and clock rate 90000; for
			// "111 opus/48000/2" the rate is 48000 and the channel count is ignored.
			CodecEntry entry = new CodecEntry(
					codecInfo.split(" ")[1].split("/")[0], 
					Integer.parseInt(codecInfo.split(" ")[0]), 
					Integer.parseInt(codecInfo.split(" ")[1].split("/")[1]));
			
			CodecSet.VideoCodecType codecType = getVideoTypeByName(entry.codecName);
			
			// Codecs with no enum type are kept as candidates only if allowedCodecs is null or
			// contains their "name/rate" token as a substring, for example "rtx/90000".
			if(codecType == null){
				if(allowedCodecs == null || allowedCodecs.contains(foundCodec.split(":")[1].split(" ")[1]))
					unmatchedCodecs.add(entry);
				continue;
			}	
			if(!supportedCodecs.containsKey(codecType)){
				supportedCodecs.put(codecType, new ArrayList<SDPAdaptor.CodecEntry>());
			}
			supportedCodecs.get(codecType).add(entry);
		}
		
		return listVideoCodecNumbers(mediaLevel, supportedCodecs, unmatchedCodecs);
	}

	private String createPreferredAudioCodecList(String mediaLevel, String allowedCodecs) {
		
		HashMap<CodecSet.AudioCodecType, ArrayList<CodecEntry>> supportedCodecs = 
				new HashMap<CodecSet.AudioCodecType, ArrayList<SDPAdaptor.CodecEntry>>();
		ArrayList<CodecEntry> unmatchedCodecs = new ArrayList<CodecEntry>();
		
		Pattern pattern = Pattern.compile("a=rtpmap:.*");
		Matcher matchedPattern = pattern.matcher(mediaLevel);
		
		while(matchedPattern.find()){
			String foundCodec = matchedPattern.group();
			String codecInfo = foundCodec.split(":")[1];
			CodecEntry entry = new CodecEntry(
					codecInfo.split(" ")[1].split("/")[0], 
					Integer.parseInt(codecInfo.split(" ")[0]), 
					Integer.parseInt(codecInfo.split(" ")[1].split("/")[1]));
			
			CodecSet.AudioCodecType codecType = getAudioTypeByName(entry.codecName);
			
			if(codecType == null){
				if(allowedCodecs == null || allowedCodecs.contains(foundCodec.split(":")[1].split(" ")[1]))
					unmatchedCodecs.add(entry);
				continue;
			}
			if(!supportedCodecs.containsKey(codecType)){
				supportedCodecs.put(codecType, new ArrayList<SDPAdaptor.CodecEntry>());
			}
			supportedCodecs.get(codecType).add(entry);
		}
		
		// Unlike the video variant, the audio list needs no section text, since it does not follow
		// fmtp apt links.
		return listAudioCodecNumbers(supportedCodecs, unmatchedCodecs);
	}

	/** Based on the parameters below, creates, formats and returns
	 *  a space seperated list of audio codec payload types of the audio media level of SDP. 
	 * @param supportedCodecs codec list in resembler 
	 * @param unmatchedCodecs codec list represent codecs not in resembler
	 * @return return a space seperated list of audio codec payload types of the audio media level of SDP.
	 */
	private String listAudioCodecNumbers(
			HashMap<CodecSet.AudioCodecType, ArrayList<CodecEntry>> supportedCodecs,
			ArrayList<CodecEntry> unmatchedCodecs) {

		String output = "";
		ArrayList<Integer> codecBitrateList = new ArrayList<Integer>();

		// The configured order decides the output order. Several payload types of one codec type
		// keep the order of their rtpmap lines, and codec types not offered in the SDP are
		// skipped.
		for (CodecSet.AudioCodecType codec : Configuration.getInstance()
				.getPreferredCodecSet().audioCodecs) {
			if (supportedCodecs.containsKey(codec)) {
				for (CodecEntry codecEntry : supportedCodecs.get(codec)) {
					output += codecEntry.payloadType + " ";
					codecBitrateList.add(codecEntry.clockRate);
				}
			}
		}

		// Unknown codecs are appended only when they share a clock rate with a kept codec. For
		// example, with opus 111 at 48000 and PCMU 0 at 8000 kept, telephone-event 126 at 8000
		// also stays, giving "111 0 126 ".
		for (CodecEntry codecEntry : unmatchedCodecs) {

			if (codecBitrateList.contains(codecEntry.clockRate))
				output += codecEntry.payloadType + " ";
		}

		// The trailing space is required because replaceCodecList looks for each payload type
		// followed by a space.
		return output;
	}

	/**
	 * Based on the parameters below, creates, formats and returns  
	 * a space seperated list of video codec payload types of the video media level of SDP. 
	 * @param mediaLevel video media level of SDP
	 * @param supportedCodecs codec list in resembler 
	 * @param unmatchedCodecs codec list represent codecs not in resembler
	 * @return	space seperated list of video codec payload types of the video media level of SDP.
	 */
	private String listVideoCodecNumbers(
			String mediaLevel,
			HashMap<CodecSet.VideoCodecType, ArrayList<CodecEntry>> supportedCodecs,
			ArrayList<CodecEntry> unmatchedCodecs) {
		String output = "";
		ArrayList<Integer> codecBitrateList = new ArrayList<Integer>();
		ArrayList<Integer> extendedPayloadTypes = new ArrayList<Integer>();

		for (CodecSet.VideoCodecType codec : Configuration.getInstance()
				.getPreferredCodecSet().videoCodecs) {
			if (supportedCodecs.containsKey(codec)) {
				for (CodecEntry codecEntry : supportedCodecs.get(codec)) {
					output += codecEntry.payloadType + " ";
					codecBitrateList.add(codecEntry.clockRate);

					// Collects payload types whose fmtp line says "apt=<kept type>". The character
					// class matches one "\r", "|" or "\n" after the number, so "apt=96" does not
					// match "apt=961".
					Pattern pattern = Pattern.compile("a=fmtp:(.+?) apt="
							+ codecEntry.payloadType + "[\\r|\\r\\n]");
					Matcher matcher = pattern.matcher(mediaLevel);
					while (matcher.find()) {
						extendedPayloadTypes.add(Integer.parseInt(matcher
								.group(1)));
					}
				}
			}
		}

		// Unknown non-rtx codecs follow the same clock-rate rule as audio. rtx entries are kept
		// only when their apt points at a kept codec, for example rtx 97 with "apt=96" when VP8 96
		// is kept.
		for (CodecEntry codecEntry : unmatchedCodecs) {

			if (!codecEntry.codecName.equals("rtx")
					&& codecBitrateList.contains(codecEntry.clockRate)) {
				output += codecEntry.payloadType + " ";
			}
			if (extendedPayloadTypes.contains(codecEntry.payloadType)) {
				output += codecEntry.payloadType + " ";
			}
		}

		// Finds the payload type of each "red" rtpmap line, for example "116" from "a=rtpmap:116
		// red/90000", and appends every payload type whose fmtp line names it as apt.
		Pattern pattern = Pattern.compile("(?<=a=rtpmap:).*?(?=\\sred)");
		Matcher matcher = pattern.matcher(mediaLevel);
		while (matcher.find()) {
			String id = matcher.group(0);

			pattern = Pattern.compile("(?<=a=fmtp:).*?(?=\\sapt=" + id + ")");
			Matcher matcher1 = pattern.matcher(mediaLevel);
			while (matcher1.find()) {
				output += matcher1.group(0) + " ";
			}

		}

		return output;
	}
	
	/**
	 * Returns the first constant whose name, between its first and second underscore, equals the
	 * codec name ignoring case; null means the codec goes to the unmatched list.
	 */
	private CodecSet.AudioCodecType getAudioTypeByName(String codecName)
	{
		for (CodecSet.AudioCodecType type : CodecSet.AudioCodecType.values()) {
			
			String typeName = type.name().split("_")[1];
			
			if(typeName.equalsIgnoreCase(codecName)){
				return type;
			}
		}
		return null;
	}
	
	private CodecSet.VideoCodecType getVideoTypeByName(String codecName)
	{
		for (CodecSet.VideoCodecType type : CodecSet.VideoCodecType.values()) {
			
			String typeName = type.name().split("_")[1];
			
			if(typeName.equalsIgnoreCase(codecName)){
				return type;
			}
				
		}
		
		return null;
	}
	
	/**
	 * Creates a new codec string and replaces it in mediaLevel SDP.
	 * In preferredCodecs parameter, if a codec exist in the resambler the correspendant 
	 * payload type number should be exist.
	 */
	private String replaceCodecList(boolean isMediaLevelAudio, String mediaLevel, String preferredCodecs){
		
		Pattern pattern;
		Matcher matcher;
		
		// Without MULTILINE, "^" anchors only at the start of the section text, and each section
		// from setPreferredCodecs starts with its media type.
		if(isMediaLevelAudio)
			pattern = Pattern.compile("^audio.*");
		else
			pattern = Pattern.compile("^video.*");
		
		matcher = pattern.matcher(mediaLevel);
		while (matcher.find()) {
			// audio 60004 RTP/AVP 0 8
			String audioDefinition = matcher.group();
			String[] parts = audioDefinition.split(" ");
			
			// Keeps media, port and protocol and swaps in the new format list. For example, "audio
			// 60004 RTP/AVP 0 8" with "111 0 " becomes "audio 60004 RTP/AVP 111 0 ".
			mediaLevel = mediaLevel.replace(audioDefinition, parts[0]+" "+parts[1]+" "+parts[2]+" "+preferredCodecs);
		}
		
		// remove unused codecs
		pattern = Pattern.compile("a=rtpmap:.*");
		matcher = pattern.matcher(mediaLevel);
		// The matcher keeps scanning the string it was built on, so reassigning mediaLevel below
		// does not disturb the walk over the original rtpmap lines.
		while (matcher.find()) {
			// a=rtpmap:0 PCMU/8000
			String payloadType = matcher.group().split(":")[1].split(" ")[0];
			
			if(!preferredCodecs.contains(payloadType + " ")){
				// Matches the rtpmap, fmtp and rtcp-fb lines with ":<pt> ", so those lines of a
				// dropped payload type go together.
				pattern = Pattern.compile("a=(?:rtpmap|fmtp|rtcp-fb):"+payloadType + "\\s.*");
				Matcher unuaseCodecMatcher = pattern.matcher(mediaLevel);
				
				ArrayList<String> redundentCodecDefintion = new ArrayList<String>();
				
				while (unuaseCodecMatcher.find()) {
					redundentCodecDefintion.add(unuaseCodecMatcher.group());		
				}
				
				for (String codec : redundentCodecDefintion) {
					// Only lines ending in "\r\n" are removed; the same line ending in bare "\n"
					// stays in the section.
					mediaLevel = mediaLevel.replace(codec +"\r\n", "");
				}
			}
		}
		return mediaLevel;
	}
	
	/**
	 * Holds one parsed rtpmap line. clockRate is the value compared when deciding which unknown
	 * codecs stay, and payloadType is the number written to the m-line.
	 */
	private final class CodecEntry{

		public String codecName;
		public Integer payloadType;
		public Integer clockRate;
		
		public CodecEntry(String _codecName, Integer _payloadType, Integer _clockRate){
			this.codecName = _codecName;
			this.clockRate = _clockRate;
			this.payloadType = _payloadType;
		}
	}
}
