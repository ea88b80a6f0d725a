/*
 * Runs tasks on a fixed-size thread pool and maps a caller-chosen UUID to each task's Future, so a
 * task can later be looked up or cancelled by that UUID. execute submits a wrapper that removes
 * the map entry when the task ends, track and untrack edit the map under the object lock, and
 * cancel interrupts the Future and reports the result to an optional listener.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CancelableExecutor{
	private final static String TAG = CancelableExecutor.class.getSimpleName();
	
	/**
	 * Read by ExecutorSelector: MASTER picks the three-thread pool and LOW_PRIORITY the one-thread
	 * pool.
	 */
	public enum Priority{
		MASTER,
		LOW_PRIORITY
	}
	
	private ExecutorService executor;
	/**
	 * Holds only tasks started through execute that have not yet finished or been cancelled;
	 * reusing a UUID replaces the earlier entry.
	 */
	private HashMap<UUID, Future<?>> futures;
	
	public CancelableExecutor(int maxThreads){
		executor = Executors.newFixedThreadPool(maxThreads);
		futures = new HashMap<UUID, Future<?>>();
	}
	
	public ExecutorService getExecutor(){
		return executor;
	}
	
	public synchronized void untrack(UUID mid){
		if(futures.remove(mid) != null)
			KandyLog.d(TAG, "cancel:remove(): removed message uuid: " + mid.toString());
		else
			KandyLog.d(TAG, "cancel:remove() message: " + mid.toString() + " already canceled or completed");
	}
	
	public synchronized void track(UUID mid, Future<?> future){
		KandyLog.d(TAG, "cancel:add() uuid: " + mid.toString());
		futures.put(mid, future);
	}
	
	// synchronized so a task that finishes at once cannot untrack before it is tracked
	public synchronized void execute(final UUID mid, final Runnable runnable){
		Runnable wrap = new Runnable() {
			
			@Override
			public void run() {
				try {
					runnable.run();
					KandyLog.d(TAG,"cancelableExecute(): run: on Thread: " + Thread.currentThread().getId() +
							" For message: " + mid.toString());
				} finally {
					// Reached whether the task returns normally or throws.
					untrack(mid);
				}
			}
		};
		
		Future<?> f = executor.submit(wrap);
		track(mid, f);
	}
	
	public void cancel(final UUID mid, final KandyResponseCancelListener cancelListener){
		KandyLog.d(TAG, "cancel:cancel() message uuid: " + mid.toString());
		final Future<?> f = futures.get(mid);
		
		if(f == null){
			KandyLog.d(TAG, "cancel:cancel() Future instance is null, task already completed or canceled");
			if(cancelListener != null)
				cancelListener.onRequestFailed(70000, "Task already canceled or completed");
			return;
		}
		
		// Passing true interrupts a running task; the call returns false when the task already
		// completed or was cancelled, which leads to the failure branch.
		boolean canceled = f.cancel(true);
        if (canceled) {
            // A task cancelled while still queued never runs its wrapper, so its finally block
            // never untracks it; this removal is what clears the entry.
            untrack(mid);
            KandyLog.d(TAG, "cancel(): succeeded for message: " + mid.toString());
            if(cancelListener != null)
            	cancelListener.onCancelSucceded();
            }
        else {
            KandyLog.d(TAG, "cancel(): failed for message: " + mid.toString() + " Cann't complete the cancel task");
            if(cancelListener != null)
            	cancelListener.onRequestFailed(70000, "Cann't complete the cancel download task");
        }
		
	}
	
	/**
	 * Check if there is pending task according to the given message UUID 
	 * @param mid
	 * @return True: Exists, False: Not
	 */
	public boolean isPending (UUID mid)
	{
		if (mid != null && futures.get(mid) != null)
			return true;
		
		return false;
	}
}
