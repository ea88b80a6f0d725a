package com.ixroto.mobile.impl.services.call.receivers;

/**
 * ApplicationMessageReceiverFactory class
 */
public class ApplicationMessageReceiverFactory
{
    /**
     * This holds at most one receiver waiting to be returned by the next create.
     */
    private static ApplicationMessageReceiver applicationMessageReceiver;
    private static ApplicationMessageReceiver tmpApplicationMessageReceiver;


    // Returns a preset receiver once and clears it; otherwise creates a new one and keeps it for the next call
    public static ApplicationMessageReceiver createApplicationMessageReceiver(String topic)
    {
        if(applicationMessageReceiver == null)
        {
            applicationMessageReceiver = new ApplicationMessageReceiver(topic);
            return applicationMessageReceiver;
        }
        else
        {
            tmpApplicationMessageReceiver =  applicationMessageReceiver;
            applicationMessageReceiver = null;
            return tmpApplicationMessageReceiver;
        }
    }


    /**
     * The next create returns this receiver, whatever topic is passed, and then clears it. For
     * example, create A, then create returns A, then a third create builds a new receiver.
     */
    public static void setApplicationMessageReceiver(ApplicationMessageReceiver applicationMessageReceiver)
    {
        ApplicationMessageReceiverFactory.applicationMessageReceiver = applicationMessageReceiver;
    }

}
