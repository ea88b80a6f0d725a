/*
 * Provides a lazily created single CallLogService through getInstance; each call log operation,
 * remove, removeAll, retrieve and retrieveAll, throws UnsupportedOperationException, so no entries
 * are returned or removed.
 */
package com.ixroto.mobile.impl.services.calllog;

import com.ixroto.mobile.api.services.calllog.CallLogEntryInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;

import java.util.List;

public class CallLogService implements CallLogServiceInterface {

	public static CallLogService instance = null;

	private CallLogService() {

	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; because the
	 * instance field is public, getInstance returns whatever was last assigned to it.
	 */
	public static CallLogService getInstance() {
		if (null != instance) {
			return instance;
		}

		instance = new CallLogService();
		return instance;
	}

	@Override
	public void remove(String callLogUUID) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeAll() {
		throw new UnsupportedOperationException();		
	}

	@Override
	public List<CallLogEntryInterface> retrieve(int startIndex, int count) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CallLogEntryInterface> retrieveAll() {
		throw new UnsupportedOperationException();
	}

}
