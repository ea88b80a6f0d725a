/*
 * Maps a priority to a shared pool: LOW_PRIORITY goes to the single-thread pool, and MASTER or any
 * other value goes to the master pool.
 */
package com.ixroto.kandy.http;

import java.util.concurrent.ExecutorService;

public class ExecutorSelector{

	public static ExecutorService select(CancelableExecutor.Priority priority){
		switch(priority){
			case MASTER:
				return MasterExecutor.getInstance().getExecutor();
			case LOW_PRIORITY:
				return LowPriorityExecutor.getInstance().getExecutor();
			default:
				return MasterExecutor.getInstance().getExecutor();
		}
	}
}
