/*
 * Lists the states a call can be in: INITIAL, dialing, answering, ringing, in-call and the hold
 * variants, joining, several ways a call ends (ended, ignored, rejected, cancelled, declined, not
 * available), and UNKNOWN.
 */
package com.ixroto.mobile.api.services.call;

/**
 * The order of the constants sets each value's ordinal and compareTo result, so adding a constant
 * in the middle shifts the ordinals of every constant after it.
 */
public enum CallStates {

    /**
     * CallStates.INITIAL
     */
    INITIAL,

    /**
     * CallStates.IN_CALL
     */
        IN_CALL,

    /**
     * CallStates.RINGING
     */
        RINGING,
    /**
     * CallStates.ON_HOLD
     */
        ON_HOLD,
    /**
     * CallStates.REMOTELY_HELD
     */
        REMOTELY_HELD,
    /**
     * CallStates.ON_DOUBLE_HOLD
     */
        ON_DOUBLE_HOLD,
    /**
     * CallStates.JOINING
      */
        JOINING,
    /**
     * CallStates.ENDED
     */    
        ENDED,
    /**
     * CallStates.DIALING
     */        
        DIALING,
    /**
     * CallStates.ANSWERING
     */        
        ANSWERING,
    /**
     * CallStates.NOT_AVAILABLE
     */
        NOT_AVAILABLE,
    /**
     * CallStates.IGNORED
     */
        IGNORED,
    /**
     * CallStates.REJECTED
     */         
        REJECTED,
    /**
     * CallStates.CANCELLED
     */
        CANCELLED,
    /**
     * CallStates.DECLINED
     */        
        DECLINED,
    /**
     * CallStates.UNKNOWN
     */        
        UNKNOWN,
        

}
