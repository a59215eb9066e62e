package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.sim.controller.rest.machines.SimMachinesService;
import com.appdynamics.sim.controller.rest.processes.SimProcessesService;
import com.appdynamics.voltron.rest.client.FeignClientModule;
import com.appdynamics.voltron.rest.client.proxy.ProxyConfiguration;
import com.appdynamics.voltron.rest.client.ssl.SslModule;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.google.inject.binder.LinkedBindingBuilder;

public class ControllerClientModule extends FeignClientModule {
    @Override
    protected void configureRestServices() {
        serve(SimMachinesService.class).fromUrlByProvider(ControllerUrlProvider.class);
        serve(SimProcessesService.class).fromUrlByProvider(ControllerUrlProvider.class);
        addRequestInterceptor().klass(AgentAuthRequestInterceptor.class);
    }

    @Override
    protected SslModule configureSslModule() {
        return new ControllerSslModule();
    }

    @Override
    protected void configureProxy(LinkedBindingBuilder<ProxyConfiguration> bind) {
        bind.toProvider(ControllerProxyProvider.class).in(Scopes.SINGLETON);
    }

    static class ControllerUrlProvider implements Provider<String> {
        private final String url;

        @Inject
        ControllerUrlProvider(BootstrapConfiguration bootstrapConfiguration) {
            StringBuilder builder = new StringBuilder();
            if(bootstrapConfiguration.isControllerSslEnabled()) {
                builder.append("https://");
            } else {
                builder.append("http://");
            }
            builder.append(bootstrapConfiguration.getControllerHost()).append(":").append(bootstrapConfiguration.getControllerPort())
                    .append("/controller").append("/sim");
            url = builder.toString();
        }

        @Override
        public String get() {
            return url;
        }
    }
}
