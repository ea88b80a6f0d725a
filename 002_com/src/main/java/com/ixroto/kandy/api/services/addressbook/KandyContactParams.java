package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.core.impl.SyncedContact;

/**
 * The contact parameters, contact object will be build according to this parameters that was passed
 *
 */
public class KandyContactParams extends SyncedContact {
}
