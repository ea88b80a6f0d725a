/*
 * A read-only call log record of name, display number, record id, start time, duration and call
 * type, exposed through CallLogEntryInterface. Every getter returns its private field as it is,
 * and nothing shown here assigns those fields.
 */
package com.ixroto.mobile.impl.services.calllog;

import com.ixroto.mobile.api.services.calllog.CallLogEntryInterface;
import com.ixroto.mobile.api.utilities.Constants;

public class CallLogEntry implements CallLogEntryInterface {
	
	
	private String  name;
	private String  displayNumber;
	private String  recordId;
	private String  startTime;
	private String  duration;
	private Constants.CallTypes   type;
	 
	/**
	 * Protected, so only this package and subclasses can construct an entry; the constructor sets
	 * no field, so each getter returns null.
	 */
	protected  CallLogEntry()
	{
		
	}

	@Override
	public String getDisplayNumber() {
		return displayNumber;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getRecordId() {
		return recordId;
	}

	@Override
	public String getStartTime() {
		return startTime;
	}

	@Override
	public com.ixroto.mobile.api.utilities.Constants.CallTypes getType() {
		return type;
	}

	@Override
	public String getDuration() {
		return duration;
	}

}
