/*
 * Parses raw push-notification text as JSON and publishes it under the spidr_push_notification
 * topic. The parse and publish run as a task on the event dispatcher, so the caller returns at
 * once.
 */
package com.ixroto.mobile.impl.services.event;

import com.ixroto.mobile.api.services.event.EventServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.core.NotificationEngine.Publisher;

import org.json.JSONObject;

public class EventService implements EventServiceInterface {

  private String TAG = "EventService";
  private EventServiceThreadDispatcher threadDispatcher = EventServiceThreadDispatcher.getInstance();

  private EventService() {
    LogManager.log(Constants.LogLevel.INFO, TAG, "Event Service initialized");
  }

  /**
   * Holder idiom: the instance is built, and its init message logged, only when getInstance first
   * touches this class.
   */
  private static class SingletonHolder {
    private final static EventService instance = new EventService();
  }

  public static EventServiceInterface getInstance() {
    return SingletonHolder.instance;
  }

  @Override
  public void receivePushNotification(final String message) {
    threadDispatcher.dispatchTask(new Runnable() {
      @Override
      public void run() {
        try {
          Publisher.publishMessage("spidr_push_notification", new NotificationData(new JSONObject(message)));
        } catch (Exception e) {
          LogManager.log(Constants.LogLevel.ERROR, TAG, "Notification data parse error " + e.getMessage());
        }
      }
    });
  }

}
