/*
 * Adds accept, ignore, reject and ringing-feedback actions for a received call to the shared call
 * operations.
 */
package com.ixroto.mobile.api.services.call;

public interface IncomingCallInterface extends CallInterface {

	public void acceptCall(boolean sendVideo);

	public void ignoreCall();

	public void rejectCall();
	
	public void sendRingingFeedback();

	public String getCallerName();

	public void setId(String callId);

}
