/*
 * Wires the second-stage system and its helper types as Guice bindings. It also registers three
 * configuration listeners, and each forwards its configuration to the single SecondStageSystem
 * instance.
 */
package com.appdynamics.agent.sim.main;

import com.appdynamics.agent.sim.dmm.DynamicMonitoringFeatureResolver;
import com.appdynamics.sim.common.biz.shared.machines.AgentMonitorConfig;
import com.appdynamics.sim.common.biz.shared.machines.AgentRegistrationConfig;
import com.appdynamics.sim.common.biz.shared.machines.Features;
import com.appdynamics.sim.common.biz.shared.machines.TransientFeatures;
import com.appdynamics.voltron.FrameworkBootstrap;
import com.appdynamics.voltron.configuration.ConfigurationClientModule;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Binds the main system and the configuration listeners that feed it the features
 * deciding what to start.
 */
public class SecondStageModule extends AbstractModule {
    protected void configure() {
        // Singleton so every listener and MachineAgentEnabledFeatures share one system and its
        // feature state.
        bind(SecondStageSystem.class).in(Scopes.SINGLETON);
        bind(FrameworkBootstrap.Factory.class);
        bind(MachineAgentEnabledFeatures.class).in(Scopes.SINGLETON);
        bind(DynamicMonitoringFeatureResolver.class).in(Scopes.SINGLETON);

        install(new ConfigurationClientModule() {
            protected void configureListenersAndValidators() {
                // "_features" is both a listened config here and an injectable config below.
                bindConfigListener("_features", Features.class).to(SecondStageFeaturesListener.class);
                bindConfigListener("_agentRegistrationConfig", AgentRegistrationConfig.class)
                        .to(SecondStageRegistrationListener.class);
                bindConfigListener("_transientFeatures", TransientFeatures.class).to(TransientFeaturesListener.class);
                // Injectable configs start from these defaults; Features.EMPTY keeps the main
                // system from starting until real features arrive.
                bindInjectableConfig("_features", Features.class, Features.EMPTY, true);
                bindInjectableConfig("_agentMonitoringConfig", AgentMonitorConfig.class, new AgentMonitorConfig(), true);
            }
        });
    }
}
