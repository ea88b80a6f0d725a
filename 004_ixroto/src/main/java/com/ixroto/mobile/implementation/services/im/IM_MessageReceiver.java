/*
 * Handles notifications on the IM topic. An "IM" event becomes an IncomingIM that is handed to the
 * application listener, and an "IMResponse" event completes delivery of an outgoing message. While
 * no listener is set, every notification is dropped.
 */
package com.ixroto.mobile.implementation.services.im;

import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.core.notificationmanager.MessageReceiver;
import com.ixroto.mobile.core.notificationmanager.NotificationData;

public class IM_MessageReceiver extends MessageReceiver {

	private static final String TAG = "IM_MessageReceiver";


	public IM_MessageReceiver(String topicName) {
		super(topicName);
	}

	@Override
	public void handleNotification(NotificationData data) {
		ImApplicationListener appListener;

		IMService imService = getImService();
		appListener = imService.getApplicationListener();

		if (appListener == null) {
			return;
		}

		if (data.getData("eventType").equals("IM")) {
			IncomingIM i = new IncomingIM(data);
			i.setImApplicationListener(appListener);
			appListener.incomingIM(i);
			return;
		}

		if (data.getData("eventType").equals("IMResponse")) {
			String messageId = (String) data.getSubData("imresponseNotificationParams", "callid");
			// If the REST reply has already stored the message under this id, success is reported
			// and the entry removed. Otherwise a null placeholder is stored, so the OutgoingIM
			// handler finds the id and reports success itself.
			if (imService.isIMinSentMessageList(messageId)) {
				appListener.sendSucceeded((OutgoingImInterface) imService.getSentMsgList().get(messageId));
				imService.removeMessageFromList(messageId);
			} else {
				imService.getSentMsgList().put(messageId, null);
			}
			return;
		}
	}

	public IMService getImService() {
		return IMService.getInstance();
	}
}
