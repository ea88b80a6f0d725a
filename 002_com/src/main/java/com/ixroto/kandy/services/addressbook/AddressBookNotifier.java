/*
 * Keeps a set of address book listeners and forwards each device address book change to all of
 * them, leaving the remaining AddressBookOperations methods to subclasses. The set stays null
 * until the first addListener call creates it.
 */
package com.ixroto.kandy.services.addressbook;

import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.services.addressbook.api.AddressBookOperations;

import java.util.HashSet;
import java.util.Set;

public abstract class AddressBookNotifier implements KandyAddressBookServiceNotificationListener, AddressBookOperations {

	protected Set<KandyAddressBookServiceNotificationListener> listeners;
	
	@Override
	public void onDeviceAddressBookChanged() {
		if(listeners != null) {
			for(KandyAddressBookServiceNotificationListener listener : listeners) {
				listener.onDeviceAddressBookChanged();
			}
		}
	}
	
	@Override
	public void addListener(KandyAddressBookServiceNotificationListener listener) {
		// A HashSet ignores a listener added twice, so each registered listener is called once per
		// change.
		if(listeners == null) {
			listeners = new HashSet<>();
		}
		listeners.add(listener);
	}
	
	@Override
	public void removeListener(KandyAddressBookServiceNotificationListener listener) {
		if(listeners != null) {
			listeners.remove(listener);
		}
	}
	
	

}
