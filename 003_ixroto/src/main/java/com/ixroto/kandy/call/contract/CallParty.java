/*
 * Declares an empty interface with no members; CallPartyBase implements it.
 */
package com.ixroto.kandy.call.contract;

public interface CallParty {

}
