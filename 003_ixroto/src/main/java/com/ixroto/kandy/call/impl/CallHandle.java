/*
 * A call party built from one KandyRecord. The constructor passes the record to CallPartyBase and
 * adds no state or behavior of its own, so any party logic lives in the base class.
 */
package com.ixroto.kandy.call.impl;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.call.model.CallPartyBase;

/**
 * Only a constructor is declared. Identity and record handling come entirely from CallPartyBase.
 */
public class CallHandle extends CallPartyBase {
	/**************************************************************
	 * 			             Private Members					  *
	 **************************************************************/
	private static final String TAG = CallHandle.class.getSimpleName();

	/**************************************************************
	 * 						Public Constructor					  *
	 **************************************************************/
	public CallHandle(KandyRecord record) {
		super(record);
	}
	
}
