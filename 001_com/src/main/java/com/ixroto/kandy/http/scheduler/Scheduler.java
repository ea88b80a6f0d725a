package com.ixroto.kandy.http.scheduler;

/**
 * Interface contains basic behavior of Scheduler
 */
public interface Scheduler {

    /**
     * Cancel the scheduled execution
     */
    public void cancel();

    /**
     * Start execution of action in intervals
     *
     * @param action          action to be executed
     * @param repeatsInterval interval of the repeating call
     */
    public void schedule(Runnable action, long repeatsInterval);

    /**
     * Destroy all resources of {@link Scheduler}
     */
    public void destroy();
}
