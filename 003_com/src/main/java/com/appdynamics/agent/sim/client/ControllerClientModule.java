package com.appdynamics.agent.sim.client;

import com.appdynamics.voltron.rest.client.FeignClientBindingUtils;
import com.google.inject.AbstractModule;

/**
 * The controller's REST client: its transport settings, its services, and the agent's login on
 * every request.
 */
public class ControllerClientModule extends AbstractModule {
    private static final String CLIENT_NAME = "ControllerClient";

    @Override
    protected void configure() {
        install(new ControllerClientBuilderModule(CLIENT_NAME));
        install(new ControllerClientServicesModule(CLIENT_NAME));
        FeignClientBindingUtils.bindRequestInterceptor(binder(), CLIENT_NAME).to(AgentAuthRequestInterceptor.class);
    }
}
