// Stand-in for the maker's application framework library, which cannot be had: starts an application's modules and keeps it running until the JVM shuts down.
package com.appdynamics.voltron;

import com.google.inject.Module;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;

/**
 * Base class of an application: its modules make the root context, which is stopped at JVM
 * shutdown.
 */
public abstract class FrameworkApplication {

    /**
     * Starts the root context. Guice's CreationException comes through as it is. A non-daemon
     * thread keeps the process alive until the JVM shuts down and the context is stopped.
     */
    public void start() {
        FrameworkBootstrap bootstrap = buildBootstrap();
        for (Module module : getApplicationModules()) {
            bootstrap.add(module);
        }
        final FrameworkBootstrap.Context context = bootstrap.start();
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            context.stop();
            stopped.countDown();
        }, "application-shutdown"));
        Thread keeper = new Thread(() -> {
            try {
                stopped.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "application-main");
        keeper.setDaemon(false);
        keeper.start();
    }

    protected FrameworkBootstrap buildBootstrap() {
        return new FrameworkBootstrap();
    }

    public abstract Collection<Module> getApplicationModules();
}
