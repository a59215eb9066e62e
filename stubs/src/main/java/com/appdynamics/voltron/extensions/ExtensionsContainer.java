// Stand-in for the maker's extensions framework library, which cannot be had: starts and stops the extensions.
package com.appdynamics.voltron.extensions;

import com.appdynamics.voltron.FrameworkBootstrap;
import com.appdynamics.voltron.configuration.ConfigurationListener;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Inject;
import com.google.inject.Module;
import com.google.inject.Provider;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class ExtensionsContainer implements ConfigurationListener<ExtensionsConfiguration> {
    private final FrameworkBootstrap.Factory bootstrapFactory;
    private final Provider<Set<ExtensionBindingsProvider>> bindingsProviders;
    private final ExecutorService lifecycleExecutor = Executors.newCachedThreadPool(
            new ThreadFactoryBuilder().setDaemon(true).setNameFormat("extension-lifecycle-%d").build());
    private final ExecutorService applyExecutor = Executors.newSingleThreadExecutor(
            new ThreadFactoryBuilder().setDaemon(true).setNameFormat("extensions-apply-%d").build());
    private final Map<String, RunningExtension> running = new HashMap<>();
    private Long maxStopTimeMillis;
    private volatile boolean stopped;

    @Inject
    ExtensionsContainer(FrameworkBootstrap.Factory bootstrapFactory,
                        Provider<Set<ExtensionBindingsProvider>> bindingsProviders) {
        this.bindingsProviders = bindingsProviders;
        this.bootstrapFactory = bootstrapFactory;
    }

    /**
     * Stops the extensions that are gone or whose jars changed, then starts the new ones, in the
     * background: the configuration writer's lock is held here, and starting extensions subscribe
     * their own listeners to it.
     */
    @Override
    public void apply(String configName, ExtensionsConfiguration configuration) {
        if (!stopped) {
            applyExecutor.execute(() -> applyNow(configuration));
        }
    }

    private synchronized void applyNow(ExtensionsConfiguration configuration) {
        if (stopped || configuration == null) {
            return;
        }
        maxStopTimeMillis = configuration.getMaxExtensionStopTimeMillis();
        Map<String, Set<URL>> wanted = configuration.getExtensionUrls() == null
                ? Collections.emptyMap() : configuration.getExtensionUrls();

        for (Iterator<Map.Entry<String, RunningExtension>> it = running.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, RunningExtension> entry = it.next();
            if (!entry.getValue().urls.equals(wanted.get(entry.getKey()))) {
                stopExtension(entry.getKey(), entry.getValue());
                it.remove();
            }
        }
        for (Map.Entry<String, Set<URL>> entry : wanted.entrySet()) {
            if (!running.containsKey(entry.getKey())) {
                startExtension(entry.getKey(), entry.getValue(), configuration.getMaxExtensionStartTimeMillis());
            }
        }
    }

    @PreDestroy
    synchronized void stop() {
        stopped = true;
        for (Map.Entry<String, RunningExtension> entry : running.entrySet()) {
            stopExtension(entry.getKey(), entry.getValue());
        }
        running.clear();
        lifecycleExecutor.shutdown();
        applyExecutor.shutdown();
    }

    private void startExtension(String name, Set<URL> urls, Long maxStartTimeMillis) {
        log.info("Starting extension {}", name);
        URLClassLoader classLoader = new URLClassLoader("extension-" + name, urls.toArray(new URL[0]),
                ExtensionsContainer.class.getClassLoader());
        StartTask task = new StartTask(name, classLoader);
        Future<FrameworkBootstrap.Context> future = lifecycleExecutor.submit(task);
        try {
            FrameworkBootstrap.Context context = await(future, maxStartTimeMillis);
            running.put(name, new RunningExtension(urls, classLoader, context));
            log.info("Started extension {}", name);
        } catch (TimeoutException e) {
            if (task.abandon()) {
                future.cancel(true);
                log.error("Extension {} did not start within {} ms and was abandoned", name, maxStartTimeMillis);
            } else {
                running.put(name, new RunningExtension(urls, classLoader, task.context));
                log.info("Started extension {}", name);
            }
        } catch (ExecutionException e) {
            log.error("Could not start extension " + name, e.getCause());
            close(name, classLoader);
        } catch (InterruptedException e) {
            task.abandon();
            future.cancel(true);
            Thread.currentThread().interrupt();
        }
    }

    private void stopExtension(String name, RunningExtension extension) {
        log.info("Stopping extension {}", name);
        Future<?> future = lifecycleExecutor.submit(extension.context::stop);
        try {
            await(future, maxStopTimeMillis);
            close(name, extension.classLoader);
            log.info("Stopped extension {}", name);
        } catch (TimeoutException e) {
            future.cancel(true);
            log.error("Extension {} did not stop within {} ms", name, maxStopTimeMillis);
        } catch (ExecutionException e) {
            log.error("Could not stop extension " + name, e.getCause());
            close(name, extension.classLoader);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static <T> T await(Future<T> future, Long maxTimeMillis)
            throws InterruptedException, ExecutionException, TimeoutException {
        return maxTimeMillis == null ? future.get() : future.get(maxTimeMillis, TimeUnit.MILLISECONDS);
    }

    private static void close(String name, URLClassLoader classLoader) {
        try {
            classLoader.close();
        } catch (IOException e) {
            log.warn("Could not close the class loader of extension " + name, e);
        }
    }

    private final class StartTask implements Callable<FrameworkBootstrap.Context> {
        private final String name;
        private final URLClassLoader classLoader;
        private FrameworkBootstrap.Context context;
        private boolean abandoned;

        private StartTask(String name, URLClassLoader classLoader) {
            this.name = name;
            this.classLoader = classLoader;
        }

        @Override
        public FrameworkBootstrap.Context call() {
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            thread.setContextClassLoader(classLoader);
            FrameworkBootstrap.Context started;
            try {
                FrameworkBootstrap bootstrap = bootstrapFactory.make();
                Set<ExtensionBindingsProvider> providers = bindingsProviders.get();
                bootstrap.add(binder -> {
                    for (ExtensionBindingsProvider provider : providers) {
                        provider.configure(name, binder);
                    }
                });
                ServiceLoader.load(Module.class, classLoader).stream()
                        .filter(provider -> provider.type().getClassLoader() == classLoader)
                        .forEach(provider -> bootstrap.add(provider.get()));
                started = bootstrap.start();
            } catch (RuntimeException | Error e) {
                synchronized (this) {
                    if (abandoned) {
                        close(name, classLoader);
                    }
                }
                throw e;
            } finally {
                thread.setContextClassLoader(previous);
            }
            synchronized (this) {
                if (!abandoned) {
                    context = started;
                    return started;
                }
            }
            started.stop();
            close(name, classLoader);
            return null;
        }

        /**
         * @return false when the extension started meanwhile, and {@link #context} holds it
         */
        private synchronized boolean abandon() {
            if (context != null) {
                return false;
            }
            abandoned = true;
            return true;
        }
    }

    private static final class RunningExtension {
        private final Set<URL> urls;
        private final URLClassLoader classLoader;
        private final FrameworkBootstrap.Context context;

        private RunningExtension(Set<URL> urls, URLClassLoader classLoader, FrameworkBootstrap.Context context) {
            this.urls = urls;
            this.classLoader = classLoader;
            this.context = context;
        }
    }
}
