package com.ixroto.mobile.impl.services.calllog;

import com.ixroto.mobile.api.services.calllog.CallLogEntryInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.impl.utilities.Globals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the call log kept on the device (android.provider.CallLog, newest first); the
 * record id is the row id there.
 */
public class CallLogService implements CallLogServiceInterface {

	public static CallLogService instance = null;

	private CallLogService() {

	}

	/**
	 * Created on the first call. Later calls return the same object.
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
		resolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?", new String[]{callLogUUID});
	}

	@Override
	public void removeAll() {
		resolver().delete(CallLog.Calls.CONTENT_URI, null, null);
	}

	/**
	 * count entries from startIndex on; fewer when the log ends first.
	 */
	@Override
	public List<CallLogEntryInterface> retrieve(int startIndex, int count) {
		List<CallLogEntryInterface> all = retrieveAll();
		int from = Math.min(Math.max(startIndex, 0), all.size());
		return new ArrayList<CallLogEntryInterface>(all.subList(from, Math.min(from + Math.max(count, 0), all.size())));
	}

	@Override
	public List<CallLogEntryInterface> retrieveAll() {
		List<CallLogEntryInterface> entries = new ArrayList<CallLogEntryInterface>();
		Cursor c = resolver().query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		if (c == null) {
			return entries;
		}
		try {
			while (c.moveToNext()) {
				int type = c.getInt(5);
				entries.add(new CallLogEntry(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
						type == CallLog.Calls.OUTGOING_TYPE ? Constants.CallTypes.CALLTYPES_OUTGOING
								: type == CallLog.Calls.MISSED_TYPE ? Constants.CallTypes.CALLTYPES_MISSED : Constants.CallTypes.CALLTYPES_INCOMING));
			}
		} finally {
			c.close();
		}
		return entries;
	}

	private static ContentResolver resolver() {
		return Globals.applicationContext.getContentResolver();
	}

}
