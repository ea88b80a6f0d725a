package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;

/**
 * Base class for implementing operation progress response listener
 */
public abstract class KandyUploadProgressListener extends KandyResponseListener {
	
	/**
	 * Return progress update of the current uploading task 
	 * @param kandyTransferProgress the current transfer progress 
	 */
	abstract public void onProgressUpdate(IKandyTransferProgress kandyTransferProgress);

}
