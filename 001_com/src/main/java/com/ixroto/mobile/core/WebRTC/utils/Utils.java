package com.ixroto.mobile.core.WebRTC.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.MediaConstraints;

public class Utils {
    /**
     * Rewrite the FIR and NACK lines in the SDP.
     *
     * @param sdpDescription
     *            the SDP in which the lines have to be rewritten
     * @return the new SDP
     */
    public static String fixFIRandNACKLines(String sdpDescription, String tag) {

		/*
		 * Check if the SDP contains video. If not, don't bother with the FIR and NACK fixing
		 */
		if (sdpDescription == null || sdpDescription.isEmpty() ||
				!sdpContainsVideoMline(sdpDescription)) {
			return sdpDescription;
		}

		LogManager.log(Constants.LogLevel.INFO, tag,
				" Fixing FIR and NACK lines");


		// Despite its name, this holds the index of the last "nack pli" line; when there is none,
		// it is reused for the line after the last rtpmap.
		int ccmPosition = -1;

		// Split the description into lines
		String [] lines = sdpDescription.split("\n");

		// Copy it into a list as it is easier to manipulate it
		List<String> lineList = new ArrayList<>();
		// Splitting on "\n" leaves the "\r" of CRLF line endings on each line; the endsWith checks
		// below rely on that "\r".
		for (int i = 0; i < lines.length; i++) {
			lineList.add(lines[i]);
		}

		// Default is to add both FIR and NACK
		boolean missingNack = true;
		boolean missingFir = true;

		/*
		 * Iterate through the rtcp-fb definitions to see, which line is necessary:
		 *
		 */
		for (int i = 0; i < lineList.size(); i++) {
			// Remember the position of the nack pli line
			if (lineList.get(i).startsWith("a=rtcp-fb:") && lineList.get(i).contains("nack pli")) {
				// If several rtcp-fb lines carry "nack pli", the last one wins.
				ccmPosition = i;
			}

			// NACK or FIR lines that are already present:
			if (lineList.get(i).startsWith("a=rtcp-fb:") && lineList.get(i).endsWith("nack\r")) {
				missingNack = false;
			}
			if (lineList.get(i).startsWith("a=rtcp-fb:") && lineList.get(i).endsWith("ccm fir\r")) {
				missingFir = false;
			}
		}

		/*
		 * And now we actually add FIR and NACK in there if it is needed.
		 */
		if (ccmPosition>-1) {
			// Insert them before the *nack pli* line
			if (missingNack) {
				lineList.add(ccmPosition,"a=rtcp-fb:* nack\r");
			}
			if (missingFir) {
				// Inserting at the same index pushes the NACK line down, so FIR ends up first,
				// then NACK, then the original "nack pli" line.
				lineList.add(ccmPosition,"a=rtcp-fb:* ccm fir\r");
			}
		} else {
			// No nack pli line - add everything after the last rtpmap line
			for (int i = 0; i < lineList.size(); i++) {
				if (lineList.get(i).startsWith("a=rtpmap:")) {
					ccmPosition = i;
				}
			}
			if (ccmPosition>-1) {
				// Three inserts at the same index in reverse order give "ccm fir", "nack", "nack
				// pli" right after the last rtpmap. Without any rtpmap, nothing is added.
				ccmPosition++;
				lineList.add(ccmPosition,"a=rtcp-fb:* nack pli\r");
				lineList.add(ccmPosition,"a=rtcp-fb:* nack\r");
				lineList.add(ccmPosition,"a=rtcp-fb:* ccm fir\r");
			}
		}

		// Join the string back together
		String newDescription = "";
		for (int i = 0; i < lineList.size(); i++) {
			// Every line gets a trailing "\n", even when the input had none at the end.
			newDescription += lineList.get(i) + "\n";
		}

		/**
		 *  Replace the RTCP {pt} stuff with {*}:
		 *  replace payload id 100, 104, and 111 with *s
		 */
		newDescription = newDescription.replaceAll("-fb:100", "-fb:*");
		newDescription = newDescription.replaceAll("-fb:104", "-fb:*");
		newDescription = newDescription.replaceAll("-fb:111", "-fb:*");

		return newDescription;

    }

	/**
	 * check if sdp contains 'm=video'
	 *
	 * @param sdpStr
	 * @return
	 */
	public static boolean sdpContainsVideoMline(final String sdpStr) {
		return sdpStr.contains("m=video");
	}



