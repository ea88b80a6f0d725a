/*
 * Read-only record of one call-log entry, holding the shown number, name, record id, start time
 * and duration as strings plus a call type. Each value has a getter and no setter.
 */
package com.ixroto.mobile.implementation.services.calllog;

import com.ixroto.mobile.api.services.calllog.CallLogEntryInterface;
import com.ixroto.mobile.api.utilities.Constants;

public class CallLogEntry implements CallLogEntryInterface {

	private String displayNumber;
	private String name;
	private String recordId;
	private String startTime;
	private String duration;
	private Constants.CallTypes type;

	/**
	 * Protected, so entries can only be created inside this package or by subclasses.
	 */
	protected CallLogEntry() {

	}

	@Override
	public String getDisplayNumber() {
		return this.displayNumber;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getRecordId() {
		return this.recordId;
	}

	@Override
	public String getStartTime() {
		return this.startTime;
	}

	@Override
	public Constants.CallTypes getType() {
		return this.type;
	}

	@Override
	public String getDuration() {
		return this.duration;
	}

}
