/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.ixroto.kandy.call.contract;

public interface CallActivityRecord {

}
