/*
 * Carries one metric family from a parser to the metrics processor. The Builder collects the name,
 * help, type and metrics, and build passes them to the constructor, which exposes them through
 * getters only.
 */
package com.appdynamics.agent.sim.prometheus.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

/**
 * A Prometheus metric family: the metrics that share one name, help text and type.
 */
public class CustomMetricFamily {

  @Getter
  private final String name;

  @Getter
  private final String help;

  @Getter
  private final MetricType type;

  @Getter
  private final List<Metric> metrics;

  public CustomMetricFamily(Builder builder) {
    this.name = builder.name;
    this.help = builder.help;
    this.type = builder.type;
    // A read-only view over the builder's list, not a copy, so metrics added to the same builder
    // after build also appear here.
    this.metrics = Collections.unmodifiableList(builder.metrics);
  }

  public static class Builder {
    private String name;
    private String help;
    /**
     * Left null unless set; the processor switches on this type, and a switch on a null enum
     * throws NullPointerException.
     */
    private MetricType type;
    /**
     * Starts empty, so a family built without any addMetric call has an empty list rather than
     * null.
     */
    private final List<Metric> metrics = new ArrayList<>();

    public CustomMetricFamily build() {
      return new CustomMetricFamily(this);
    }

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setHelp(String help) {
      this.help = help;
      return this;
    }

    public Builder setType(MetricType type) {
      this.type = type;
      return this;
    }

    public Builder addMetric(Metric metric) {
      metrics.add(metric);
      return this;
    }
  }
}
