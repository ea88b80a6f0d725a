package com.ixroto.mobile.core.WebRTC.sdp;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits an SDP into session, audio and video parts. Only the first "m=", "m=audio " and "m=video
 * " are located.
 */
public class SDPParser {

	private static String audioSplitter = "m=audio ";
	private static String videoSplitter = "m=video ";
	private static String sessionLevelSplitter = "m=";
	private static String ip4Splitter = "IP4";

	/**
	 * This method provides access to sdp parser module.This method parses the
	 * given SDP and provides a SDPLevel object for each section of it.
	 * 
	 * @param sdp
	 *            Provides the SDP for parsing
	 * @return list of three SDPLevel one for each session,audio, video.
	 * 
	 */
	public static List<SDPLevel> getAllMediaLevels(String sdp) {
		// The order is audio, video, session. The audio and video entries are null when the SDP
		// has no such section.
		List<SDPLevel> sdpLevelsList = new ArrayList<SDPLevel>();
		sdpLevelsList.add(SDPParser.parseSDPForAudioMediaLevel(sdp));
		sdpLevelsList.add(SDPParser.parseSDPForVideoMediaLevel(sdp));
		sdpLevelsList.add(SDPParser.parseSDPForSessionLevel(sdp));
		return sdpLevelsList;
	}

	/**
	 * This method provides access to sdp parser module.This method parses the
	 * given SDP and provides a SDPLevel object for corresponding audio media
	 * section of SDP.
	 * 
	 * @param sdp
	 *            Provides the SDP for parsing
	 * @return SDPLevel corresponding to audio media section of SDP.
	 * 
	 */
	public static SDPLevel getAudioMediaLevel(String sdp) {
		return SDPParser.parseSDPForAudioMediaLevel(sdp);
	}

	/**
	 * This method provides access to sdp parser module.This method parses the
	 * given SDP and provides a SDPLevel object for corresponding video media
	 * section of SDP.
	 * 
	 * @param sdp
	 *            Provides the SDP for parsing
	 * @return SDPLevel corresponding to video media section of SDP.
	 * 
	 */
	public static SDPLevel getVideoMediaLevel(String sdp) {
		return SDPParser.parseSDPForVideoMediaLevel(sdp);
	}

	/**
	 * This method provides access to sdp parser module.This method parses the
	 * given SDP and provides a SDPLevel object for corresponding session
	 * section of SDP.
	 * 
	 * @param sdp
	 *            Provides the SDP for parsing
	 * @return SDPLevel corresponding to session media section of SDP.
	 * 
	 */
	public static SDPLevel getSessionLevel(String sdp) {
		return SDPParser.parseSDPForSessionLevel(sdp);
	}

	/**
	 * Counts the "m=" lines of the given SDP.
	 * 
	 * @param sdp
	 *            Provides the SDP for parsing
	 * @return number of "m=" occurrences in the SDP, 0 for a null SDP.
	 * 
	 */
	public static int getNumberOfMLines(String sdp) {
		if (sdp == null)
			return 0;// invalid sdp

		// Each removed m= shortens the text by 2: "v=0\nm=audio 1\nm=video 2" loses 4 characters,
		// giving 2. An m= inside any line counts too.
		String origin = sdp.replace("m=", "");

		return (sdp.length() - origin.length()) / 2;
	}

	private static SDPLevel parseSDPForSessionLevel(String sdp) {
		SDPLevel sdpLevelObj = new SDPLevel();
		sdpLevelObj.levelType = SDPLevel.SDPLevels.SESSION;
		String[] elementsAry = parseSDPStr(sdp, SDPLevel.SDPLevels.SESSION);
		if (elementsAry == null || elementsAry.length == 0)
			return null;
		for (String element : elementsAry) {
			element = element.replace("\r", "");

			if (element.startsWith("o=")) {
				// ip is the text after the last IP4 and is not trimmed here, so "o=- 1 2 IN IP4
				// <addr>" yields " <addr>".
				String[] oAry = element.split(SDPParser.ip4Splitter);
				if (oAry.length > 0)
					sdpLevelObj.ip = oAry[oAry.length - 1];// returns ip
				continue;
			}

			// direction related attributes
			if (element.endsWith("sendonly") || element.endsWith("recvonly")
					|| element.endsWith("sendrecv")
					|| element.endsWith("inactive")) {
				// Keeps the text after the last '=', e.g. "a=sendrecv" gives "sendrecv".
				String[] dAry = element.split("=");
				if (dAry.length > 0)
					sdpLevelObj.direction = dAry[dAry.length - 1];
				continue;
			}

			// ToDo:handle sdp codec

			if (element.startsWith("a=rtpmap:")) {
				if (sdpLevelObj.supportedCodecs == null)
					sdpLevelObj.supportedCodecs = new ArrayList<String>();
				// "a=rtpmap:0 PCMU/8000" is stored as "rtpmap:0 PCMU/8000".
				String[] codecAry = element.split("=");
				if (codecAry.length > 0)
					sdpLevelObj.supportedCodecs
							.add(codecAry[codecAry.length - 1]);
				continue;
			}
		}
		sdpLevelObj.sdp = "";
		for (String s : elementsAry) {
			sdpLevelObj.sdp += (s + "\\n");
		}

		return sdpLevelObj;
	}

