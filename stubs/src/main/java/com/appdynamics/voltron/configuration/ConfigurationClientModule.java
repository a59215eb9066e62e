// Stand-in for the maker's application framework library, which cannot be had: binds a context's configuration listeners and injectable configs.
package com.appdynamics.voltron.configuration;

import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.name.Named;
import com.google.inject.name.Names;
import com.google.inject.util.Types;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

/**
 * The listeners bound here subscribe to the configuration system when their context starts, and
 * get the latest value of their name at once; they unsubscribe when it stops. The module may be
 * installed in a root context and in its children alike.
 */
public abstract class ConfigurationClientModule extends AbstractModule {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private List<ConfigBinding<?>> bindings;

    @Override
    protected void configure() {
        bindings = new ArrayList<>();
        configureListenersAndValidators();
        bind(Key.get(Subscriptions.class, uniqueName())).toProvider(new SubscriptionsProvider(bindings)).asEagerSingleton();
    }

    protected abstract void configureListenersAndValidators();

    /**
     * Binds a listener of the named configuration; the caller says what implements it.
     */
    @SuppressWarnings("unchecked")
    protected <T> LinkedBindingBuilder<ConfigurationListener<T>> bindConfigListener(String configName, Class<T> type) {
        Key<ConfigurationListener<T>> key = (Key<ConfigurationListener<T>>) Key.get(
                Types.newParameterizedType(ConfigurationListener.class, type), uniqueName());
        bindings.add(new ConfigBinding<>(configName, type, key));
        return bind(key);
    }

    /**
     * Binds the type itself to the latest value written under the name, or, until one is written,
     * to the default value when defaults are allowed.
     */
    protected <T> void bindInjectableConfig(String configName, Class<T> type, T defaultValue, boolean allowDefault) {
        bindings.add(new ConfigBinding<>(configName, type, null));
        bind(type).toProvider(new InjectableConfigProvider<>(configName, type, defaultValue, allowDefault));
    }

    private static Named uniqueName() {
        return Names.named(ConfigurationClientModule.class.getName() + "#" + SEQUENCE.incrementAndGet());
    }

    private static final class ConfigBinding<T> {
        private final String configName;
        private final Class<T> type;
        private final Key<ConfigurationListener<T>> listenerKey;

        private ConfigBinding(String configName, Class<T> type, Key<ConfigurationListener<T>> listenerKey) {
            this.configName = configName;
            this.type = type;
            this.listenerKey = listenerKey;
        }

        private ConfigurationWriter.Subscription<T> subscription(Injector injector) {
            return new ConfigurationWriter.Subscription<>(configName, type,
                    listenerKey == null ? null : injector.getProvider(listenerKey));
        }
    }

    private static final class SubscriptionsProvider implements Provider<Subscriptions> {
        private final List<ConfigBinding<?>> bindings;
        @Inject
        private Injector injector;
        @Inject
        private ConfigurationWriter writer;

        private SubscriptionsProvider(List<ConfigBinding<?>> bindings) {
            this.bindings = bindings;
        }

        @Override
        public Subscriptions get() {
            List<ConfigurationWriter.Subscription<?>> subscriptions = new ArrayList<>();
            for (ConfigBinding<?> binding : bindings) {
                subscriptions.add(binding.subscription(injector));
            }
            return new Subscriptions(writer, subscriptions);
        }
    }

    /**
     * The subscriptions of one context, started and stopped with it.
     */
    static final class Subscriptions {
        private final ConfigurationWriter writer;
        private final List<ConfigurationWriter.Subscription<?>> subscriptions;

        private Subscriptions(ConfigurationWriter writer, List<ConfigurationWriter.Subscription<?>> subscriptions) {
            this.writer = writer;
            this.subscriptions = subscriptions;
        }

        @PostConstruct
        private void subscribe() {
            try {
                writer.subscribe(subscriptions);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @PreDestroy
        private void unsubscribe() {
            writer.unsubscribe(subscriptions);
        }
    }

    private static final class InjectableConfigProvider<T> implements Provider<T> {
        private final String configName;
        private final Class<T> type;
        private final T defaultValue;
        private final boolean allowDefault;
        @Inject
        private ConfigurationWriter writer;

        private InjectableConfigProvider(String configName, Class<T> type, T defaultValue, boolean allowDefault) {
            this.configName = configName;
            this.type = type;
            this.defaultValue = defaultValue;
            this.allowDefault = allowDefault;
        }

        @Override
        public T get() {
            Optional<T> value = writer.latest(configName, type);
            if (value.isPresent()) {
                return value.get();
            }
            if (!allowDefault) {
                throw new ProvisionException("No configuration " + configName + " has been written yet.");
            }
            return defaultValue;
        }
    }
}
