/*
 * States of a media transfer, as reported through IKandyTransferProgress.
 */
package com.ixroto.kandy.api.services.chats;

public enum KandyTransferState {
	NONE,
	IN_PROGRESS,
	COMLETED,
	FAILED,
	CANCELED
}