	private static SDPLevel parseSDPForAudioMediaLevel(String sdp) {
		SDPLevel sdpLevelObj = new SDPLevel();
		sdpLevelObj.levelType = SDPLevel.SDPLevels.AUDIO;// crypto key remains
												// null,remote may not support
		// crypto
		String[] elementsAry = parseSDPStr(sdp, SDPLevel.SDPLevels.AUDIO);
		if (elementsAry == null || elementsAry.length == 0)
			return null;
		for (String element : elementsAry) {
			// Lines are trimmed and stripped of CR and LF before matching, so the suffix checks
			// see the bare value.
			element = element.trim().replace("\r", "").replace("\n", "");
			// "m=audio 60004 RTP/AVP 0 8" gives port "60004".
			if (element.startsWith(SDPParser.audioSplitter)) {
				String[] mAry = element.split(" ");
				if (mAry.length > 1)
					sdpLevelObj.port = mAry[1];// get audio port
				// ToDo:get audio media ids
				continue;
			}

			// ip address
			if (element.startsWith("c=")) {
				String[] mAry = element.split(SDPParser.ip4Splitter);
				if (mAry.length > 0)
					sdpLevelObj.ip = mAry[mAry.length - 1].trim();// get ip
																	// address
				continue;
			}

			// direction
			if (element.endsWith("sendonly") || element.endsWith("recvonly")
					|| element.endsWith("sendrecv")
					|| element.endsWith("inactive")) {
				String[] dAry = element.split("=");
				if (dAry.length > 0)
					sdpLevelObj.direction = (dAry[dAry.length - 1]).trim();
				continue;
			}
			// handle audio codec
			if (element.startsWith("a=rtpmap:")) {
				if (sdpLevelObj.supportedCodecs == null)
					sdpLevelObj.supportedCodecs = new ArrayList<String>();
				String[] codecAry = element.split("=");
				if (codecAry.length > 0)
					sdpLevelObj.supportedCodecs
							.add(codecAry[codecAry.length - 1]);
				continue;
			}
			/**
			 * get audio ssrc. a=ssrc:42121616 cname:ealDVCNiLo6xwkQN
			 * a=ssrc:3573660055 msid:kvJ3bXg6JNZUJPYFEFeTIQwwPJtWsOFJyVJr
			 * kvJ3bXg6JNZUJPYFEFeTIQwwPJtWsOFJyVJrv2176 a=ssrc:3573660055
			 * mslabel:kvJ3bXg6JNZUJPYFEFeTIQwwPJtWsOFJyVJr a=ssrc:3573660055
			 * label:kvJ3bXg6JNZUJPYFEFeTIQwwPJtWsOFJyVJrv2176
			 */

			if (element.startsWith("a=ssrc:") && sdpLevelObj.ssrc.equals("")) {
				// Only the first a=ssrc line is used: "a=ssrc:42121616 cname:x" gives "42121616".
				sdpLevelObj.ssrc = element.split(" ")[0].split(":")[1];
				continue;
			}

			// crypto key
			if (element.startsWith("a=crypto:1 ")) {
				// Only crypto tag 1 is read. The key is the text after "inline:", and a tag-1 line
				// without it throws.
				sdpLevelObj.cryptoKey = element.split("inline:")[1]
						.replaceAll("\r", "");
				continue;
			}
		}
		// reconstruct sdp level after parsing it
		sdpLevelObj.sdp = "";
		for (String s : elementsAry) {
			sdpLevelObj.sdp += (s + "\\n");
		}
		return sdpLevelObj;
	}

