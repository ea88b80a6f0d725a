/*
 * Constant holder only; the private constructor stops instantiation.
 */
package com.ixroto.kandy.core.services.calls.model;

/**
 * Attempt types a call records in its attempt count.
 */
public final class CallAttempt {

    public static final int INCOMING = 1;

    private CallAttempt() {
    }
}
