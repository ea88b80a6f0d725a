/*
 * Received instant message built from the "imnotificationParams" fields of a notification. The
 * recipient is taken from the configured username, and reply sends an answer back to the sender.
 */
package com.ixroto.mobile.implementation.services.im;

import com.ixroto.mobile.impl.services.im.IMEntity;

import com.ixroto.mobile.api.configuration.Configuration;
import com.ixroto.mobile.api.services.im.IncomingImInterface;
import com.ixroto.mobile.core.notificationmanager.NotificationData;

/**
 * The Class IncomingIM.
 */
public class IncomingIM extends IMEntity implements IncomingImInterface {

	public IncomingIM() {
		super();
	}
	
	public IncomingIM(NotificationData data)
	{
		String fullName = (String) data.getSubData("imnotificationParams", "fullName");
		String msgText = (String) data.getSubData("imnotificationParams", "msgText");
		String charset = (String) data.getSubData("imnotificationParams", "charset");
		String primaryContact = (String) data.getSubData("imnotificationParams", "primaryContact");
		String type = (String) data.getSubData("imnotificationParams", "type");
		
		setRemoteParty((String) data.getSubData("imnotificationParams", "remoteParty"));
		setClientType(type);
		setFromAddress(primaryContact);
		setCharSet(charset);
		setMessage(msgText);
		setTerminatorDisplayName(fullName);
		// The local user is the recipient, so a reply built from this message uses this value as
		// its sender.
		setToAddress(Configuration.getInstance().getUsername());
	}

	@Override
	public void reply(String imMessage) {
		// The reply swaps sender and recipient, reuses charset, client type and listener, and is
		// sent at once.
		OutgoingIM replyIM =new OutgoingIM(this,imMessage);
		replyIM.send();
		return;
	}

}
