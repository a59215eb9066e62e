/*
 * Factory that builds a MetricGenerationService on top of a given event generation service.
 */
package com.appdynamics.agent.sim.lightagent;

import com.fenvetra.ee.agent.commonservices.eventgeneration.IEventGenerationService;
import com.fenvetra.ee.agent.commonservices.metricgeneration.MetricGenerationService;

interface MetricGenerationServiceFactory
{
    MetricGenerationService create(IEventGenerationService eventGenerationService);
}
