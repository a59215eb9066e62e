/*
 * Supplies the four services AppdynamicsAgent copies during class initialization; a null return
 * from any getter leaves that service at its no-op default.
 */
package com.appdynamics.agent.sdk.bootstrap;

import com.appdynamics.agent.sdk.IEumDelegate;
import com.appdynamics.agent.sdk.IEventPublisher;
import com.appdynamics.agent.sdk.IMetricPublisher;

/**
 * Entry point for agent classes
 *
 */
public interface ISdkBootstrapFacade {

    IMetricPublisher getMetricPublisher();
    IEventPublisher getEventPublisher();
    IEumDelegate getEumDelegate();
    ISdkTransactionDelegate getTransactionDelegate();
}
