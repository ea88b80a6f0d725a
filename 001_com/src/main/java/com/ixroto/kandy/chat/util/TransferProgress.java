/*
 * Mutable holder for the state of a file transfer: bytes moved, bytes expected, a progress number
 * and a transfer state that starts as NONE. The setters store values as given, so progress is not
 * worked out from the byte counts and must be set by the caller.
 */
package com.ixroto.kandy.chat.util;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyTransferState;

public class TransferProgress implements IKandyTransferProgress {

	private long byteTransfer;
	private long byteExpected;
	private int progress;
	private KandyTransferState state = KandyTransferState.NONE;
	

	public TransferProgress() {
		
	}
	
	public long getByteTransfer() {
		return byteTransfer;
	}
	
	public void setByteTransfer(long byteTransfer) {
		this.byteTransfer = byteTransfer;
	}
	
	public long getByteExpected() {
		return byteExpected;
	}
	
	public void setByteExpected(long byteExpected) {
		this.byteExpected = byteExpected;
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public KandyTransferState getState() {
		return state;
	}
	
	public void setState(KandyTransferState state) {
		this.state = state;
	}

	@Override
	public String toString() {
		return "KandyTransferProgress [byteTransfer=" + byteTransfer
				+ ", byteExpected=" + byteExpected + ", progress=" + progress
				+ ", state=" + state + "]";
	}
}
