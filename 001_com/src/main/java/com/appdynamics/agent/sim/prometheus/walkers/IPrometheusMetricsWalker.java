package com.appdynamics.agent.sim.prometheus.walkers;

import com.appdynamics.agent.sim.prometheus.types.Counter;
import com.appdynamics.agent.sim.prometheus.types.CustomMetricFamily;
import com.appdynamics.agent.sim.prometheus.types.Gauge;
import com.appdynamics.agent.sim.prometheus.types.Histogram;
import com.appdynamics.agent.sim.prometheus.types.Summary;

/**
 * Visits the metric families of one scrape and gathers what it needs into the accumulator M.
 */
public interface IPrometheusMetricsWalker<M> {

  void walkStart();

  void walkFinish(int familiesProcessed, int metricsProcessed);

  void walkMetricFamily(CustomMetricFamily metricFamily, int index, M metricData);

  void walkCounterMetric(CustomMetricFamily metricFamily, Counter counter, int index, M metricData);

  void walkGaugeMetric(CustomMetricFamily metricFamily, Gauge gauge, int index, M metricData);

  void walkSummaryMetric(CustomMetricFamily metricFamily, Summary summary, int index, M metricData);

  void walkHistogramMetric(CustomMetricFamily metricFamily, Histogram histogram, int index, M metricData);

  /**
   * Families whose name is not included are skipped whole.
   */
  boolean isMetricIncluded(String metricName);
}
