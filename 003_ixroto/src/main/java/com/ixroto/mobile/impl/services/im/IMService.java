/*
 * Creates and validates outgoing instant messages, and keeps the sent-message map that pairs
 * server REST replies with push IM responses. Its constructor builds and subscribes a receiver for
 * the spidr_im topic, so notifications arrive as soon as the singleton exists. The listener set
 * here is copied onto each new OutgoingIM and read by the receiver, which drops notifications
 * while it is unset.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.HashMap;

public class IMService implements ImServiceInterface {

  private static final String TAG = "IMService";

  private IM_MessageReceiver im_MessageReceiver;

  /**
   * Instant messaging application listener instance
   */
  private ImApplicationListener applicationListener;

  /**
   * A data structure to hold the outgoing Sent Messages List.
   */
  private HashMap<String, OutgoingIM> sentMsgList = new HashMap<String, OutgoingIM>();

  public static IMService instance;

  /**
   * Creates the shared instance lazily on the first call, and that creation also subscribes the
   * receiver.
   */
  public static IMService getInstance() {
    if (instance == null) {
      instance = new IMService();
      LogManager.log(Constants.LogLevel.INFO, TAG, "IM Service initialized");
    }

    return instance;
  }

  private IMService() {
    im_MessageReceiver = createMessageSubscriber();
    im_MessageReceiver.subscribe();
  }

  @Override
  public void setIMApplication(ImApplicationListener applicationInterface) {
    applicationListener = applicationInterface;
  }

  @Override
  public OutgoingIM createOutGoingIM(String message, String toAddress) throws MobileException {
    // A null or empty message or address is rejected with error code 6.
    if (null == message || message.length() == 0 ||
            null == toAddress || toAddress.length() == 0) {
      throw new MobileException(
              6,
              "Invalid parameters for outgoingIM");
    }
    OutgoingIM outgoingIM = new OutgoingIM(toAddress, message);
    // These are the defaults: UTF-8 and client type A2. The listener reference is copied now, so a
    // later setIMApplication does not change this message.
    outgoingIM.setCharSet("UTF-8");
    outgoingIM.setClientType("A2");
    outgoingIM.setImApplicationListener(applicationListener);
    return outgoingIM;
  }

  @Override
  public OutgoingIM createOutGoingIM(String message, String toAddress, String charSet, String clientType) throws MobileException {
    OutgoingIM im = createOutGoingIM(message, toAddress);
    // Only the UTF-8 and A2 pair is accepted, which matches the defaults above; any other pair
    // throws code 6.
    if (charSet.equals("UTF-8") && clientType.equals("A2")) {
      return im;
    }

    throw new MobileException(
            6,
            "Invalid parameters for outgoingIM");
  }

  public void addIMtoList(OutgoingIM im) {
    sentMsgList.put(im.getId(), im);
  }

  public HashMap<String, OutgoingIM> getSentMsgList() {
    return sentMsgList;
  }

  public boolean isIMinSentMessageList(String key) {
    return sentMsgList.containsKey(key);
  }

  /**
   * Returns the application listener
   *
   * @return ImApplicationListener
   */
  protected ImApplicationListener getApplicationListener() {
    return applicationListener;
  }

  protected IM_MessageReceiver createMessageSubscriber() {
    return new IM_MessageReceiver("spidr_im");
  }

  protected void removeMessageFromList(String messsageId) {
    sentMsgList.remove(messsageId);
  }

}
