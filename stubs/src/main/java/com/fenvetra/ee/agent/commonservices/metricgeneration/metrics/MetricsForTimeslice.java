// Stand-in for the maker's common agent services library, which cannot be had: the aggregated metric values of one timeslice.
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.AgentRawMetricData;

import java.util.List;

import lombok.Value;

@Value
public class MetricsForTimeslice
{
    /**
     * Start and end of the timeslice in controller time, in milliseconds.
     */
    long timesliceStartTimestamp;
    long timesliceEndTimestamp;
    List<AgentRawMetricData> metrics;
}
