package com.ixroto.mobile.core.notificationmanager;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

/**
 * Receiver bound to one topic. The subscribed flag stops repeated subscribe or unsubscribe calls
 * from adding or removing it twice. Registrations made through ServiceBinder bypass this flag.
 */
public abstract class MessageReceiver implements NotificationEngineInterface
{
	private static final String TAG = "MessageReceiver";
	
	private String topicName ;
	
	private boolean subscribed = false ;

	public MessageReceiver( String topicName )
	{
		this.topicName = topicName ;
	}
	
	/**
	 * To subscribe the message receiver to notification notifying  
	 * by using internal method of notification engine 
	*/
	public void subscribe()
	{
		if( !subscribed )
		{
			subscribed = true ;
			NotificationEngine.getInstance().addReceiverToMessageList( topicName, this );
		}
		else
		{
			LogManager.log( Constants.LogLevel.ERROR, TAG, "Already subscribed to topic :  " + topicName );
		}
	}
	
	/**
	 * To unsubscribe the message receiver from notification notifying  
	 * by using internal method of notification engine 
	*/	
	public void unsubscribe()
	{
		if( subscribed )
		{
			subscribed = false ;
			NotificationEngine.getInstance().removeReceiverFromMessageList( topicName, this );
		}
		else
		{
			LogManager.log( Constants.LogLevel.ERROR, TAG, "Not subscribed to topic :  " + topicName );
		}
	}
	

}
