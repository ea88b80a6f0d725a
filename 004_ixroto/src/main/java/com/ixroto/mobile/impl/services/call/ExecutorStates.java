/*
 * Enumerates seven executor states, starting with IDLE and ending with CREATING_ANSWER.
 */
package com.ixroto.mobile.impl.services.call;

public enum ExecutorStates {
	IDLE,
	CREATING_OFFER,
	SENDING_START_CALL_UPDATE,
	WAITING_RESPOND_CALL_UPDATE,
	SETTING_ANSWER,
	PROCESSING_ROLLBACK,
	CREATING_ANSWER
}
