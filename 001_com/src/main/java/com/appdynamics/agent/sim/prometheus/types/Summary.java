/*
 * Holds one Prometheus summary sample: its sample count, its sample sum and its quantile points.
 * The nested Builder collects these values, and build passes the builder itself to the
 * constructor, which copies the scalar fields across. Metric.Builder's self-typed generic lets the
 * shared setters return this Builder.
 */
package com.appdynamics.agent.sim.prometheus.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class Summary extends Metric {

  @Getter
  private final long sampleCount;

  @Getter
  private final double sampleSum;

  @Getter
  private final List<Quantile> quantiles;

  public Summary(Builder builder) {
    super(builder);
    this.sampleCount = builder.sampleCount;
    this.sampleSum = builder.sampleSum;
    // A read-only view backed by the builder's list, not a copy of it.
    this.quantiles = Collections.unmodifiableList(builder.quantiles);
  }

  @Getter
  @AllArgsConstructor
  public static class Quantile {
    private final double quantile;
    private final double value;
  }

  public static class Builder extends Metric.Builder<Builder> {
    private long sampleCount = 0;
    /**
     * NaN marks a sum that was never set, while the count starts at 0.
     */
    private double sampleSum = Double.NaN;
    private final List<Quantile> quantiles = new ArrayList<>();

    public Summary build() {
      return new Summary(this);
    }

    public Builder setSampleCount(long sampleCount) {
      this.sampleCount = sampleCount;
      return this;
    }

    public Builder setSampleSum(double sampleSum) {
      this.sampleSum = sampleSum;
      return this;
    }

    /**
     * Quantiles keep the order they are added in, and duplicates are not merged.
     */
    public Builder addQuantile(double quantile, double value) {
      quantiles.add(new Quantile(quantile, value));
      return this;
    }

    @Override
    protected Builder self() {
      return this;
    }
  }
}
