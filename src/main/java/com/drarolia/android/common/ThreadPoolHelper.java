/*
 * Provides one process-wide cached thread pool, created with the singleton on the first
 * getInstance call; callers submit work to the pool returned by getPool.
 */
package com.drarolia.android.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolHelper {
	private static ThreadPoolHelper tp;
	private ExecutorService pool;

	private ThreadPoolHelper() {

		pool = Executors.newCachedThreadPool();
	}

	/**
	 * Synchronized so concurrent first calls create only one pool.
	 */
	public static synchronized ThreadPoolHelper getInstance() {
		if (tp == null) {
			tp = new ThreadPoolHelper();
		}
		return tp;
	}

	public ExecutorService getPool() {
		return pool;

	}
}
