package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;

/**
 * Base class for implementing operation progress groups response listener
 */
public abstract class KandyGroupUploadProgressListener extends KandyGroupResponseListener {
	
	/**
	 * Return progress update of the current uploading task 
	 * @param kandyTransferProgress the current transfer progress 
	 */
	abstract public void onProgressUpdate(IKandyTransferProgress kandyTransferProgress);

}
