package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.ArrayList;

/**
 * 
 * The MessageReceiver class is an abstract class which is used to define the
 * basic behavior of the subscriber side of topic based messaging between
 * modules.
 * 
 * 
 * @see com.ixroto.mobile.NotificationHandler
 * 
 */
public abstract class MessageReceiver
implements NotificationHandler {

	/**
	 * Guards against adding this receiver to the engine twice. The engine keeps duplicates, so
	 * each notification would then be delivered twice.
	 */
	private boolean subscribed = false;
	/**
	 * The Constant TAG.
	 */
	private static final String TAG = "MessageReceiver";

	/** The name of the topic. */
	private String topicName;

	/**
	 * This is a list of topics. It will be used if this class wants to subscribe for multiple topics. In this case you
	 * need to use the constructor which receives an ArrayList rather than a string.
	 */
	private ArrayList<String> topics = new ArrayList<String>();

	/** The service. */
	protected Object service;

	/**
	 * Instantiates a new message receiver.
	 * 
	 * @param topic
	 *            the name of the topic
	 */
	public MessageReceiver(String topic) {
		topicName = topic;
	}

	/**
	 * Instantiates a new message receiver.
	 * This is a constructor that accepts multiple topics
	 * 
	 * @param topics
	 *            the topics
	 */
	public MessageReceiver(ArrayList<String> topics) {
		// The list is kept by reference, not copied. Later changes by the caller alter which
		// topics subscribe and unsubscribe use. topicName stays null with this constructor.
		this.topics = topics;
	}	

	/**
	 * Instantiates a new message receiver.
	 * 
	 * @param topic
	 *            the topic
	 * @param service
	 *            the service
	 */
	public MessageReceiver(String topic, Object service) {
		topicName = topic;
		this.service = service;
	}

	/**
	 * Subscribe the receiver to the topic messages.
	 */
	public void subscribe() {
		if (!subscribed)
		{
			subscribed = true;

			//if this class has been created with one topic
			if (topicName != null && !topics.contains(topicName)) {
				topics.add(topicName);
			}

			//add self as a receiver for all topics that this instance has
			NotificationEngine m = NotificationEngine.getInstance();
			for (int i = 0; i < topics.size(); ++i) {
				m.addReceiverToMessageList(topics.get(i), this);
			}
		}
		else
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Already subscribed to topic :  " + topicName);
		}
	}

	/**
	 * UnSubscribe the receiver to the topic messages.
	 */
	public void unsubscribe() {
		if (subscribed)
		{
			subscribed = false;
			// Removes this receiver from every topic in the list, including a single topic that
			// subscribe appended.
			for (int i = 0; i < topics.size(); ++i) {
				NotificationEngine.getInstance().removeReceiverFromMessageList(topics.get(i), this);
			}
		}
		else
		{
			LogManager.log(Constants.LogLevel.ERROR, TAG, "Not subscribed to topic :  " + topicName);
		}
	}
}
