/*
 * Holds one lazily created, process-wide one-thread pool, so its tasks run one at a time in
 * submission order. Only the raw executor is exposed, so these tasks are never tracked or
 * cancellable by UUID.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.concurrent.ExecutorService;

public class LowPriorityExecutor{

	private final static String TAG = LowPriorityExecutor.class.getSimpleName();
	
	private static LowPriorityExecutor instance = null;
	private CancelableExecutor executor;
	
	private LowPriorityExecutor(){
		KandyLog.d(TAG, "initialize " + TAG);
		int maxThreads = 1;
		executor = new CancelableExecutor(maxThreads);
	}
	
	public synchronized static LowPriorityExecutor getInstance(){
		if(instance == null)
			instance = new LowPriorityExecutor();
		
		return instance;
	}
	
	public ExecutorService getExecutor(){
		return executor.getExecutor();
	}
}
