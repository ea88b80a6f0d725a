package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.HashMap;

/**
 * IM Service is a layer of abstraction to send and receive instant messages to
 * and from other users.
 * 
 * 
 */
public class IMService implements ImServiceInterface {

    /**
     * Keyed by the server message id. A null value marks an id whose IMResponse notification
     * arrived before the send result was processed.
     */
    private HashMap<String, OutgoingIM> sentMsgList;
    private ImApplicationListener applicationListener;
    public static IMService instance;
    private IM_MessageReceiver im_MessageReceiver;

    private static final String TAG = "IMService";

    /**
     * Initializes the IM Service object.
     */
    private IMService() {

        sentMsgList = new HashMap<String, OutgoingIM>();
        // Subscribing here means IM and IMResponse notifications are handled as soon as the
        // singleton is first requested.
        im_MessageReceiver = createMessageSubscriber();
        im_MessageReceiver.subscribe();
    }

    /**
     * Returns an instance of the IMService
     * 
     * @return A instance of IMService.
     */
    public static IMService getInstance() {
        if (null != instance) {
            return instance;
        }
        // The first call builds the service and subscribes its receiver. Later calls return the
        // same object.
        instance = new IMService();
        LogManager.log(Constants.LogLevel.INFO, TAG, "IM Service initialized");
        return instance;
    }

    /**
     * Attaches an event listener to the IMService. All incoming message events
     * for this service are dispatched to this listener.
     * 
     * @param listener
     *            The event listener for callbacks.
     */
    @Override
    public void setIMApplication(ImApplicationListener listener) {
        // Each OutgoingIM copies the listener when it is created, so a later change affects only
        // messages created afterwards. Incoming notifications read it again each time.
        applicationListener = listener;
    }

    /**
     * Returns an initialized OutgoingIM object
     * 
     * @param message
     *            The IM message body.
     * @param toAddress
     *            The user address to which the IM should be sent.
     * @return initialized OutgoingIM object
     * @throws MobileException
     *             if an invalid parameter(s) is provided.
     */
    @Override
    public OutgoingIM createOutGoingIM(String message, String toAddress) throws MobileException {
        // Null and empty strings are both rejected with error 4006.
        if (null == message || 0 == message.length() || null == toAddress || 0 == toAddress.length()) {
            throw new MobileException(4006, "Invalid parameters for outgoingIM");
        }

        OutgoingIM oim = new OutgoingIM(toAddress, message);
        // Every message made here gets charset "UTF-8" and client type "A2".
        oim.setCharSet("UTF-8");
        oim.setClientType("A2");
        oim.setImApplicationListener(applicationListener);
        return oim;
    }

    /**
     * Returns an initialized OutgoingIM object
     * 
     * @param message
     *            The IM message body.
     * @param toAddress
     *            The user address to which the IM should be sent.
     * @param charSet
     *            The character set to encode or decode the IM message body.
     *            Only "UTF-8" is accepted.
     * @param clientType
     *            The client type property is an alphanumeric string representing
     *            the capabilities of the user agent (mobile devise) sending the
     *            IM. It is not applied to the created IM.
     * @return initialized OutgoingIM object
     * @throws MobileException
     *             if an invalid parameter(s) is provided or arguments are of
     *             currently unimplemented types.
     */
    @Override
    public OutgoingIM createOutGoingIM(String message, String toAddress, String charSet, String clientType)
                                                                                                            throws MobileException {
        // Message and address are validated first, so their errors take precedence. A null charSet
        // or clientType then throws NullPointerException.
        OutgoingIM oim = createOutGoingIM(message, toAddress);

        if (!charSet.equals("UTF-8") || !clientType.equals("A2")) {
            throw new MobileException(4006, "Invalid parameters for outgoingIM");
        }

        return oim;
    }

    /**
     * Adds the given OutgoingIM object the list of sent IM's
     * 
     * @param im
     *            to be added to the sent IM list
     */
    public void addIMtoList(OutgoingIM im) {
        sentMsgList.put(im.getId(), im);
    }

    /**
     * Gets the list of IM's sent.
     * 
     * @return The sentMsgList containing the key of Message ID of the IM sent
     *         and its corresponding value of OutgoingIM object.
     */
    public HashMap<String, OutgoingIM> getSentMsgList() {
        // Returns the live map. IM_MessageReceiver writes placeholder entries into it directly.
        return sentMsgList;
    }

    /**
     * Checks for the existence of a key in the list.
     * 
     * @param key
     *            Message ID of the IM.
     * @return true if the key exist in the list. false if the key does not
     *         exist in the list.
     */
    public boolean isIMinSentMessageList(String key) {
        // Also true for a placeholder key whose value is null.
        if (sentMsgList.containsKey(key)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the {@link ImApplicationListener} instance
     * 
     * @return ImApplicationListener Instance
     */
    protected ImApplicationListener getApplicationListener() {
        return applicationListener;
    }

    /**
     * Returns the {@link IM_MessageReceiver} instance
     * 
     * @return IM_MessageReceiver Instance
     */
    protected IM_MessageReceiver createMessageSubscriber() {
        // Protected so a subclass can supply a different receiver. IM notifications are received
        // on the "spidr_im" channel.
        return new IM_MessageReceiver("spidr_im");
    }

    /**
     * Removes the IM specified by the key in the list.
     * 
     * @param key
     *            Message ID of the IM
     */
    protected void removeMessageFromList(String key) {
        sentMsgList.remove(key);
    }

}
