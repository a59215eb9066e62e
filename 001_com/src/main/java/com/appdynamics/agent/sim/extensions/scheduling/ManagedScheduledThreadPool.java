/*
 * A scheduled thread pool whose core size and shutdown timeout come from the bootstrap
 * configuration, running daemon threads with numbered names. Guice creates it through the injected
 * constructor, and the PreDestroy hook stops it, waiting at most the configured number of
 * milliseconds.
 */
package com.appdynamics.agent.sim.extensions.scheduling;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Inject;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class ManagedScheduledThreadPool extends ScheduledThreadPoolExecutor {

    private final long shutdownTimeoutMillis;

    @Inject
    private ManagedScheduledThreadPool(BootstrapConfiguration config) {
        // The thread factory comes from a static method because it must exist before the super
        // constructor runs, when no instance fields are set yet.
        super(config.getExtensionsSchedulerCorePoolSize(), buildThreadFactory());
        shutdownTimeoutMillis = config.getExtensionsSchedulerShutdownTimeoutMillis();
    }

    @PreDestroy
    private void stop() {
        log.info("Shutting down extensions thread pool");
        // Guava's helper calls shutdown, waits, and falls back to shutdownNow if tasks are still
        // running, all within this one timeout.
        MoreExecutors.shutdownAndAwaitTermination(this, shutdownTimeoutMillis, TimeUnit.MILLISECONDS);
    }

    private static ThreadFactory buildThreadFactory() {
        // Daemon threads do not keep the JVM running, and the %d counter gives names such as
        // extension-scheduler-pool-0.
        return new ThreadFactoryBuilder()
            .setDaemon(true)
            .setNameFormat("extension-scheduler-pool-%d")
            .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // Tasks submitted through schedule or submit keep their exceptions in their
                    // futures, so this handler only sees failures that escape a worker thread
                    // itself.
                    log.warn("Thread had an uncaught exception", e);
                }
            })
            .build();
    }

}
