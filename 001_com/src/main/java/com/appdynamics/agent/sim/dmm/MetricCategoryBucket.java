/*
 * One entry of the metric-category JSON file read by FileMetricOverriderDataSet: a monitoring mode
 * plus the metric names that mode applies to.
 */
package com.appdynamics.agent.sim.dmm;

import com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@AllArgsConstructor
@Getter
class MetricCategoryBucket {
    private DynamicMonitoringModeAgent mode;
    private List<String> metrics;
}
