package com.ixroto.kandy.http;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.concurrent.ExecutorService;

/**
 * Lazily created singleton owning the three-thread pool used for priority 2 requests from
 * executeAsync.
 */
public final class HttpRequestLowPriorityExecutor {
    private static HttpRequestLowPriorityExecutor instance = null;
    private CancelableExecutor executor ;

    /**
     * Initialize the low priority HTTP request thread pool.
     */
    private HttpRequestLowPriorityExecutor() {
        KandyLog.d("HttpRequestLowPriorityExecutor", "initialize HttpRequestLowPriorityExecutor");
        executor = new CancelableExecutor(3);
    }

    /**
     * Get the HttpRequestLowPriorityExecutor instance.
     * @return HttpRequestLowPriorityExecutor instance.
     */
    public static synchronized HttpRequestLowPriorityExecutor getInstance() {
        // getInstance is synchronized, so concurrent first calls still create only one pool.
        if (instance == null) {
            instance = new HttpRequestLowPriorityExecutor();
        }
        return instance;
    }


    /**
     * Get the ExecutorService instance.
     * @return ExecutorService instance.
     */
    public final ExecutorService getExecutorService() {
        return executor.getExecutor();
    }
}
