/*
 * Fills the hooks of the shared ConfigurationModule for the agent: an optional overrider, a plain
 * ObjectMapper and a configuration timeout read from the bootstrap configuration. It also provides
 * a singleton ObjectMapper qualified by @AgentConfig with Guava support registered.
 */
package com.appdynamics.agent.sim.configuration;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.voltron.configuration.ConfigurationModule;
import com.appdynamics.voltron.utils.OptionalProvider;
import com.appdynamics.voltron.utils.overrides.Overrider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.LinkedBindingBuilder;

public class AgentConfigurationModule extends ConfigurationModule {

    @Override
    protected void configureOverrider(LinkedBindingBuilder<Optional<Overrider>> bindOverrider) {
      // The generic OptionalProvider<Overrider> type is named through an anonymous TypeLiteral so
      // Guice keeps its type argument.
      bindOverrider.toProvider(new TypeLiteral<OptionalProvider<Overrider>>(){});
    }

    @Override
  protected void configureMapper(LinkedBindingBuilder<ObjectMapper> bindMapper) {
    bindMapper.to(ObjectMapper.class);
  }

  @Override
  protected void configureConfigurationTimeout(LinkedBindingBuilder<Long> bindTimeoutMillis) {
    bindTimeoutMillis.toProvider(ConfigurationTimeoutProvider.class);
  }

  @AgentConfig
  @Provides @Singleton ObjectMapper getObjectMapper(ObjectMapper objectMapper) {
    // With GuavaModule registered, Jackson can read and write Guava types such as Optional.
    objectMapper.registerModule(new GuavaModule());
    return objectMapper;
  }

  private static class ConfigurationTimeoutProvider implements Provider<Long> {

    private final BootstrapConfiguration configuration;

    @Inject
    private ConfigurationTimeoutProvider(BootstrapConfiguration configuration) {
      this.configuration = configuration;
    }

    @Override
    public Long get() {
      // Read on each provision from the bootstrap main config timeout in milliseconds; a null
      // there is returned unchanged.
      return configuration.getMainConfigTimeoutMillis();
    }
  }
}
