// Stand-in for the maker's application framework library, which cannot be had: binds the monitor that feeds config files into the configuration.
package com.appdynamics.voltron.configuration.providers;

import com.google.inject.AbstractModule;
import com.google.inject.BindingAnnotation;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.URI;

/**
 * A subclass names the folders (or files) to watch and how often, in milliseconds, they are read.
 */
public abstract class UriConfigProviderModule extends AbstractModule {

    /**
     * Marks the monitored URIs and the polling period.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface Monitored {
    }

    @Override
    protected void configure() {
        configureMonitoredUris(Multibinder.newSetBinder(binder(), URI.class, Monitored.class));
        configurePollingPeriod(bind(Long.class).annotatedWith(Monitored.class));
        bind(UriConfigMonitor.class).asEagerSingleton();
    }

    protected abstract void configureMonitoredUris(Multibinder<URI> monitoredUriBinder);

    protected abstract void configurePollingPeriod(LinkedBindingBuilder<Long> bindPollingPeriod);
}
