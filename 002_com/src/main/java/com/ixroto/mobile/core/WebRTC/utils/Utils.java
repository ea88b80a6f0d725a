package com.ixroto.mobile.core.WebRTC.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.OrientationMode;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.implementation.utilities.Globals;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.MediaConstraints;

public class Utils {

	/**
	 * Logs under errorTag before throwing, so the failure is recorded even if a caller catches the
	 * RuntimeException.
	 */
	public static void abortUnless(boolean condition, String msg, String errorTag){
			if(!condition) {
				LogManager.log(Constants.LogLevel.ERROR, errorTag, msg);
				throw new RuntimeException(msg);
			}
	}

	public static boolean sdpContainsVideoMline(String sdp){
		return sdp.contains("m=video");
	}

	/**
	 * Removes every a=ssrc line and turns every sendrecv, sendonly and recvonly in the whole SDP
	 * into inactive, audio sections included. Null or empty input is returned as is.
	 */
	public static String modifySDPToRemoveVideoTrack(String sdp){
		if ( sdp == null || sdp.length() <= 0 ){
			return sdp;
		}

		//For certain scenarios, remove the reference of video from SDP
		if (sdpContainsVideoMline(sdp)){
			Pattern pattern = Pattern.compile("a=ssrc.*\r\n");
			Matcher matcher = pattern.matcher(sdp);
			sdp = matcher.replaceAll("");

			sdp = sdp.replaceAll("sendrecv", "inactive");
			sdp = sdp.replaceAll("sendonly", "inactive");
			sdp = sdp.replaceAll("recvonly", "inactive");
		}

		return sdp;
	}

	public static String removeCryptoZeroLines(String sdp) {
		Pattern cryptoLine = Pattern.compile("a=crypto:0.*\r\n");
		return cryptoLine.matcher(sdp).replaceAll("");
	}

	public static String changeZeroIPValues(String sdp){
        Pattern zeroIpLine = Pattern.compile("c=IN IP4 0.0.0.0\r\n");
        Matcher zerCryptoMatcher = zeroIpLine.matcher(sdp);
        sdp = zerCryptoMatcher.replaceAll("c=IN IP4 127.0.0.1\r\n");
        return sdp;
	}

	/**
	 * Rewrites every IPv4 c= line, at session and media level, to 0.0.0.0.
	 */
	public static String changeIPValuesToZeroForHold(String sdp) {
        Pattern zeroIpLine = Pattern.compile("c=IN IP4 .*\r\n");
        sdp = zeroIpLine.matcher(sdp).replaceAll("c=IN IP4 0.0.0.0\r\n");
        return sdp;
	}

	/**
	 * This function adds attributes for setting audio codec configurations
	 */
	public static String modifyAudioCodecParameters(String sdp) {

		if (Config.audioCodecConfiguration == null)
			return sdp;

		// Captures the payload type before " opus" on each rtpmap line, e.g. "111" from
		// "a=rtpmap:111 opus/48000/2". Everything after "fmtp:111 " is then replaced by the
		// configured line. An opus codec without an fmtp line gets none added.
		Pattern opusPayloadPattern= Pattern.compile("(?<=rtpmap:).*?(?=\\sopus)",Pattern.CASE_INSENSITIVE);
		Matcher opusPayloadMatcher = opusPayloadPattern.matcher(sdp);
		while (opusPayloadMatcher.find()) {
			String payloadType = opusPayloadMatcher.group(0);
			String searchTest = "(?<=fmtp:" + payloadType + "\\s).*";
			String opusFmtpLine = Config.audioCodecConfiguration.getOpusFmtpLine();
			sdp = sdp.replaceAll(searchTest, opusFmtpLine);
		}

		// A ptime of -1 leaves ptime and maxptime lines untouched.
		if (Config.audioCodecConfiguration.getPtime() == -1)
			return sdp;

		String newSDP = sdp.replaceAll("a=maxptime:.*(\r\n|\n)", "");
		Pattern testPtime = Pattern.compile("m=audio[\\S\\s]*?((?=m=)|\\s$)");
		Matcher testPtimeMatcher = testPtime.matcher(newSDP);
		// each match is applied to the SDP without maxptime lines, so only the last audio section keeps its ptime
		String ptimeSDP = newSDP;
		while (testPtimeMatcher.find()){
			String originalTest = testPtimeMatcher.group(0);
			String updatedTest = originalTest + "a=ptime:" + String.valueOf(Config.audioCodecConfiguration.getPtime()) + "\r\na=maxptime:120\r\n";
			ptimeSDP = newSDP.replace(originalTest, updatedTest);
		}

		return ptimeSDP;
	}

