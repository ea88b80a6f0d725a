package com.ixroto.mobile.api.services.call;

import java.util.Map;

/**
 * Every establish variant reports through establishCallSucceeded or establishCallFailed, which
 * receive this type. The additionalInfo overloads add key/value pairs to the request.
 */
public interface OutgoingCallInterface extends CallInterface {
	
	/**
	 * Establish the call to the destination address.
	 * @param isVideoCall
	 */
	public void establishCall(boolean isVideoCall);
	/**
	 * Establish the audio call to the destination address.
	 */
	public void establishAudioCall();
	
	/**
	 * Establish the call to the destination address.
	 * @param isVideoCall
	 * @param additionalInfo
	 */
	public void establishCall(boolean isVideoCall, Map<String,String> additionalInfo);
	
	/**
	 * Establish the audio call to the destination address.
	 * @param additionalInfo
	 */
	public void establishAudioCall(Map<String,String> additionalInfo);
}
