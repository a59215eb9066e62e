/*
 * Supplies a scheduled executor backed by one thread named system-thread-N, whose uncaught
 * exceptions are only logged at debug level. Each get call builds a new pool. Guava's exiting
 * wrapper makes its thread a daemon and registers a shutdown hook that waits up to
 * SHUTDOWN_TIMEOUT, one second, for work to finish.
 */
package com.appdynamics.agent.sim.scheduling;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Provider;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class SystemSchedulerProvider implements Provider<ScheduledExecutorService> {

	// Number of threads used for system schedulers
	private static final int CORE_POOL_SIZE = 1;

	// 1 second in milliseconds
	private static final long SHUTDOWN_TIMEOUT = 1000;

	public ScheduledExecutorService get() {
		log.debug("Before Creating System-Thread");
		ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE,
				new ThreadFactoryBuilder().setNameFormat("system-thread-%d").setUncaughtExceptionHandler((t, e) -> {
					log.debug("Thread " + t + " terminated due to uncaught exception.", e);
				}).build());

		return MoreExecutors.getExitingScheduledExecutorService(pool, SHUTDOWN_TIMEOUT, TimeUnit.MILLISECONDS);
	}
}