	/**
	 * Remove video track from sdp
	 *
	 * @param sdp
	 * @return sdp without video track
	 */
	public static String modifySDPToRemoveVideoTrack(final String sdp, boolean remote) {
		if (sdp == null || sdp.length() <=0 || !sdpContainsVideoMline(sdp)){
			return sdp;
		}
		String result = sdp;
		if (remote) {
			// These replacements act on the whole SDP, so audio directions change too. The ssrc
			// lines are removed only when they end with CRLF.
			result = result.replaceAll("a=ssrc.*\r\n", "");
			result =  result.replaceAll("sendrecv", "recvonly");
			result =  result.replaceAll("sendonly", "inactive");
		} else {
			result =  result.replaceAll("sendrecv", "sendonly");
			result =  result.replaceAll("recvonly", "inactive");
		}
		return result;
	}

	/**
	 * Remove the a=crypto:0 lines from the SDP.
	 *
	 * @param originalSDP
	 * @return
	 */
	public static String removeCryptoZeroLines(String originalSDP) {
		// Dot does not match line breaks, so each match removes exactly one CRLF-terminated line.
		return originalSDP.replaceAll("a=crypto:0.*\r\n", "");
	}

	/**
	 * Change for example c=IN IP4 192.168.1.13 to c=IN IP4 0.0.0.0
	 *
	 * @param originalSDP
	 * @return
	 */
	public static String changeIPValuesToZeroForHold(String originalSDP) {
		// Every IPv4 connection line is rewritten, both session and media level. IP6 lines and
		// lines without CRLF stay as they are.
		return originalSDP.replaceAll("c=IN IP4 .*\r\n", "c=IN IP4 0.0.0.0\r\n");
	}


	/**
	 * Remove the RTX codec rtpmap and fmtp lines from the SDP.
	 *
	 * @param originalSDP
	 * @return
	 */
	public static String removeRTXCodec(String originalSDP) {
		// RTX rtpmap lines at a 90000 clock are removed, and so is any fmtp line carrying an apt=
		// parameter.
		originalSDP = originalSDP.replaceAll("a=rtpmap:.*.rtx\\/90000\r\n", "");
		originalSDP = originalSDP.replaceAll("a=fmtp:.*\\sapt=.*\r\n", "");
		return originalSDP;
	}

    /**
     * Remove the rtcp-mux and BUNDLE group lines from the SDP.
     *
     * @param originalSDP
     * @return
     */
    public static String disableRTCPMUX(final String originalSDP) {
        String result = originalSDP;

        // These are literal matches on exact lines, not regexes. Any other BUNDLE group line
        // stays.
        result = result.replace("a=rtcp-mux\r\n", "");
        result = result.replace("a=group:BUNDLE audio\r\n", "");
        result = result.replace("a=group:BUNDLE audio video\r\n", "");

        return result;
    }

	/**
	 * Change direction in the SDP
	 *
	 * @param originalSDP
	 * @return
	 */
	public static String changeDirection(String originalSDP, String mLineType, String direction) {

		if (originalSDP == null || originalSDP.isEmpty()) {
			return originalSDP;
		}
		String result = originalSDP;
		// Splitting removes the "m=" markers and the join puts them back. The first piece is the
		// session part, and a piece matches when it starts with mLineType, e.g. "video".
		String[] mlines = result.split("m=");

		for (int i=0;i<mlines.length;i++) {
			String currentMline = mlines[i];
			if (currentMline.startsWith(mLineType)) {
				// This is our type - so parse through it and update the direction
				currentMline = currentMline.replace("sendrecv",direction);
				currentMline = currentMline.replace("recvonly",direction);
				currentMline = currentMline.replace("sendonly",direction);

			}
			mlines[i] = currentMline;
		}
		result = TextUtils.join("m=", mlines);

		return result;


	}


