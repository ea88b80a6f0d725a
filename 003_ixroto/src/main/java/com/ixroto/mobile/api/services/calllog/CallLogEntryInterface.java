/*
 * Read-only view of one call log record; getRecordId supplies the identifier that the call log
 * service's remove accepts.
 */
package com.ixroto.mobile.api.services.calllog;

import com.ixroto.mobile.api.utilities.Constants;

public interface CallLogEntryInterface {

	public String getDuration();

	public String getRecordId();

	public String getStartTime();

	public Constants.CallTypes getType();

	public String getDisplayNumber();

	public String getName();

}
