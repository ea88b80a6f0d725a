package com.ixroto.kandy.call.types;

/**
 * <h1> A Kandy call activity Record interface</h1>
 * <p>
 * This interface contains details of an call activity record.
 * </p>
 */
public interface CallActivityRecord {
    // Place holder
}
