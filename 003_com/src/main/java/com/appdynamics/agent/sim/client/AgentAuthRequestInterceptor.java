/*
 * Adds HTTP basic authentication to each controller request. The constructor builds the credential
 * once from the bootstrap account name and access key, and apply passes every template to Feign's
 * basic-auth interceptor.
 */
package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.inject.Inject;

import feign.RequestInterceptor;
import feign.RequestTemplate;
import feign.auth.BasicAuthRequestInterceptor;

class AgentAuthRequestInterceptor implements RequestInterceptor {
    private final RequestInterceptor delegate;

    @Inject
    AgentAuthRequestInterceptor(BootstrapConfiguration configuration) {
        // For example, account "customer1" gives user name "singularity-agent@customer1".
        String username = "singularity-agent@" + configuration.getAccountName();
        String password = configuration.getAccountAccessKey();
        delegate = new BasicAuthRequestInterceptor(username, password);
    }

    @Override
    public void apply(RequestTemplate template) {
        delegate.apply(template);
    }
}