	/**
	 * This function aligns the DTLS setup value of the video section with the audio section
	 */
	public static String modifySetupLineIfNeeded(String sdp) {
		if(!Config.DTLS)
			return sdp;

		// The lookahead split keeps each m= line at the start of its piece. Piece 0 is the session
		// level, which the loop skips for a=setup.
		String sdpSection[] = sdp.split("(?=m=video)|(?=m=audio)");
		String newSdp="";
		String audioMediaSetup=null;
		for(int i=0;i<sdpSection.length;i++){
			if(i>0){
				Pattern mediaLevelSetup = Pattern.compile("(?<=a=setup:)(.*)");
				Matcher mediaLevelSetupMatcher = mediaLevelSetup.matcher(sdpSection[i]);
				if(mediaLevelSetupMatcher.find()){
					// The audio setup value only applies to media sections that come after the
					// audio section. Video placed before audio is left unchanged.
					if(sdpSection[i].contains("m=audio"))
						audioMediaSetup=mediaLevelSetupMatcher.group(0);
					else if (audioMediaSetup!=null){
						if(!audioMediaSetup.equals(mediaLevelSetupMatcher.group(0))){
							sdpSection[i] = sdpSection[i].replaceAll("(?<=a=setup:)(.*)", audioMediaSetup);
						}
					}
				}
			}
			newSdp=newSdp+sdpSection[i];
		}
		return newSdp;
	}

	/**
	 * This function adds the 3gpp video orientation extmap line to video sections
	 */
	public static String add3gppVideoOrientationLineToSdp(String sdp) {

		if (!sdp.contains("m=video"))
			return sdp;

		String newSDP = "";
		String sdpSection[] = sdp.split("(?=m=video)|(?=m=audio)");

		for (int i = 0; i < sdpSection.length; i++) {
			if (!sdpSection[i].contains("urn:3gpp:video-orientation")
					&& sdpSection[i].contains("m=video")) {
				// Takes the highest extmap id in the video section and adds the orientation line
				// with the next id. With ids 1 and 3, "a=extmap:4 urn:3gpp:video-orientation" goes
				// right after the a=extmap:3 line. With no extmap lines, it is appended with id 1.
				Pattern extmapPattern = Pattern
						.compile("(?<=extmap:)\\d+");
				Matcher extmapMatcher = extmapPattern
						.matcher(sdpSection[i]);
				int extmapIndex = 0;
				while (extmapMatcher.find()) {
					int testStringInt = Integer.parseInt(extmapMatcher
							.group(0));
					extmapIndex = testStringInt > extmapIndex ? testStringInt
							: extmapIndex;
				}
				Pattern importantPattern = Pattern
						.compile("(a=extmap:" + String.valueOf(extmapIndex)
								+ ").*(\r\n|\n)");
				Matcher importantMatcher = importantPattern
						.matcher(sdpSection[i]);
				if (importantMatcher.find()) {
					String stringAfterReplace = importantMatcher.group(0);
					sdpSection[i] = sdpSection[i].replaceAll(stringAfterReplace,
							stringAfterReplace + "a=extmap:"
									+ String.valueOf(extmapIndex + 1)
									+ " urn:3gpp:video-orientation\r\n");
				} else {
					sdpSection[i] = sdpSection[i]
							+ "a=extmap:"
							+ String.valueOf(extmapIndex + 1)
							+ " urn:3gpp:video-orientation\r\n";
				}
			}
			newSDP = newSDP + sdpSection[i];	
		}
		return newSDP;
	}

	/**
	 * This function corrects media direction.
	 */
	public static String changeDirection(String sdp, String expression, String direction){
		if(sdp == null || sdp.isEmpty())
			return sdp;
		
		//break the SDP string into pieces based on the 'm='
		String[] sdpSplit = sdp.split("m=");
		for(int i=0 ; i < sdpSplit.length ; i++){
			String str = sdpSplit[i];
			if(str.startsWith(expression)){
				//assign to callee state direction
				str = str.replace("sendrecv", direction);
				str = str.replace("recvonly", direction);
				str = str.replace("sendonly", direction);
				sdpSplit[i] = str;
			}
		}
		
		//recombine them
		String newSDP = TextUtils.join("m=", sdpSplit);
		
		return newSDP;
	}

