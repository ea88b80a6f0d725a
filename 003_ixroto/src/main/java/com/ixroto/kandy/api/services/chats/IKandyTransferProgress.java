package com.ixroto.kandy.api.services.chats;

/**
 * This interface makes IKandy transfer progress
 * data available for listener invocations for new incoming progress
 * when transferring a file.
 *
 */
public interface IKandyTransferProgress {

	/**
	 * Indicates the total number of bytes transferred
	 */
	public long getByteTransfer();
	
	/**
	 * Indicates the total number of bytes of the whole file
	 */
	public long getByteExpected();
	
	/**
	 * Indicates the percentage of file transfered.
	 */
	public int getProgress();
	
	/**
	 * Returns the state of the file transfer
	 */
	public KandyTransferState getState();
}
