/*
 * A received instant message carries the shared fields and can be replied to.
 */
package com.ixroto.mobile.api.services.im;

public interface IncomingImInterface extends BaseImInterface {

	public void reply(String message);

}
