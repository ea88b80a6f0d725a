/*
 * Holds one lazily created, process-wide three-thread CancelableExecutor, so at most three master
 * tasks run at once. getExecutor gives untracked submission, while execute, cancel and isPending
 * use the UUID map, so only tasks started through execute can be cancelled or seen as pending.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

public class MasterExecutor{

	private final static String TAG = MasterExecutor.class.getSimpleName();
	
	private static MasterExecutor instance = null;
	private CancelableExecutor executor;
	
	private MasterExecutor(){
		KandyLog.d(TAG, "initialize " + TAG);
		int maxThreads = 3;
		executor = new CancelableExecutor(maxThreads);
	}
	
	public synchronized static MasterExecutor getInstance(){
		if(instance == null)
			instance = new MasterExecutor();
		
		return instance;
	}
	
	public ExecutorService getExecutor(){
		return executor.getExecutor();
	}

	public void execute(final UUID mid, final Runnable runnable){
		executor.execute(mid, runnable);
	}
	
	public void cancel(final UUID mid, final KandyResponseCancelListener cancelListener){
		executor.cancel(mid, cancelListener);
	}
	
	public boolean isPending(final UUID mid){
		return executor.isPending(mid);
	}
}
