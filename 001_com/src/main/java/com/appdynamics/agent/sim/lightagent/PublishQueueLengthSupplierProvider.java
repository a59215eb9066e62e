/*
 * Guice provider that hands back a new PublishQueueLengthSupplier on each get, with this class's
 * SLF4J logger wrapped in the supplier's logger type.
 */
package com.appdynamics.agent.sim.lightagent;

import com.google.inject.Provider;
import com.fenvetra.ee.agent.resolver.PublishQueueLengthSupplier;
import com.fenvetra.ee.util.logging.Slf4JLogger;

import lombok.extern.slf4j.Slf4j;

@Slf4j
class PublishQueueLengthSupplierProvider implements Provider<PublishQueueLengthSupplier>
{

    @Override
    public PublishQueueLengthSupplier get()
    {
        return new PublishQueueLengthSupplier(new Slf4JLogger(log));
    }
}
