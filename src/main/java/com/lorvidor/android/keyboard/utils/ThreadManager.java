package com.lorvidor.android.keyboard.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Two shared pools: a short pool for quick background work (list loading, file copies for a
 * share) and a download pool for network and larger file jobs, so the two never wait on each
 * other.
 */
public class ThreadManager {
    private static volatile ThreadManager sInstance;

    private final ExecutorService mShortPool = Executors.newFixedThreadPool(3);
    private final ExecutorService mDownloadPool = Executors.newFixedThreadPool(2);

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        if (sInstance == null) {
            synchronized (ThreadManager.class) {
                if (sInstance == null) {
                    sInstance = new ThreadManager();
                }
            }
        }
        return sInstance;
    }

    public ExecutorService getShortPool() {
        return mShortPool;
    }

    public ExecutorService getDownloadPool() {
        return mDownloadPool;
    }
}
