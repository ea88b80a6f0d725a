/*
 * Singleton that builds outgoing instant messages and keeps a map of sent ones keyed by message
 * id. Creating the instance subscribes an IM_MessageReceiver to the "spidr_im" topic. That
 * receiver reads the listener stored by setIMApplication, and so does every OutgoingIM created
 * here. The id map is shared with OutgoingIM's response handler and with the receiver, which use
 * it to pair a REST reply with the IMResponse notification for the same id, whichever arrives
 * first.
 */
package com.ixroto.mobile.implementation.services.im;

import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.HashMap;

public class IMService implements ImServiceInterface {

	private final static String TAG = "IMService";

	public static IMService instance;
	private ImApplicationListener applicationListener;
	private HashMap<String, OutgoingIM> sentMsgList;
	private IM_MessageReceiver im_MessageReceiver;

	private IMService() {
		sentMsgList = new HashMap<String, OutgoingIM>();
		im_MessageReceiver = createMessageSubscriber();
		im_MessageReceiver.subscribe();

	}

	public static IMService getInstance() {
		if (instance == null) {
			instance = new IMService();
			LogManager.log(Constants.LogLevel.INFO, TAG, "IM Service initialized");
		}
		return instance;
	}

	@Override
	public void setIMApplication(final ImApplicationListener imApplicationInterface) {
		this.applicationListener = imApplicationInterface;
	}

	@Override
	public OutgoingIM createOutGoingIM(final String msg, final String toAddress) throws MobileException {
		OutgoingIM out;
		// A null or empty text or address fails with error code 6 before anything is built. A
		// valid message gets charset UTF-8 and client type A2 by default.
		if ((msg == null) || (msg.length() == 0) || (toAddress == null) || (toAddress.length() == 0)) {
			throw new MobileException(6, "Invalid parameters for outgoingIM");
		}

		out = new OutgoingIM(toAddress, msg);
		out.setCharSet("UTF-8");

		out.setClientType("A2");
		// The listener held at this moment is passed on, so setIMApplication must be called before
		// messages are created.
		out.setImApplicationListener(applicationListener);
		return out;

	}

	@Override
	public OutgoingIM createOutGoingIM(final String msg, final String toAddress, final String charset,
			final String clientType) throws MobileException {
		OutgoingIM out;
		out = createOutGoingIM(msg, toAddress);

		// The base overload runs first, so a bad text or address fails there. Only the same UTF-8
		// and A2 values are accepted here; anything else throws code 6.
		if (!(charset.equals("UTF-8")) || (!(clientType.equals("A2")))) {
			throw new MobileException(6, "Invalid parameters for outgoingIM");
		}
		return out;
	}

	public void addIMtoList(final OutgoingIM im) {
		sentMsgList.put(im.getId(), im);
	}

	public HashMap<String, OutgoingIM> getSentMsgList() {
		return sentMsgList;
	}

	public boolean isIMinSentMessageList(final String im) {
		return sentMsgList.containsKey(im);
	}

	protected ImApplicationListener getApplicationListener() {
		return applicationListener;
	}

	protected IM_MessageReceiver createMessageSubscriber() {
		return new IM_MessageReceiver("spidr_im");
	}

	/**
	 * Called by IM_MessageReceiver once both the REST reply and the IMResponse notification for
	 * this id have been seen.
	 */
	protected void removeMessageFromList(final String messsageId) {
		sentMsgList.remove(messsageId);

	}

}
