package org.ap.concurrency;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The pool that runs one ProcessEntitlementRunnable per feed of a polling session.
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

	public PausableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		// The arguments go to ThreadPoolExecutor unchanged, so its usual argument checks apply.
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}
}
