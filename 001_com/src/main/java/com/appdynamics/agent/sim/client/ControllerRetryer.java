package com.appdynamics.agent.sim.client;

import com.appdynamics.agent.sim.configuration.bootstrap.BootstrapConfiguration;
import com.appdynamics.voltron.rest.client.VoltronRetryer;
import com.google.inject.Inject;

import feign.RetryableException;
import feign.Retryer;

import lombok.extern.slf4j.Slf4j;

/**
 * Wraps the Voltron default retryer, using the initial period, maximum period and maximum retries
 * from the bootstrap configuration.
 */
@Slf4j
class ControllerRetryer implements Retryer {
    private final Retryer delegate;

    /**
     * Properly initializes a controller retryer with default values
     *
     * @param bootstrapConfiguration Contains information on how to retry
     */
    @Inject
    private ControllerRetryer(
            BootstrapConfiguration bootstrapConfiguration) {
        delegate = VoltronRetryer.createWithDefaultRetryer(
                bootstrapConfiguration.getRequestInitialRetryPeriod(),
                bootstrapConfiguration.getRequestMaxRetryPeriod(),
                bootstrapConfiguration.getRequestMaxRetries());
    }

    /**
     * Internal constructor used internally in the clone() method
     *
     * @param delegate The delegate retryer created in the clone() method
     */
    private ControllerRetryer(
            Retryer delegate) {
        this.delegate = delegate;
    }

    @Override
    public void continueOrPropagate(RetryableException e) {
        delegate.continueOrPropagate(e);
    }

    @Override
    public Retryer clone() {
        log.debug("New controller Retryer");

        // Cloning the delegate gives each request its own attempt count and backoff, so retries
        // from one call never carry into the next.
        return new ControllerRetryer(delegate.clone());
    }
}
