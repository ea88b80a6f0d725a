package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.im.IncomingImInterface;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * An IncomingIM object contains properties specific to an incoming im
 * 
 * 
 */
public class IncomingIM extends IMEntity implements IncomingImInterface {

	/**
	 * Creates an IncomingIM object.
	 */
	public IncomingIM() {
		super();
	}

	/**
	 * This constructor is reserved for SDK usage.
	 * 
	 * @param messageData
	 *            containing the message fields required to create the IncomingIM
	 */
	public IncomingIM(NotificationData messageData) {
		// All fields come from the "imnotificationParams" object of the notification.
		final String fullName = (String) messageData.getSubData("imnotificationParams", "fullName");
		final String msgText = (String) messageData.getSubData("imnotificationParams", "msgText");
		final String charset = (String) messageData.getSubData("imnotificationParams", "charset");
		final String fromAddress = (String) messageData.getSubData("imnotificationParams", "primaryContact");
		final String clientType = (String) messageData.getSubData("imnotificationParams", "type");
		final String remoteParty = (String) messageData.getSubData("imnotificationParams", "remoteParty");
		setRemoteParty(remoteParty);
		setClientType(clientType);
		setFromAddress(fromAddress);
		setCharSet(charset);
		setMessage(msgText);
		setTerminatorDisplayName(fullName);
		// The receiving side is the local user, so a reply swaps this address with fromAddress.
		setToAddress(Config.userName);
	}


	/**
	 * Creates a reply message on the received IM.
	 * 
	 * @param message
	 *            IM body that needs to be replied back on receiving a IM.
	 */
	@Override
	public void reply(String message){
			// Built from this message, so it goes back to the sender with the same charset, client
			// type and listener. Sending is asynchronous.
			new OutgoingIM(this, message).send();
	}
}
