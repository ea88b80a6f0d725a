package com.ixroto.mobile.api.services.calllog;

import java.util.List;

public interface CallLogServiceInterface {
	public void removeAll();

	public List<CallLogEntryInterface> retrieveAll();

	/**
	 * Returns part of the log selected by index; whether indexEnd is inclusive is not fixed by
	 * this interface.
	 */
	public List<CallLogEntryInterface> retrieve(int indexStart, int indexEnd);

	/**
	 * Removes single call log record with specified UID assigned to the record
	 * on the server side and returned with
	 * {@link com.ixroto.mobile.api.services.calllog.CallLogEntryInterface#getRecordId()}
	 * 
	 * @param UID
	 *            - log record uid
	 */
	public void remove(String UID);
}
