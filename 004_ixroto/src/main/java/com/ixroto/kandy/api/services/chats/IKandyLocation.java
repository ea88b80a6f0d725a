/*
 * Payload that carries an Android Location instead of a file.
 */
package com.ixroto.kandy.api.services.chats;

import android.location.Location;

public interface IKandyLocation extends IKandyMessageData {

    Location getLocation();
}
