/*
 * Handles notifications for the topic given at construction and routes them by eventType. An IM
 * event becomes an IncomingIM that is passed to the application listener. An IMResponse event is
 * matched by call id against IMService's sent-message map to report delivery. Listener calls go
 * through the shared IM dispatcher.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;

public class IM_MessageReceiver extends MessageReceiver {

  private IMServiceThreadDispatcher threadDispatcher = IMServiceThreadDispatcher.getInstance();

  private static final String TAG = "IM_MessageReceiver";

  /**
   * constructor for the IMMessageReceiver
   *
   * @param topicName String topic name
   */
  public IM_MessageReceiver(String topicName) {
    super(topicName);
  }

  @Override
  public void handleNotification(NotificationData data) {
    final IMService imService = getImService();
    final ImApplicationListener applicationListener = imService.getApplicationListener();

    // With no listener the notification is discarded, IMResponse included, so no map entry is
    // made.
    if (null == applicationListener) {
      // No application listener set
      return;
    }

    if (data.getData("eventType").equals("IM")) {

      final IncomingIM incomingIM = new IncomingIM(data);
      incomingIM.setImApplicationListener(applicationListener);

      threadDispatcher.dispatchNotification(new Runnable() {
        @Override
        public void run() {
          applicationListener.incomingIM(incomingIM);
        }
      });

    } else if (data.getData("eventType").equals("IMResponse")) {
      final String callId = (String) data.getSubData(
              "imresponseNotificationParams", "callid");
      // The REST reply came first and stored the OutgoingIM under this id, so success is reported
      // and the entry is dropped.
      if (imService.isIMinSentMessageList(callId)) {
        final OutgoingIM sentIM = imService.getSentMsgList().get(callId);
        // sentIM is read before the removal, so the callback still holds it.
        threadDispatcher.dispatchCallback(new Runnable() {
          @Override
          public void run() {
            applicationListener.sendSucceeded(sentIM);
          }
        });
        imService.removeMessageFromList(callId);
      } else {
        // handling of IM Response when the IM Response
        // is received before the REST response from the server
        imService.getSentMsgList().put(callId, null);
      }
    }
  }

  public IMService getImService() {
    return IMService.getInstance();
  }
}
