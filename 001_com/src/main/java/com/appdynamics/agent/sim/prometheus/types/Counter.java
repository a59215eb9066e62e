/*
 * Counter sample built through the shared Metric builder, adding a single double value.
 */
package com.appdynamics.agent.sim.prometheus.types;

import lombok.Getter;

public class Counter extends Metric {

  @Getter
  private final double value;

  public Counter(Builder builder) {
    super(builder);
    this.value = builder.value;
  }

  public static class Builder extends Metric.Builder<Builder> {
    /**
     * NaN marks a value that was never set, and build() does not reject it.
     */
    private double value = Double.NaN;

    public Counter build() {
      return new Counter(this);
    }

    public Builder setValue(double value) {
      this.value = value;
      return this;
    }

    @Override
    protected Builder self() {
      return this;
    }
  }
}
