package com.ixroto.mobile.implementation.services.calllog;

import com.ixroto.mobile.api.services.calllog.CallLogEntryInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;

import java.util.List;

/**
 * The Class CallLogService.
 */
public class CallLogService implements CallLogServiceInterface {

	/** The instance. */
	public static CallLogService instance;

	/**
	 * Gets the single instance of CallLogService.
	 * 
	 * @return single instance of CallLogService
	 */
	public static CallLogService getInstance() {
		// Created lazily on the first call. The field is public, so other code can also read or
		// replace the instance directly.
		if (instance == null) {
			instance = new CallLogService();
		}
		return instance;
	}

	/**
	 * Instantiates a new call log service.
	 */
	private CallLogService() {

	}

	@Override
	public void remove(final String cdrId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeAll() {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CallLogEntryInterface> retrieve(final int startRecord, final int numberOfRecords) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<CallLogEntryInterface> retrieveAll() {
		throw new UnsupportedOperationException();
	}

}
