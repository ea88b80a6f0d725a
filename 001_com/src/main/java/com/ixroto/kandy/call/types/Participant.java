package com.ixroto.kandy.call.types;

/**
 * <h1> A Kandy call participant interface</h1>
 * <p>
 * This interface contains details of an call participant.
 * </p>
 */
public interface Participant {
    // Place holder
}
