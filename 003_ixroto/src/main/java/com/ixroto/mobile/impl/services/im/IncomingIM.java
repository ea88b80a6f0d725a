package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.IncomingImInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.utilities.Config;

/**
 * IncomingIM has information about the IM that was received.
 *
 */

public class IncomingIM extends IMEntity implements IncomingImInterface {

  public IncomingIM() {

  }

  /**
   * This constructor  sets the data from the push notification data
   * received from the server
   *
   * @param data a notification data
   */
  public IncomingIM(NotificationData data) {

    // Every field comes from the "imnotificationParams" object of the push payload.
    String fullName = (String) data.getSubData("imnotificationParams", "fullName");
    String msgText = (String) data.getSubData("imnotificationParams", "msgText");
    String charset = (String) data.getSubData("imnotificationParams", "charset");
    String primaryContact = (String) data.getSubData("imnotificationParams", "primaryContact");
    String type = (String) data.getSubData("imnotificationParams", "type");
    String remoteParty = (String) data.getSubData("imnotificationParams", "remoteParty");

    // The from address is primaryContact, remoteParty is kept separately, and the sender's
    // fullName becomes the terminator display name.
    setRemoteParty(remoteParty);
    setClientType(type);
    setFromAddress(primaryContact);
    setCharSet(charset);
    setMessage(msgText);
    setTerminatorDisplayName(fullName);
    // The recipient is always the logged-in user, which a reply then uses as its from address.
    setToAddress(Config.userName);
  }

  /**
   * This method creates an OutgoingIM message and sends it in reply to the incoming IM
   */
  @Override
  public void reply(String message) {
    // The reply is sent at once, and its outcome goes to the listener copied from this IM.
    OutgoingIM outgoingIM = new OutgoingIM(this, message);
    outgoingIM.send();
  }
}
