package com.ixroto.kandy.api.services.common;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;

/**
 * Base class for implementing operation progress response listener<br>
 * The method will be invoke upon completion of an upload / download operation.
 */
public abstract class KandyResponseProgressListener extends KandyBaseResponseListener {
    
	/**
	 * Will be given after successful completion upload/download operation.
     * @param uri the uri of the file
     */
    abstract public void onRequestSucceded(Uri uri);

    /**
	 * Return progress update of the current transfer task 
	 * @param kandyTransferProgress the current transfer progress 
	 */
    abstract public void onProgressUpdate(IKandyTransferProgress kandyTransferProgress);
    
}
