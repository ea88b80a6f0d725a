/*
 * Lists the phases a call operation executor can report; EndCallOperation compares the executor's
 * state against SENDING_REST.
 */
package com.ixroto.mobile.impl.services.call.operations;

/**
 * States for call operations executor.
 */
public enum ExecutorStates
{
    IDLE,
    CREATING_OFFER,
    SENDING_REST,
    WAITING_RESPOND_CALL_UPDATE,
    SETTING_ANSWER,
    PROCESSING_ROLLBACK,
    EXECUTING_OPERATION, SETTING_REMOTE_OFFER, CREATING_ANSWER
}
