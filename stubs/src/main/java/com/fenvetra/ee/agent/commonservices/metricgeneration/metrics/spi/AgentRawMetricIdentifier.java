// Stand-in for the maker's common agent services library, which cannot be had: names a metric and how the controller rolls it up.
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;

import lombok.EqualsAndHashCode;
import lombok.Value;

/**
 * Identifiers are equal when their names are: a metric name has one aggregator type and one set
 * of rollups.
 */
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class AgentRawMetricIdentifier
{
    @EqualsAndHashCode.Include
    String name;
    MetricAggregatorType metricAggregatorType;
    MetricTimeRollupType timeRollupType;
    MetricClusterRollupType clusterRollupType;
    MetricHoleHandlingType holeHandlingType;
}
