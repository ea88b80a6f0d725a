/*
 * Keeps one instant-messaging service and builds outgoing messages preset with charset "UTF-8",
 * client type "A2" and the listener set at that moment. A message created before setIMApplication
 * keeps whatever listener was set then. Creating the service subscribes a receiver to the
 * "spidr_im" topic. The service also holds a map of sent messages keyed by server message id,
 * which the send response handler of OutgoingIM checks and fills.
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

	/**
	 * Keyed by message id; putting an id that is already present replaces the earlier message.
	 */
	private HashMap<String,OutgoingIM> sentMsgList;
	
	public static IMService instance;
	
	private ImApplicationListener applicationListener;
	private IM_MessageReceiver im_MessageReceiver;

	private IMService(){
		sentMsgList = new HashMap<String,OutgoingIM>();
		// The receiver comes from createMessageSubscriber, so a subclass can supply its own before
		// subscribe runs.
		im_MessageReceiver = createMessageSubscriber();
		//sign up to notification engine to receive incoming IM messages
		im_MessageReceiver.subscribe();
	}

	/**
	 * The first call builds the service, which also subscribes the receiver; later calls return
	 * the same object.
	 */
	public static IMService getInstance(){
		if (instance == null){
			instance = new IMService();
            LogManager.log(Constants.LogLevel.INFO, "IMService", "IM Service initialized");
		}
		return instance;
	}


	@Override
	public void setIMApplication(ImApplicationListener imApplicationInterface) {
		this.applicationListener = imApplicationInterface;
	}

	@Override
	public OutgoingIM createOutGoingIM(String text, String peerCredentials) throws MobileException {

		// Validation section
		if (text == null || text.length() == 0 || peerCredentials == null || peerCredentials.length() == 0) {
			throw new MobileException(4006, "Invalid parameters for outgoingIM");
		}

		OutgoingIM msg = new OutgoingIM(peerCredentials, text);
		msg.setCharSet("UTF-8");
		msg.setClientType("A2");
		msg.setImApplicationListener(applicationListener);
		return msg;
	}



	@Override
	public OutgoingIM createOutGoingIM(String text, String toAddress,
			String charSet, String clientType) throws MobileException {

		// The message is built first with the defaults, so only "UTF-8" with "A2" passes; any
		// other pair throws 4006 and the built message is dropped.
		OutgoingIM msg = createOutGoingIM(text, toAddress);

		if(!(charSet.equals("UTF-8") && clientType.equals("A2"))){
			throw new MobileException(4006, "Invalid parameters for outgoingIM");
		}

		return msg;
	}

	protected ImApplicationListener getApplicationListener() {
		return applicationListener;
	}

    public void addIMtoList(OutgoingIM im) {
        // Uses im.getId() as the key, so the id must already be set; OutgoingIM sets it from the
        // server's messageId just before calling this.
        sentMsgList.put(im.getId(), im);
    }

    public HashMap<String,OutgoingIM> getSentMsgList() {
        return sentMsgList;
    }
    
    protected void removeMessageFromList(String messsageId){
    	this.sentMsgList.remove(messsageId);
    }
    
    protected IM_MessageReceiver createMessageSubscriber(){
    	return new  IM_MessageReceiver("spidr_im");
    }

	public boolean isIMinSentMessageList(String imMessageId) {
		if(sentMsgList.containsKey(imMessageId)){
			return true;
		}
		return false;
	}

}
