package com.ixroto.kandy.api.services.addressbook;

/**
 * Callback listener registered with registerNotificationListener.
 */
public interface KandyAddressBookServiceNotificationListener {

    /**
     * Called when device address book updated
     */
    void onDeviceAddressBookChanged();
}
