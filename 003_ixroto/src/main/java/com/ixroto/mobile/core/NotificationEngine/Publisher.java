/*
 * Delivers one parsed notification to every receiver subscribed to its topic, reading the
 * subscription map through the service binder stored in NotificationEngine.
 */
package com.ixroto.mobile.core.NotificationEngine;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.ArrayList;
import java.util.HashMap;

public class Publisher {

    private static final String TAG = "Publisher";

    public static void publishMessage(final String topicName, final NotificationData notificationData) throws MobileException {
        
	        // Error code 11 marks the unbound service; NotificationEngine catches it, logs it and
	        // drops the message.
	        if(NotificationEngine.notificationServiceBinder == null)
	        	throw new MobileException(11, "Notification service does not exist. Did you forget to add '" +  NotificationAndroidService.class.getName() + "' to manifest file?");
	       
	        HashMap<String, ArrayList<NotificationEngineInterface>>receiversList = NotificationEngine.notificationServiceBinder.getReceiverList();
	    	// A topic nobody has ever subscribed to is only logged; a topic whose receivers have
	    	// all unsubscribed still has an empty list and is silently skipped.
	    	if(receiversList.containsKey(topicName)) {
	    		
	    		ArrayList<NotificationEngineInterface> list = new ArrayList<NotificationEngineInterface>(receiversList.get(topicName));
    		
	    		// Receivers are called in subscription order, from a snapshot of the list, so one
	    		// may be added or removed for this topic inside handleNotification.
	    		for (NotificationEngineInterface nei : list) {
	    			nei.handleNotification(notificationData);
	    		}
	    	}
	    	else {
	    		LogManager.log(Constants.LogLevel.ERROR, TAG, "TopicName : " +topicName+" :: Not Found!!");
	    	}    		
    }
}
