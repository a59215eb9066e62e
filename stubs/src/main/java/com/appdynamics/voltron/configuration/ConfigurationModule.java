// Stand-in for the maker's application framework library, which cannot be had: binds the configuration system, whose overrider, mapper and timeout a subclass chooses.
package com.appdynamics.voltron.configuration;

import com.appdynamics.voltron.utils.overrides.Overrider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.inject.AbstractModule;
import com.google.inject.BindingAnnotation;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.LinkedBindingBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public abstract class ConfigurationModule extends AbstractModule {

    /**
     * Marks the bindings the configuration system uses itself.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @BindingAnnotation
    @Retention(RetentionPolicy.RUNTIME)
    @interface ForConfiguration {
    }

    @Override
    protected void configure() {
        configureOverrider(bind(new TypeLiteral<Optional<Overrider>>() {}).annotatedWith(ForConfiguration.class));
        configureMapper(bind(ObjectMapper.class).annotatedWith(ForConfiguration.class));
        configureConfigurationTimeout(bind(Long.class).annotatedWith(ForConfiguration.class));
        bind(ConfigurationWriter.class).in(Scopes.SINGLETON);
    }

    /**
     * The overrider applied to every configuration object before it is handed out.
     */
    protected abstract void configureOverrider(LinkedBindingBuilder<Optional<Overrider>> bindOverrider);

    /**
     * The mapper that turns written values into the types the listeners ask for.
     */
    protected abstract void configureMapper(LinkedBindingBuilder<ObjectMapper> bindMapper);

    /**
     * How long, in milliseconds, a write waits for the one before it.
     */
    protected abstract void configureConfigurationTimeout(LinkedBindingBuilder<Long> bindTimeoutMillis);
}
