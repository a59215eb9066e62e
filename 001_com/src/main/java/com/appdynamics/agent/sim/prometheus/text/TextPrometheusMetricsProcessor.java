/*
 * Plugs the text exposition format into the generic metrics processor. The parser it creates reads
 * the stream given to the constructor. Because the processor's family type and its result type are
 * both CustomMetricFamily, convert hands each parsed family on unchanged.
 */
package com.appdynamics.agent.sim.prometheus.text;

import com.appdynamics.agent.sim.prometheus.PrometheusMetricsProcessor;
import com.appdynamics.agent.sim.prometheus.types.CustomMetricFamily;
import com.appdynamics.agent.sim.prometheus.walkers.IPrometheusMetricsWalker;

import java.io.InputStream;

public class TextPrometheusMetricsProcessor<M>
    extends PrometheusMetricsProcessor<CustomMetricFamily, M> {

  public TextPrometheusMetricsProcessor(final InputStream inputStream,
                                        final IPrometheusMetricsWalker<M> theWalker,
                                        final M metricData) {
    super(inputStream, theWalker, metricData);
  }

  @Override
  public TextPrometheusMetricDataParser createPrometheusMetricDataParser() {
    // Each call builds a new parser over the same stream, so every parser created shares one read
    // position.
    return new TextPrometheusMetricDataParser(getInputStream());
  }

  @Override
  protected CustomMetricFamily convert(final CustomMetricFamily metricFamily) {
    return metricFamily;
  }
}
