/*
 * Lazily builds one fixed-size executor for the process and hands Runnables to it; the pool is
 * never shut down.
 */
package util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared pool for short background work such as database lookups off the UI thread.
 */
public class ThreadPool {
    private static volatile ThreadPool instance;

    private final ExecutorService executor;

    private ThreadPool() {
        // At least two threads: 8 cores give 8, and a single core still gives 2; extra tasks wait
        // in the executor's queue.
        executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    }

    public static ThreadPool getInstance() {
        if (instance == null) {
            synchronized (ThreadPool.class) {
                if (instance == null) {
                    instance = new ThreadPool();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