	private static SDPLevel parseSDPForVideoMediaLevel(String sdp) {
		SDPLevel sdpLevelObj = new SDPLevel();
		sdpLevelObj.levelType = SDPLevel.SDPLevels.VIDEO;// crypto key remains
												// null,remote may not support
		// crypto
		String[] elementsAry = parseSDPStr(sdp, SDPLevel.SDPLevels.VIDEO);
		if (elementsAry == null || elementsAry.length == 0)
			return null;
		for (String element : elementsAry) {
			element = element.trim().replace("\r", "").replace("\n", "");
			if (element.startsWith(SDPParser.videoSplitter + "")) {
				String[] mAry = element.split(" ");
				if (mAry.length > 1)
					sdpLevelObj.port = mAry[1];// get video port
				// ToDo:get video media ids
				continue;
			}

			// ip address
			if (element.startsWith("c=")) {
				String[] mAry = element.split(SDPParser.ip4Splitter);
				if (mAry.length > 0)
					sdpLevelObj.ip = (mAry[mAry.length - 1]).trim();// get ip
																	// address
				continue;
			}
			// direction
			if (element.endsWith("sendonly") || element.endsWith("recvonly")
					|| element.endsWith("sendrecv")
					|| element.endsWith("inactive")) {
				String[] dAry = element.split("=");
				if (dAry.length > 0)
					sdpLevelObj.direction = (dAry[dAry.length - 1]).trim();
				continue;
			}
			// handle video codec
			if (element.startsWith("a=rtpmap:")) {
				if (sdpLevelObj.supportedCodecs == null)
					sdpLevelObj.supportedCodecs = new ArrayList<String>();
				String[] codecAry = element.split("=");
				if (codecAry.length > 0)
					sdpLevelObj.supportedCodecs
							.add(codecAry[codecAry.length - 1]);
				continue;
			}
			/**
			 * get video ssrc. a=ssrc:42121616 cname:ealDVCNiLo6xwkQN
			 * a=ssrc:3573660055 msid:kvJ3bXg6JNZUJPYFEFeTIQwwPJtWsOFJyVJr
			 * kvJ3bXg6JNZUJPYFEFeTIQwwPJtWsOFJyVJrv2176 a=ssrc:3573660055
			 * mslabel:kvJ3bXg6JNZUJPYFEFeTIQwwPJtWsOFJyVJr a=ssrc:3573660055
			 * label:kvJ3bXg6JNZUJPYFEFeTIQwwPJtWsOFJyVJrv2176
			 */
			if (element.startsWith("a=ssrc:")
					&& sdpLevelObj.ssrc.equals(""))// remains
			// invalid,as
			// there are
			// many ssrc's
			// in ssrc
			// local
			{
				sdpLevelObj.ssrc = ((element.split(" ")[0]).split(":"))[1];
				continue;
			}
			// crypto key
			if (element.startsWith("a=crypto:1 ")) {
				sdpLevelObj.cryptoKey = element.split("inline:")[1]
						.replaceAll("\r", "");
				continue;
			}
		}
		sdpLevelObj.sdp = "";
		for (String s : elementsAry) {
			sdpLevelObj.sdp += (s + "\\n");
		}
		return sdpLevelObj;
	}

	/**
	 * Returns the lines of one level, each keeping a trailing \r if the SDP used CRLF. Returns
	 * null for a null or empty SDP, a missing media section or any other level.
	 */
	protected static String[] parseSDPStr(String sdp, SDPLevel.SDPLevels sdpLevel) {
		// check for emptiness
		String[] emptyElementsAry = null;
		if (sdp == null || sdp.isEmpty())
			return emptyElementsAry;

		if (sdpLevel == SDPLevel.SDPLevels.SESSION) {
			// session use
			int startIndex = sdp.indexOf(SDPParser.sessionLevelSplitter);
			// Session lines are everything before the first m=, or the whole SDP when there is
			// none.
			if (startIndex >= 0)
				return sdp.substring(0, startIndex).split("\\n");
			else
				return sdp.split("\\n");
		}

		else if (sdpLevel == SDPLevel.SDPLevels.AUDIO) {
			// audio use
			int startIndex = sdp.indexOf(SDPParser.audioSplitter + "");
			if (startIndex >= 0) {
				String elements;
				int videoIndex = sdp.indexOf(SDPParser.videoSplitter);
				// The audio section ends at the first "m=video " after it. If video comes first or
				// is absent, it runs to the end of the SDP.
				if (videoIndex > startIndex) {
					elements = sdp.substring(startIndex);
					return elements.substring(
							0,
							elements.indexOf(SDPParser.videoSplitter + ""))
							.split("\\n");
				} else
					return sdp.substring(startIndex).split("\\n");// take the
																	// rest of
																	// sdp
			} else
				return null;
		}

		else if (sdpLevel == SDPLevel.SDPLevels.VIDEO) {
			// video use
			int startIndex = sdp.indexOf(SDPParser.videoSplitter + "");
			if (startIndex >= 0) {
				String elements;
				int audioIndex = sdp.indexOf(SDPParser.audioSplitter);
				// The same as the audio case with audio and video swapped.
				if (audioIndex > startIndex) {
					elements = sdp.substring(startIndex);
					return elements.substring(
							0,
							elements.indexOf(SDPParser.audioSplitter + ""))
							.split("\\n");
				} else
					return sdp.substring(startIndex).split("\\n");// take the
																	// rest of
																	// sdp
			} else
				return null;

		} else
			// undefined level
			return null;
	}

}
