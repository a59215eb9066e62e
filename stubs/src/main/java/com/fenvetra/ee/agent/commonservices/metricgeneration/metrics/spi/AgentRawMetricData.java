// Stand-in for the maker's common agent services library, which cannot be had: one metric's aggregated value for a timeslice.
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import com.fenvetra.ee.controller.api.dto.RawMetricValue;

import lombok.Value;

@Value
public class AgentRawMetricData
{
    AgentRawMetricIdentifier identifier;
    RawMetricValue value;
}
