/*
 * Steps an OperationExecutor moves through; only IDLE lets execute start a new operation.
 */
package com.ixroto.mobile.impl.services.call.operations;

public enum ExecutorStates {
    IDLE,
    CREATING_OFFER,
    SENDING_START_CALL_UPDATE,
    WAITING_RESPOND_CALL_UPDATE,
    SETTING_ANSWER,
    PROCESSING_ROLLBACK,
    CREATING_ANSWER
}
