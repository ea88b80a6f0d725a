/*
 * Holds one process-wide CancelableExecutor built with 5. It offers that executor both as a plain
 * ExecutorService and through calls keyed by a request UUID. getInstance creates the holder lazily
 * under the class lock, so concurrent first callers share one instance.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.utils.KandyLog;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

public final class HttpRequestMasterExecutor {
    private static HttpRequestMasterExecutor instance = null;
    private CancelableExecutor executor ;

    /**
     * Initialize the HTTP request thread pool.
     */
    private HttpRequestMasterExecutor() {
        KandyLog.d("HttpRequestMasterExecutor", "initialize HttpRequestMasterExecutor");
        executor = new CancelableExecutor(5);
    }

    /**
     * Get the HttpRequestMasterExecutor instance.
     * @return HttpRequestMasterExecutor instance.
     */
    public static synchronized HttpRequestMasterExecutor getInstance() {
        if (instance == null) {
            instance = new HttpRequestMasterExecutor();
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


    /**
     * Work submitted here is tied to the UUID, which setCancelListener and cancel later use to
     * refer to it.
     */
    public final void enqueue(UUID uuid, Runnable runnable) {
        executor.execute(uuid, runnable);
    }

    public final void setCancelListener(UUID requestId, KandyResponseCancelListener cancelListener) {
        // Hands the id and listener to the executor's cancel call.
        executor.cancel(requestId, cancelListener);
    }

    /**
     * Returns the executor's pending state for this id and passes nothing else to it.
     */
    public final boolean cancel(UUID requestId) {
        return executor.isPending(requestId);
    }
}
