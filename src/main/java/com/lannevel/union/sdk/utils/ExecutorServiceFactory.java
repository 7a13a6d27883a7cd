/*
 * Hands out thread pools, either a new one on each call or one shared per key; nothing here shuts
 * a pool down.
 */
package com.lannevel.union.sdk.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The waterfall's thread pools.
 */
public final class ExecutorServiceFactory {
    private static final Map<String, ExecutorService> pools = new HashMap<>();

    private ExecutorServiceFactory() {
    }

    /**
     * A new pool of n threads at each call, whose idle threads end.
     */
    public static ExecutorService getThreadPool(int n) {
        // Core and maximum are both n, with an unbounded queue, so at most n tasks run at once and
        // the rest wait; an n below 1 throws IllegalArgumentException.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(n, n, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets even core threads stop after 30 idle seconds, so an idle pool holds no threads;
        // this needs the nonzero keep-alive given above.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * One pool of n threads per key, made at the key's first call and kept after it.
     */
    public static synchronized ExecutorService getThreadPool(String key, int n) {
        // n only matters on a key's first call: getThreadPool("a", 2) followed by
        // getThreadPool("a", 5) returns the same two-thread pool. synchronized guards the plain
        // HashMap.
        ExecutorService pool = pools.get(key);
        if (pool == null) {
            pool = Executors.newFixedThreadPool(n);
            pools.put(key, pool);
        }
        return pool;
    }
}
