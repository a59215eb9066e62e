/*
 * Supplies the host id string: the value from the bootstrap configuration when it is non-null and
 * non-empty, otherwise the identifier found by the host identifier resolver. RegistrationModule
 * binds this provider as a singleton, so the lookup runs once per injector.
 */
package com.appdynamics.agent.sim.registration;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.ProvisionException;
import com.fenvetra.ee.agent.resolver.DefaultHostIdentifierResolver;
import com.fenvetra.ee.agent.systemagent.logger.Slf4jLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HostIdProvider implements Provider<String> {
    private static final Logger log = LoggerFactory.getLogger(HostIdProvider.class);

    BootstrapConfiguration configuration;

    @Inject
    HostIdProvider(BootstrapConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String get() {

        String hostId = configuration.getHostId();
        if (hostId == null || hostId.isEmpty()) {
            DefaultHostIdentifierResolver hostIdentifierResolver = new DefaultHostIdentifierResolver(new Slf4jLogger(log));
            hostIdentifierResolver.run();
            if (!hostIdentifierResolver.resolutionSucceeded()) {
                // Guice reports this ProvisionException when the @HostId value is injected, so a
                // failed resolution stops creation of anything that depends on the host id.
                throw new ProvisionException("Could not get the host identifier.");
            }
            hostId = hostIdentifierResolver.getUniqueHostIdentifier();
        }

        return hostId;
    }

}
