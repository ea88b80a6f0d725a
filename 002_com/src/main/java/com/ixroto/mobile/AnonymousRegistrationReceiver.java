/*
 * Reacts to anonymous registration requests that arrive as notification messages.
 * handleNotification reads the message's eventType and, for registerAnonym or unregisterAnonym,
 * asks the RegistrationService given at construction to register or unregister. Each outcome is
 * turned back into a notification shaped {"notificationMessage":{"eventType":...}}. That
 * notification is published through NotificationEngine on the topic TopicMapper assigns to its
 * event type. Every event type is logged, and any other type leads to no further action.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;

import org.json.JSONException;
import org.json.JSONObject;

final class AnonymousRegistrationReceiver extends MessageReceiver {

	private final String logTag="AnonymousRegMessageReceiver";
	
	public AnonymousRegistrationReceiver(RegistrationService service)
	{
		// Passes the topic name registration, which is the topic TopicMapper assigns to
		// registerAnonym and unregisterAnonym.
		super("registration",service);
	}
	@Override
	public final void handleNotification(NotificationData message) {
		
		// Both comparisons below call equals on the constant, so a null event type matches neither
		// branch.
		final String event = message.getDataString("eventType");
		
		//Register or Unregister anonym
		RegistrationService rService = (RegistrationService) service;
		LogManager.log(Constants.LogLevel.TRACE, logTag,"Anonymous Registration message event " + event);
		
		if("registerAnonym".equals(event))
		{
			// Registers for the CallMe service only, with 3600 as the expire time. If the service
			// is not UNREGISTERED, this listener's onFail receives error 4016 instead.
			rService.registerToServer(new Constants.SubscribeServices[]{Constants.SubscribeServices.CallMe}, 3600, new OnCompletionListener() {
				
				@Override
				public void onSuccess() {
					
					JSONObject notificationJsonVal = new JSONObject();
					JSONObject event = new JSONObject();

					try {
						event.put("eventType", "registerSuccess");
						
						notificationJsonVal.put("notificationMessage", event);
								
						// TopicMapper maps registerSuccess to spidr_call, so the result goes out
						// on the call topic rather than back on registration.
						final String topicName =  TopicMapper.getInstance().getTopicNameForEventType(event.getString("eventType"));

						NotificationEngine.getInstance().publishMessage(topicName, new NotificationData(notificationJsonVal));
						
					} catch (JSONException e) {
						// A JSON failure is only printed, so no notification is published and
						// nothing else is signalled.
						e.printStackTrace();
					}
					
					
				}
				
				@Override
				public void onFail(MobileError error) {
					JSONObject notificationJsonVal = new JSONObject();
					JSONObject event = new JSONObject();

					try {
						// The message has the same shape as the success path, but with
						// registerFailure. The MobileError itself is not carried in the published
						// message.
						event.put("eventType", "registerFailure");
						
						notificationJsonVal.put("notificationMessage", event);
								
						final String topicName =  TopicMapper.getInstance().getTopicNameForEventType(event.getString("eventType"));

						NotificationEngine.getInstance().publishMessage(topicName, new NotificationData(notificationJsonVal));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
			
		}else if("unregisterAnonym".equals(event))
		{
			// Unregistering goes ahead in any state, since unregisterFromServer does not check the
			// current state first.
			rService.unregisterFromServer(new OnCompletionListener() {
				
				@Override
				public void onSuccess() {
					
					JSONObject notificationJsonVal = new JSONObject();
					JSONObject event = new JSONObject();

					try {
						event.put("eventType", "unregisterSuccess");
						
						notificationJsonVal.put("notificationMessage", event);
								
						final String topicName =  TopicMapper.getInstance().getTopicNameForEventType(event.getString("eventType"));

						NotificationEngine.getInstance().publishMessage(topicName, new NotificationData(notificationJsonVal));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
				
				@Override
				public void onFail(MobileError error) {
					JSONObject notificationJsonVal = new JSONObject();
					JSONObject event = new JSONObject();

					try {
						event.put("eventType", "unregisterFailure");
						
						notificationJsonVal.put("notificationMessage", event);
								
						final String topicName =  TopicMapper.getInstance().getTopicNameForEventType(event.getString("eventType"));

						NotificationEngine.getInstance().publishMessage(topicName, new NotificationData(notificationJsonVal));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		
	}	
}