	/**
	 * This function creates WebRTC media constraints
	 */
	public static MediaConstraints createMediaConstraints(boolean audioMute, boolean internalVideo, boolean singleStreamSdp) {
    	// The video receive flag also follows audioMute. It is only added when internal video is
    	// used or the SDP is not single-stream.
    	MediaConstraints mediaConstraints = new MediaConstraints();
    	mediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", audioMute ? "false" : "true"));
    	if(internalVideo||!singleStreamSdp)
    		mediaConstraints.mandatory.add(
    				new MediaConstraints.KeyValuePair("OfferToReceiveVideo", audioMute ? "false" : "true"));
		return mediaConstraints;
	}

	/**
	 * This function creates WebRTC peer connection constraints
	 */
	public static MediaConstraints createPeerConnectionConstraints() {
    	MediaConstraints pcConstraints = new MediaConstraints();
    	// SCTP data channels and DTLS-SRTP key agreement are always set opposite to each other,
    	// following Config.DTLS.
    	if(!Config.DTLS){
    		pcConstraints.optional.add(
    				new MediaConstraints.KeyValuePair("internalSctpDataChannels","true"));
    		pcConstraints.optional.add(
    				new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement","false"));
    	}else{
    		pcConstraints.optional.add(
    				new MediaConstraints.KeyValuePair("internalSctpDataChannels","false"));
    		pcConstraints.optional.add(
    				new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement","true"));
    	}
		return pcConstraints;
	}

	/**
	 * Aligns the codec payload types of the offer with the answer for media sections
	 * that appear at the same position in both.
	 */
	public static String mungeSDP(String answerSDP, String offerSDP) {
		if(answerSDP == null || answerSDP.isEmpty() || offerSDP == null || offerSDP.isEmpty())
			return offerSDP;
		StringBuilder finalSDP = new StringBuilder();
		String[] answerSplit = answerSDP.split("(?=m=)");
		String[] offerSplit = offerSDP.split("(?=m=)");
		// Sections are paired by position, and piece 0 is the session level. Offer sections beyond
		// the answer's count are kept unchanged.
		for(int i = 0 ; i < Math.min(offerSplit.length,answerSplit.length);i++)
		{
			//checks the offer and answer has the same media component
			if ((answerSplit[i].startsWith("m=audio") && offerSplit[i].startsWith("m=audio") ) ||
			    (answerSplit[i].startsWith("m=video") && offerSplit[i].startsWith("m=video") ) )
			{
				offerSplit[i] = mungeSDPForMediaLine(answerSplit[i].startsWith("m=audio"), answerSplit[i], offerSplit[i]);
			}
		}
			
		for(String str : offerSplit){
			finalSDP.append(str);
		}
		return finalSDP.toString();
	}
	
	/**
     * This is a simple function which makes codec's payload type matches between answer and offer for the same codec.
     * <p>e.g. <li/>answer codec -> a=rtpmap:117 opus/48000/2
     * <li/>offer codec -> a=rtpmap:123 opus/48000/2
     * <li/>move offer codec from 123 to 117
     * <li/>after calling this function, offer codec -> a=rtpmap:117 opus/48000/2
     *
     * @param isAudio This boolean specify if the medialine is audio or video
     * @param answerSection The answer sdp section
     * @param offerSection The offer sdp section in which the codec payload type needs to change based on the matching answerSection
     * @return The modified version of the offerSection string
     */
	private static String mungeSDPForMediaLine( boolean isAudio, String answerSection, String offerSection){
		if(answerSection == null || answerSection.isEmpty() || offerSection == null || offerSection.isEmpty())
			return offerSection;
		
		String offerFinalSection = offerSection;
		// Both tables are keyed by the rtpmap text after the payload type, e.g. " opus/48000/2".
		// If two payload types share the same codec text, the last one wins.
		Map<String, String> answerCodecTable = new HashMap<String, String>();
		Map<String, String> offerCodecTable = new HashMap<String, String>();

        String mediaLineRegex = "";
        // Renamed payload types are given this prefix first. Renaming straight to the answer
        // number could merge with an offer codec that still holds that number. The prefixed form
        // no longer matches the "a=rtpmap:<digits>\s" and " <digits>" patterns used below.
        String temporaryString = "TemporaryString";

		if(isAudio) {
			mediaLineRegex = "m=audio.*(?:\r|\n)";
        }else{
			mediaLineRegex = "m=video.*(?:\r|\n)";
        }

       // this are the label which indicates the start of certain line in sdp.
       // For example, an opus codec has the following lines.
       // a=rtpmap:104 opus/48000/2
       // a=fmtp:104 useinbandfec=1
       // a=rtcp-fb:104 nack pli
       // a=rtcp-fb:104 goog-ccm
        List<String> codecKeyString = new ArrayList<String>();
        codecKeyString.add("a=rtpmap:");
        codecKeyString.add("a=fmtp:");
        codecKeyString.add("a=rtcp-fb:");


		//build a map [key->value] = [codec->payload type]
		Pattern pattern = Pattern.compile("a=rtpmap:(\\d+)(.+)(?:\r|\n)");
		Matcher answerMatcher = pattern.matcher(answerSection);
		Matcher offerMatcher = pattern.matcher(offerSection);
		Matcher mediaLineMatcher = Pattern.compile(mediaLineRegex).matcher(offerSection);
		String mediaLine = "";

		// fill the map with [key:value] -> [codec:payloadType]
		while(answerMatcher.find()){
			// group 2 is the codec
			answerCodecTable.put(answerMatcher.group(2), answerMatcher.group(1));
		}

		while(offerMatcher.find()){
			offerCodecTable.put(offerMatcher.group(2), offerMatcher.group(1));
		}

		// exit if one of the map is empty
		if(offerCodecTable.size() == 0 || answerCodecTable.size() == 0)
			return offerSection;

		// exit if the offer and answer have the exact same payload and codec
		if(answerCodecTable.equals(offerCodecTable))
			return offerSection;

		//looking for the m= line
		if(mediaLineMatcher.find()){
			mediaLine = mediaLineMatcher.group(0);

			// loop to iterate through codec names in the answer and offer table first
			for(String key: answerCodecTable.keySet()){
				// check if offer and answer codec has the same payload type
				if(!answerCodecTable.get(key).equals(offerCodecTable.get(key))){
					// the answer contains different codec payload type map compared to offer.
					// rename the offer's payload type in the codecKeyString
                    // This will move the offer's codec payload type of a specific codec to a temporary codec payload type
					for(String entry: codecKeyString) {
                        // Renames the rtpmap, fmtp and rtcp-fb lines of this codec together, so
                        // its attributes keep pointing at the same payload type.
                        offerFinalSection = offerFinalSection.replaceAll(entry + offerCodecTable.get(key) + "\\s", entry + temporaryString + answerCodecTable.get(key) + " ");
                    }

					// construct a new mLine such that
					// m=audio ... from m=audio ... 100 101 102 103 104 ...
					// m=audio ...TemporaryString111 from m=audio ...DifferentString 100 101 ...
					mediaLine = replaceMlinePayload(mediaLine, offerCodecTable.get(key), temporaryString + answerCodecTable.get(key));
					// Writes the updated m= line back after every rename, so the next iteration
					// builds on the current payload list.
					offerFinalSection = offerFinalSection.replaceAll(mediaLineRegex, mediaLine);
				}
			}

			// loop to iterate through codec names in the answer and offer table, again!
			for(String key: answerCodecTable.keySet()){
				// now, need to look through the modifiedTargetSection and make sure the new codec payload type do not match any existing codec payload type
				if(mlineHasPayload(mediaLine, Pattern.quote(answerCodecTable.get(key)))){
					// go though the non occupied space
					if(!answerCodecTable.get(key).equals(offerCodecTable.get(key))) {
						// go through all possible payload types to look for unused payload type for the specific codec (essentially add 1 to the original payload type)
						int newPayload = Integer.parseInt(answerCodecTable.get(key)) + 1;
						while(mlineHasPayload(mediaLine, "(?:" + temporaryString + ")?" + newPayload)){
								newPayload = newPayload + 1;
						}

						// change to the new codec payload type
						for(String entry: codecKeyString)
							offerFinalSection = offerFinalSection.replaceAll(entry + answerCodecTable.get(key) +"\\s",entry + String.valueOf(newPayload) + " ");

						mediaLine = replaceMlinePayload(mediaLine, answerCodecTable.get(key), String.valueOf(newPayload));
						offerFinalSection = offerFinalSection.replaceAll(mediaLineRegex, mediaLine);
					}
				}
			}

			// strip the temporary prefix so the answer payload types remain
			offerFinalSection = offerFinalSection.replaceAll(temporaryString,"");
		}

		return offerFinalSection;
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
	
	/**
	 * This function will detect if SDP has relay attribute (turn server)
	 */
	public static boolean isSdpHasRelayLine(String remoteSDP){
		
		boolean result = false;
		
		SDPLevel audioLevel = SDPParser.getAudioMediaLevel(remoteSDP);
		SDPLevel videoLevel = SDPParser.getVideoMediaLevel(remoteSDP);
		
		//if the m=video is inactive or sendonly, only the audio section needs a relay line
		if(videoLevel == null || videoLevel.direction.equals("inactive") || videoLevel.direction.equals("sendonly")){
			// " relay " matches ICE candidate lines of type relay. When video does not receive,
			// relay on audio alone is enough. Otherwise both sections need it.
			if(audioLevel != null && audioLevel.sdp.contains(" relay "))
				result = true;
		}else{
			if(audioLevel != null && audioLevel.sdp.contains(" relay ")){
				if(videoLevel != null && videoLevel.sdp.contains(" relay "))
					result = true;
			}
		}
		
		return result;
	}

	/**
	 * This function checks if the turn server address is valid
	 */
	public static boolean isTurnAddressValid(String turnAddress){
		
		// An address fails only when it is null, empty or rejected by URI.create as invalid
		// syntax.
		if(turnAddress != null && !turnAddress.equals("")){
			try{
				URI turnServer = URI.create(turnAddress);
				if(turnServer != null){
					return true;
				}else{
					return false;
				}
			}catch (IllegalArgumentException e){
				return false;
			}
		}else{
			return false;
		}
	}

	/**
	 * This function makes the video crypto key match the audio crypto key
	 */
	public static String checkCryptoKeys(String sdp){
		
		//only needed when there is video and DTLS is not used
		if(!sdpContainsVideoMline(sdp) || Config.DTLS)
			return sdp;
		
		// Requires an audio section whenever a video m= line exists. A null level here throws.
		String audioCryptoKey = SDPParser.getAudioMediaLevel(sdp).cryptoKey;
		String videoCryptoKey = SDPParser.getVideoMediaLevel(sdp).cryptoKey;
		
		//if audio and video crypto keys don't match, then replace the video key with the audio key
		if(!videoCryptoKey.equals(audioCryptoKey)){
			//escape all special characters
			videoCryptoKey = videoCryptoKey.replaceAll("(?=[]\\[+&|!(){}^\"~*?:\\\\-])", "\\\\");
			sdp = sdp.replaceAll(videoCryptoKey, audioCryptoKey);
		}
		
		return sdp;
	}
	
	/**
	 * function parse SDP and make sure if video SDP has a=ssrc line see if the msid-semantic line has a single value
	 * if it does then, it is supports both audio and video in single stream
	 */
	public static boolean sdpUsesSingleStreamMedia(String sdp){
		SDPLevel videoLevel = SDPParser.getVideoMediaLevel(sdp);
		boolean singleStream = false;
		
		//if there's no video SDP or if there's not ssrc line then ignore it
		if(videoLevel != null && videoLevel.ssrc != null){
			//check for msid-semantic line
			if(sdp.contains("a=msid-semantic:"))
			{
				//normalize the optional space after the colon
				sdp = sdp.replaceAll("a=msid-semantic: WMS", "a=msid-semantic:WMS");
				// Expects an id after "WMS ". Example: "a=msid-semantic: WMS s1" gives one id and
				// returns true, while "WMS s1 s2" returns false.
				String[] msidParts = sdp.split("a=msid-semantic:WMS ");
				if(msidParts.length > 1){
				String groupLine = msidParts[1];
				//keep only the first line and remove surrounding white spaces
				groupLine = groupLine.split("\r\n")[0];
				groupLine = groupLine.trim();
				String[] ssrcGroup = groupLine.split(" ");

				if(ssrcGroup.length == 1)
					singleStream = true;
				}
			}
		}
		
		return singleStream;
	}

	/**
	 * this function removes the SSRC lines of the video section if video is recvonly or inactive
	 */
	public static String removeSSRCOfInactiveMedia(String sdp){
		
		// Splitting on "m=" leaves the video piece starting with "video". The join adds the
		// prefixes back.
		String[] sdpSplit = sdp.split("m=");
		SDPLevel videoLevel = SDPParser.getVideoMediaLevel(sdp);
		boolean videoInactive = false;
		
		if(videoLevel != null && (videoLevel.direction.equals("recvonly") || videoLevel.direction.equals("inactive")))
			videoInactive = true;
		
		for (int i = 0; i < sdpSplit.length; i++) {
			String str = sdpSplit[i];
			if(str.startsWith("video") && videoInactive)
				str = str.replaceAll("a=ssrc.*\r\n", "");
			sdpSplit[i] = str;
		}
		
		String newSDP = TextUtils.join("m=", sdpSplit);
		return newSDP;
	}

	/**
	 * These are static and shared by every call and caller in the process.
	 */
	private static int screenOrientation = 0;
    private static int manualOrientation = 0;

	/**
	 * function to calculate the difference between the current camera orientation and the device orientation.
	 * @return boolean value of possible rotation
	 */
	static boolean shouldRotateCamera(int cameraOrientation,int deviceOrientation)
	{
		//This difference should be between 0 and 180 only. If this value is greater than 180 degrees,
		//convert it to 0 to 180 degrees value.
		int tempDifference = 0;
		int orientationDifference = 0;
		//reverse the deviceOrientation value...
		//example -> if deviceOrientation is 90, when rotated to right - the value would be 270.
		orientationDifference = (360 - deviceOrientation) % 360;
		//Calculate the difference between the orientationDifference to cameraOrientation
		tempDifference = Math.abs(orientationDifference - cameraOrientation);
		orientationDifference = Math.min(tempDifference, (Math.abs(orientationDifference - (cameraOrientation - 360))));
		//If this difference is greater than 180, take its complement to 360 to get the correct difference.
		orientationDifference = orientationDifference > 180 ? 360 - orientationDifference : orientationDifference;
		// Differences of 60 degrees or less count as no rotation, which absorbs small sensor
		// deviations.
		if(orientationDifference > 60){
			return true;
		}
		else {
			return false;
		}
	}

	public static void setManualCameraOrientation(int newOrientation){
		manualOrientation = newOrientation;
	}

	public static int setCameraOrientation(int cameraOrientation)
	{
		// When no rotation is needed, the previously stored orientation is returned unchanged.
		if(!shouldRotateCamera(cameraOrientation, screenOrientation))
			return screenOrientation;

		// Example: camera 92 becomes 91, 91/90 rounds to 1 (90 degrees), and the stored value is
		// (360 - 90) % 360 = 270.
		cameraOrientation = cameraOrientation - 1; //To counter the error difference
		//get the round value of cameraOrientation(divisible by 90 only)
		int roundDifference = (int) Math.round(cameraOrientation/90.0);
		int newOrientation = (roundDifference * 90);
		newOrientation = (360 - newOrientation) % 360;

		if(screenOrientation != newOrientation)
		{
			screenOrientation = newOrientation;
		}
		return screenOrientation;
	}

	private static int getDeviceOrientation(){
		int deviceInitialOrientation = 0;
		int orientationRotationDegree = 0;
		final int naturalOrientation = deviceInitialOrientation;
		//definedOrientationAngles[0] - natural orientation
		//definedOrientationAngles[1] - left landscape orientation
		//definedOrientationAngles[2] - reverse portrait orientation
		//definedOrientationAngles[3] - right landscape orientation
		final int[] definedOrientationAngles = { 0, 90, 180, 270 };
		WindowManager windowManager = (WindowManager) Globals.applicationContext
				.getSystemService(Context.WINDOW_SERVICE);
		// getRotation returns 0 to 3, indexed into the degree table. Any other value keeps 0. With
		// a natural orientation of 0, the result equals the table angle.
		int orientation = windowManager.getDefaultDisplay().getRotation();

		if (orientation >= 0 && orientation < definedOrientationAngles.length)
			deviceInitialOrientation = definedOrientationAngles[orientation];
		orientationRotationDegree = (360 + (deviceInitialOrientation - naturalOrientation)) % 360;

		return orientationRotationDegree;
	}

	public static int getOrientation(){
		// Manual mode returns the value from setManualCameraOrientation. Status-bar mode reads the
		// display rotation. All other modes use the value stored by setCameraOrientation.
		if(Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_NONE)
			return manualOrientation;
		else if(Config.orientationMode == OrientationMode.CAMERA_ORIENTATION_USES_STATUS_BAR)
			return getDeviceOrientation();
		else
			return screenOrientation;
	}
}
