package com.ixroto.mobile.core.WebRTC.sdp;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.WebRTCCall;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides between setting and resetting an SDP by comparing the o= line of the previous and new
 * SDP.
 */
public class SDPActions {
	public enum SDPAction {
		SDP_ACTION_NONE,
		SDP_ACTION_SET,
		SDP_ACTION_WA,
		SDP_ACTION_RESET
	}
	/**
	 * Decides which action should be taken for the remote and local SDP.
	 * @param call
	 *            WebRTCCall object.
	 * @param newSdp
	 *            The new SDP.
	 * @param prevSdp
	 *            The current SDP.
	 * @param sdpCandidate
	 *            The received new SDP candidate.
	 * @param sdpMedia
	 *            The received sdp media.
	 * @return The action to apply for the SDP.
	 */
	public static SDPAction getActionForSDP(WebRTCCall call, String newSdp,
			String prevSdp, String sdpCandidate, String sdpMedia) {
		// If it's the first time that media is initiated, we just have to set
		// the SDP values.
		if (prevSdp == null || newSdp == null || sdpMedia == null
				|| sdpCandidate == null)
			return SDPAction.SDP_ACTION_SET;

		// Getting new session version
		if (isValueChanged(Pattern.compile("o=.+?\\s(.+?)\\s"), prevSdp, newSdp))
			return SDPAction.SDP_ACTION_RESET;

		// The o= prefix matched in both directions, so this method only ever returns SET or RESET.
		return SDPAction.SDP_ACTION_SET;

	}

	/**
	 * Compares the whole match, not group 1: for "o=- 4611 2 IN IP4 ..." the compared text is "o=-
	 * 4611 ". Returns false if either side is null.
	 */
	private static boolean isValueChanged(Pattern p, String prev, String current) {
		if (prev == null || current == null)
			return false;

		Matcher matcher = p.matcher(prev);
		while (matcher.find()) {
			if (!current.contains(matcher.group())) {
				LogManager.log(Constants.LogLevel.INFO, "SDPActions", p.pattern()
						+ " is changed, prev->new");
				return true;
			}
		}
		// The reverse pass catches a match that exists only in the new SDP, such as when the
		// previous SDP has no o= line.
		matcher = p.matcher(current);
		while (matcher.find()) {
			if (!prev.contains(matcher.group())) {
				LogManager.log(Constants.LogLevel.INFO, "SDPActions", p.pattern()
						+ " is changed, new->prev");
				return true;
			}
		}
		return false;
	}
}
