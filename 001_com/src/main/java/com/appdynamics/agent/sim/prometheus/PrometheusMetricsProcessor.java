/*
 * Drives one pass over a scrape. A subclass supplies the format-specific parser and the conversion
 * to CustomMetricFamily. walk pulls families until the parser returns null, filters them by name
 * through the walker, and calls the walker method that matches each family's type for every
 * metric. All results go into the metricData object given to the constructor, which every walker
 * call receives.
 */
package com.appdynamics.agent.sim.prometheus;

import com.appdynamics.agent.sim.prometheus.types.Counter;
import com.appdynamics.agent.sim.prometheus.types.CustomMetricFamily;
import com.appdynamics.agent.sim.prometheus.types.Gauge;
import com.appdynamics.agent.sim.prometheus.types.Histogram;
import com.appdynamics.agent.sim.prometheus.types.Metric;
import com.appdynamics.agent.sim.prometheus.types.Summary;
import com.appdynamics.agent.sim.prometheus.walkers.IPrometheusMetricsWalker;

import java.io.IOException;
import java.io.InputStream;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * Reads the metric families of one scrape, in format T, and hands each included family and its
 * metrics to the walker, which gathers them into the metric data M.
 */
public abstract class PrometheusMetricsProcessor<T, M> {

  @Getter(AccessLevel.PROTECTED)
  private final InputStream inputStream;
  private final IPrometheusMetricsWalker<M> walker;
  /**
   * Owned by the caller; the walker fills it and this class only passes it along.
   */
  private final M metricData;

  public PrometheusMetricsProcessor(InputStream inputStream, IPrometheusMetricsWalker<M> walker, M metricData) {
    this.inputStream = inputStream;
    this.walker = walker;
    this.metricData = metricData;
  }

  /**
   * walkFinish is called even when reading fails part way.
   */
  public void walk() throws IOException {
    // A new parser for each walk, built by the subclass over the protected inputStream.
    PrometheusMetricDataParser<T> parser = createPrometheusMetricDataParser();
    int familiesProcessed = 0;
    int metricsProcessed = 0;
    // Called before the try, so if walkStart throws, walkFinish is not called.
    walker.walkStart();
    try {
      T parsed;
      while ((parsed = parser.parse()) != null) {
        CustomMetricFamily family = convert(parsed);
        // Excluded families are skipped before any walker call and are not counted, so the family
        // index passed on counts only included families.
        if (!walker.isMetricIncluded(family.getName())) {
          continue;
        }
        walker.walkMetricFamily(family, familiesProcessed, metricData);
        // index restarts at 0 in each family while metricsProcessed keeps counting: families of 2
        // and 3 metrics give indexes 0,1 then 0,1,2 and a total of 5.
        int index = 0;
        for (Metric metric : family.getMetrics()) {
          // Each cast relies on the family's type matching the metric's class; a mismatch throws
          // ClassCastException.
          switch (family.getType()) {
            case COUNTER:
              walker.walkCounterMetric(family, (Counter) metric, index, metricData);
              break;
            case GAUGE:
              walker.walkGaugeMetric(family, (Gauge) metric, index, metricData);
              break;
            case SUMMARY:
              walker.walkSummaryMetric(family, (Summary) metric, index, metricData);
              break;
            case HISTOGRAM:
              walker.walkHistogramMetric(family, (Histogram) metric, index, metricData);
              break;
            default:
              throw new IllegalStateException("Unknown metric type " + family.getType());
          }
          index++;
          metricsProcessed++;
        }
        familiesProcessed++;
      }
    } finally {
      // Counts hold only finished work: if a family fails part way, its metrics read so far are
      // counted but the family is not.
      walker.walkFinish(familiesProcessed, metricsProcessed);
    }
  }

  protected abstract PrometheusMetricDataParser<T> createPrometheusMetricDataParser();

  protected abstract CustomMetricFamily convert(T metricFamily);
}
