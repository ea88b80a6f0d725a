/*
 * Response listener whose success callback delivers the user's provision info.
 */
package com.ixroto.kandy.api.services.common;

public abstract class KandyProvisionInfoResponseListener extends KandyBaseResponseListener
{

	public abstract void onRequestSucceded(KandyUserProvisionInfo userProvisionInfo);

}
