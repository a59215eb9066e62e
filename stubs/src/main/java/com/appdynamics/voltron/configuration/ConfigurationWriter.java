// Stand-in for the maker's application framework library, which cannot be had: keeps the latest value of each configuration name and hands it to the listeners of that name.
package com.appdynamics.voltron.configuration;

import com.appdynamics.voltron.utils.overrides.Overrider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import lombok.extern.slf4j.Slf4j;

/**
 * The configuration store of the root context. A written value is converted to each listener's
 * type with the configured mapper, overridden, and handed to every listener of its name in every
 * live context. A listener that subscribes later gets the latest value at once. Writes are one at
 * a time; a write waits at most the configured timeout for the one before it.
 */
@Slf4j
public class ConfigurationWriter {
    private final ObjectMapper mapper;
    private final Optional<Overrider> overrider;
    private final long timeoutMillis;

    private final ReentrantLock lock = new ReentrantLock();
    private final Map<String, Value> latest = new ConcurrentHashMap<>();
    private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();

    @Inject
    ConfigurationWriter(@ConfigurationModule.ForConfiguration ObjectMapper mapper,
                        @ConfigurationModule.ForConfiguration Optional<Overrider> overrider,
                        @ConfigurationModule.ForConfiguration Long timeoutMillis) {
        this.mapper = mapper;
        this.overrider = overrider;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Stores the value as the latest of its name and applies it to every listener of that name. A
     * listener that fails does not keep the others from getting the value; the first failure is
     * thrown afterwards.
     */
    public void writeConfiguration(String configName, Object value)
            throws ConfigurationException, IOException, InterruptedException {
        if (!lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) {
            throw new ConfigurationException("Timed out after " + timeoutMillis + " ms waiting to write " + configName);
        }
        try {
            if (value == null) {
                latest.remove(configName);
            } else {
                latest.put(configName, new Value(value));
            }
            ConfigurationException failure = null;
            for (Subscription<?> subscription : subscriptions) {
                if (subscription.listener != null && subscription.configName.equals(configName)) {
                    try {
                        deliver(subscription, value);
                    } catch (RuntimeException e) {
                        log.warn("Could not apply configuration {} to {}", configName, subscription.listener, e);
                        if (failure == null) {
                            failure = new ConfigurationException("Could not apply configuration " + configName, e);
                        }
                    }
                }
            }
            if (failure != null) {
                throw failure;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * True when a listener or an injectable config of a live context uses this name.
     */
    public boolean isAnyListenerForConfig(String configName) {
        for (Subscription<?> subscription : subscriptions) {
            if (subscription.configName.equals(configName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The latest value written under the name, converted to the type, or absent.
     */
    <T> Optional<T> latest(String configName, Class<T> type) {
        Value value = latest.get(configName);
        if (value == null) {
            return Optional.absent();
        }
        return Optional.fromNullable(type.cast(value.converted.computeIfAbsent(type, t -> convert(value.raw, t))));
    }

    /**
     * Adds the subscriptions and hands each listener the latest value of its name.
     */
    void subscribe(List<Subscription<?>> added) throws InterruptedException {
        if (!lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) {
            log.warn("Timed out after {} ms waiting for a write; subscribing without the latest values", timeoutMillis);
            subscriptions.addAll(added);
            return;
        }
        try {
            subscriptions.addAll(added);
            for (Subscription<?> subscription : added) {
                Value value = latest.get(subscription.configName);
                if (subscription.listener != null && value != null) {
                    try {
                        deliver(subscription, value.raw);
                    } catch (RuntimeException e) {
                        log.warn("Could not apply configuration {} to {}", subscription.configName, subscription.listener, e);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    void unsubscribe(List<Subscription<?>> removed) {
        subscriptions.removeAll(removed);
    }


    private <T> void deliver(Subscription<T> subscription, Object value) {
        T configuration = subscription.type.cast(convert(value, subscription.type));
        subscription.listener.get().apply(subscription.configName, configuration);
    }

    private Object convert(Object value, Class<?> type) {
        Object configuration = type.isInstance(value) ? value : mapper.convertValue(value, type);
        if (configuration != null && overrider.isPresent()) {
            overrider.get().override(configuration);
        }
        return configuration;
    }

    /**
     * A written value with its conversions to the types asked for so far.
     */
    private static final class Value {
        private final Object raw;
        private final Map<Class<?>, Object> converted = new ConcurrentHashMap<>();

        private Value(Object raw) {
            this.raw = raw;
        }
    }

    /**
     * A name used by a context: with a listener, or, without one, by an injectable config.
     */
    static final class Subscription<T> {
        private final String configName;
        private final Class<T> type;
        private final Provider<ConfigurationListener<T>> listener;

        Subscription(String configName, Class<T> type, Provider<ConfigurationListener<T>> listener) {
            this.configName = configName;
            this.type = type;
            this.listener = listener;
        }
    }
}
