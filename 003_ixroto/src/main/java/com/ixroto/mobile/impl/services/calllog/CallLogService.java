/*
 * A lazily created singleton implementing CallLogServiceInterface. Every operation (remove,
 * removeAll, retrieve and retrieveAll) throws UnsupportedOperationException, so callers must
 * expect that exception rather than results.
 */
package com.ixroto.mobile.impl.services.calllog;

import com.ixroto.mobile.api.services.calllog.CallLogEntryInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;

import java.util.List;

public class CallLogService  implements CallLogServiceInterface
{
	
	public static CallLogService instance = null;
	
	private CallLogService()
	{
		
	}
	
	public static  CallLogService getInstance()
	{
		// The instance is created on the first getInstance call and reused after that.
		if(instance==null)
		{
			instance= new  CallLogService();
		}
		return instance;
	}

	@Override
	public void remove(String calllogId) {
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
