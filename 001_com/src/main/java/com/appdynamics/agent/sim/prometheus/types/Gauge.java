/*
 * Gauge sample built through the shared Metric builder, adding a single double value.
 */
package com.appdynamics.agent.sim.prometheus.types;

import lombok.Getter;

public class Gauge extends Metric {

  @Getter
  private final double value;

  public Gauge(Builder builder) {
    super(builder);
    this.value = builder.value;
  }

  public static class Builder extends Metric.Builder<Builder> {
    /**
     * NaN stands for an unset value and is passed through by build().
     */
    private double value = Double.NaN;

    public Gauge build() {
      return new Gauge(this);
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
