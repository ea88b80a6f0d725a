package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * Device contacts listener.
 */
public abstract class KandyDeviceContactsListener extends KandyBaseResponseListener {
	/**
	 * This method indicates on a successfully request and a list of contacts found.
	 * @param contactsList the list of {@link IKandyContact} contacts.
	 */
	public abstract void onRequestSucceded(List<IKandyContact> contactsList);

}
