package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * Handles the IM message events and delegates the message to the appropriate
 * callbacks.
 * 
 * 
 */
public class IM_MessageReceiver extends MessageReceiver {

    private IMServiceThreadDispatcher threadDispatcher;

    private static final String TAG = "IM_MessageReceiver";

    /**
     * Creates the IMMessageReceiver to handle incoming IM messages.
     * 
     * @param channel
     *            The channel to which the IMMessageReceiver should subscribe.
     */
    public IM_MessageReceiver(final String channel) {
        super(channel);
        this.threadDispatcher = IMServiceThreadDispatcher.getInstance();
    }

    @Override
    public void handleNotification(final NotificationData data) {
        final IMService imService = getImService();
        final ImApplicationListener listener = imService.getApplicationListener();

        // Without a listener the whole notification is dropped, including IMResponse, so no
        // placeholder is recorded for a later send result.
        if (null == listener) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "IMService Listener was not set correctly!!");
            return;
        }

        // Only the "IM" and "IMResponse" event types are handled. Any other type is ignored.
        if (data.getData("eventType").equals("IM")) {
            final IncomingIM incomingIM = new IncomingIM(data);
            incomingIM.setImApplicationListener(listener);

            // Incoming messages go through the notification queue, while send results go through
            // the callback queue.
            threadDispatcher.dispatchNotification(new Runnable() {

                @Override
                public void run() {
                    listener.incomingIM(incomingIM);
                }
            });
        } else if (data.getData("eventType").equals("IMResponse")) {
            final String callId = (String) data.getSubData("imresponseNotificationParams", "callid");

            // The send result was processed first and stored the OutgoingIM under this id, so
            // success is reported here.
            if (imService.isIMinSentMessageList(callId)) {
                final OutgoingImInterface sentIM = (OutgoingImInterface) imService.getSentMsgList().get(callId);
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        listener.sendSucceeded(sentIM);
                    }
                });

                imService.removeMessageFromList(callId);
            } else {
                // The response arrived before the send result; mark the id as already answered
                imService.getSentMsgList().put(callId, null);
            }
        }
    }

    /**
     * Returns the {@link IMService} object instance of IMService
     * 
     * @return The {@link IMService} instance
     */
    public IMService getImService() {
        return IMService.getInstance();
    }
}