	/**
	 * Returns the natural orientation of the device: landscape if the current
	 * rotation and orientation show a landscape-natural device, otherwise portrait.
	 *
	 * @return
	 */
	public static int getDeviceDefaultOrientation() {
		// Globals.applicationContext must be set before this is called.
		WindowManager windowManager =  (WindowManager) Globals.applicationContext.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = Globals.applicationContext.getResources().getConfiguration();
		int rotation = windowManager.getDefaultDisplay().getRotation();

		// A landscape orientation at rotation 0 or 180, or a portrait one at 90 or 270, means the
		// device's natural orientation is landscape.
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				&& config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
				&& config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		}
		return Configuration.ORIENTATION_PORTRAIT;
	}

	public static MediaConstraints createMediaConstraints(boolean videoEnabled, boolean singleMLine){
		MediaConstraints mediaConstraints = new MediaConstraints();

		mediaConstraints.mandatory.add(
				new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));

		// Video is left out only when singleMLine is true and videoEnabled is false.
		if(!singleMLine || videoEnabled) {
			mediaConstraints.mandatory.add(
					new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
		}
		return mediaConstraints;
	}

    public static MediaConstraints createPeerConnectionConstraints() {
        MediaConstraints pcConstraints = new MediaConstraints();
        // The two flags always take opposite values, DTLS on meaning internal SCTP data channels
        // off.
        if(!Config.DTLS) {
            pcConstraints.optional.add(
                    new MediaConstraints.KeyValuePair("internalSctpDataChannels", "true"));
            pcConstraints.optional.add(
                    new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        }else{
            pcConstraints.optional.add(
                    new MediaConstraints.KeyValuePair("internalSctpDataChannels", "false"));
            pcConstraints.optional.add(
                    new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        }
        return pcConstraints;
    }

    /**
     * The message is logged before the exception is thrown.
     */
    public static void abortUnless(boolean condition, String msg, String tag) {
        if (!condition) {
			LogManager.log(Constants.LogLevel.ERROR,tag, msg);
            throw new RuntimeException(msg);
        }
    }

	/**
	 * This method attempts to change the incoming remote SDP to preserve unique payload type numbers
	 * between the incoming remote SDP and the origin local SDP.
	 * Returns the incoming remote SDP without any change if one of the params is invalid.
	 *
	 * @param originLocalSDP
	 *            the origin local SDP
	 * @param incomingRemoteSDP
	 *            the incoming remote SDP
	 * @return munged SDP
	 */
	public static String mungeSDP(String originLocalSDP, String incomingRemoteSDP) {
		if (originLocalSDP == null || originLocalSDP.isEmpty() || incomingRemoteSDP == null || incomingRemoteSDP.isEmpty()){
			return incomingRemoteSDP;
		}
		StringBuilder mangledSdpStream = new StringBuilder();
		// The lookahead keeps "m=" at the start of each piece, so concatenating the pieces
		// rebuilds the SDP exactly.
		String [] localMediaLines = originLocalSDP.split("(?=m=)");
		String [] remoteMediaLines = incomingRemoteSDP.split("(?=m=)");
		
		// Sections are paired by position. Extra remote sections, and pairs of different kinds,
		// are appended unchanged.
		int maxLen = Math.min(remoteMediaLines.length, localMediaLines.length);
		for (int i = 0; i < maxLen; i++) {
			if ((localMediaLines[i].startsWith("m=audio") && remoteMediaLines[i].startsWith("m=audio"))
					|| (localMediaLines[i].startsWith("m=video") && remoteMediaLines[i].startsWith("m=video"))){
				remoteMediaLines[i] = mungeSDPForMediaLine(localMediaLines[i].startsWith("m=audio"), localMediaLines[i], remoteMediaLines[i]);
			}
		}

		for (String mediaLine : remoteMediaLines) {
			mangledSdpStream.append(mediaLine);
		}
		return mangledSdpStream.toString();
	}

	private static String mungeSDPForMediaLine(boolean isAudio, String originLocalMediaLine, String incomingRemoteMediaLine) {
		if (originLocalMediaLine == null || originLocalMediaLine.isEmpty() || incomingRemoteMediaLine == null || incomingRemoteMediaLine.isEmpty()) {
			return incomingRemoteMediaLine;
		}

		Map<String, String > localMediaPayloads = new HashMap<>();
		Map<String, String > remoteMediaPayloads = new HashMap<>();
		
		String mediaLinePattern = isAudio ? "m=audio.*(?:\r|\n)" : "m=video.*(?:\r|\n)";
		// Marks numbers already moved to their local value so the second pass cannot match them
		// again. It is removed before returning.
		String tmpString = "TemporaryString";

		List<String> payloadPrefixes = new ArrayList<>();
		payloadPrefixes.add("a=rtpmap:");
		payloadPrefixes.add("a=fmtp:");
		payloadPrefixes.add("a=rtcp-fb:");
		
		String incomingMediaLine = incomingRemoteMediaLine;


		// group(2) is the codec text after the number, so each map goes from codec text to payload
		// number, e.g. " opus/48000/2" -> "111". For duplicate codec text, the last line wins.
		Pattern rtpmapPattern = Pattern.compile("a=rtpmap:(\\d+)(.+)(?:\r|\n)");
		Matcher localNumPayloadMatcher = rtpmapPattern.matcher(originLocalMediaLine);
		Matcher remoteNumPayloadMatcher = rtpmapPattern.matcher(incomingRemoteMediaLine);
		Matcher mLine = Pattern.compile(mediaLinePattern).matcher(incomingRemoteMediaLine);



		while (localNumPayloadMatcher.find()) {
			localMediaPayloads.put(localNumPayloadMatcher.group(2), localNumPayloadMatcher.group(1));
		}
		while (remoteNumPayloadMatcher.find()) {
			remoteMediaPayloads.put(remoteNumPayloadMatcher.group(2), remoteNumPayloadMatcher.group(1));
		}
		if (remoteMediaPayloads.size() == 0 || localMediaPayloads.size() == 0) {
			//in SDP rtpmap value is optional
			return incomingRemoteMediaLine;
		}
		if ( localMediaPayloads.equals(remoteMediaPayloads)){
			return incomingRemoteMediaLine;
		}
		if (mLine.find()){
			int freeNumPayload;
			String rtpmap_mline = mLine.group(0);
			//first of all find payload numbers of the incoming SDP line that differ from the local ones and temporarily replace them with the local numbers
			for (String definition : localMediaPayloads.keySet()){
				if (!localMediaPayloads.get(definition).equals(remoteMediaPayloads.get(definition))){
					for (String prefix : payloadPrefixes){
						// The "\s" stops 111 from also matching 1110. Example: remote 109 for
						// opus, local 111, so "a=rtpmap:109 " becomes "a=rtpmap:TemporaryString111
						// ".
						incomingMediaLine = incomingMediaLine.replaceAll(prefix + remoteMediaPayloads.get(definition)+"\\s", prefix + tmpString + localMediaPayloads.get(definition)+" ");
					}
					rtpmap_mline = replaceMlinePayload(rtpmap_mline, remoteMediaPayloads.get(definition), tmpString + localMediaPayloads.get(definition));
					incomingMediaLine = incomingMediaLine.replaceAll(mediaLinePattern, rtpmap_mline);
				}
			}

			//now check local payload number into media line if such number exists then replace it to free number 
			for (String definition : localMediaPayloads.keySet()){
				// A bare local number still in the remote m= line belongs to another remote codec,
				// which is moved to the first number above it that the m= line does not list.
				if (mlineHasPayload(rtpmap_mline, Pattern.quote(localMediaPayloads.get(definition)))){
					if (!localMediaPayloads.get(definition).equals(remoteMediaPayloads.get(definition))){
						// The empty loop body is intended: the loop only advances freeNumPayload,
						// e.g. from 112 while 112 is taken.
						for (freeNumPayload = Integer.parseInt(localMediaPayloads.get(definition)) +1 ;  mlineHasPayload(rtpmap_mline,
								"(?:" + tmpString + ")?" + freeNumPayload); freeNumPayload++){
						}
						for (String prefix : payloadPrefixes){
							incomingMediaLine = incomingMediaLine.replaceAll(prefix + localMediaPayloads.get(definition)+"\\s", prefix + String.valueOf(freeNumPayload) + " ");
						}
						rtpmap_mline = replaceMlinePayload(rtpmap_mline, localMediaPayloads.get(definition), String.valueOf(freeNumPayload));
						incomingMediaLine = incomingMediaLine.replaceAll(mediaLinePattern, rtpmap_mline);
					}
				}
			}
			incomingMediaLine = incomingMediaLine.replaceAll(tmpString, "");
		}else{
			return incomingRemoteMediaLine;
		}
		return incomingMediaLine;
	}

	private static String replaceMlinePayload(String mline, String oldNum, String newNum) {
		Matcher m = Pattern.compile("^(m=\\S+ \\S+ \\S+)(.*)$", Pattern.DOTALL).matcher(mline);
		if (oldNum == null || !m.find()) {
			return mline;
		}
		return m.group(1) + m.group(2).replaceAll(" " + Pattern.quote(oldNum) + "(?=\\s)", Matcher.quoteReplacement(" " + newNum));
	}

	private static boolean mlineHasPayload(String mline, String payloadRegex) {
		Matcher m = Pattern.compile("^m=\\S+ \\S+ \\S+(.*)$", Pattern.DOTALL).matcher(mline);
		return m.find() && Pattern.compile("\\s" + payloadRegex + "(?=\\s)").matcher(m.group(1)).find();
	}

	public static boolean isSdpHasRelayLine(String localSdp) {
		SDPLevel audioML = SDPParser.getAudioMediaLevel(localSdp);
		SDPLevel videoML = SDPParser.getVideoMediaLevel(localSdp);
		// When video is absent or not receiving, audio alone decides. Otherwise both sections need
		// a relay candidate.
		if (videoML == null || videoML.direction.equals("inactive") || videoML.direction.equals("sendonly")) {
			return (audioML != null && audioML.sdp.contains(" relay "));
		}
		return ((audioML != null && audioML.sdp.contains(" relay ")) && (videoML != null && videoML.sdp.contains(" relay ")));
	}
}
