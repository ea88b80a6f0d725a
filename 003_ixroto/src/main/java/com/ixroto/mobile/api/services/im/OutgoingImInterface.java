package com.ixroto.mobile.api.services.im;

public interface OutgoingImInterface extends BaseImInterface {

	/**
	 * Returns nothing; the outcome reaches ImApplicationListener as sendSucceeded or sendFailure.
	 */
	public void send();
	
	/**
	 * Gets the IM id, which can be used to match IM events such as
	 * IM sending failure and success.
	 * 
	 * @return IM id
	 */
	public String getId();

}
