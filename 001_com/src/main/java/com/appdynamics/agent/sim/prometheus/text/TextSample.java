/*
 * One parsed sample from the text format, keeping the value and its full source line as strings on
 * top of the common Metric fields.
 */
package com.appdynamics.agent.sim.prometheus.text;

import com.appdynamics.agent.sim.prometheus.types.Metric;

import lombok.Getter;

public class TextSample extends Metric {

  /**
   * Stays unparsed text, unlike the double held by Counter and Gauge, so a value that is not a
   * number is still kept.
   */
  @Getter
  private final String value;

  /*
   * Raw sample line
   */
  @Getter
  private final String line;

  /**
   * Copies whatever the builder holds; fields never set stay null.
   */
  public TextSample(Builder builder) {
    super(builder);
    this.value = builder.value;
    this.line = builder.line;
  }

  public static class Builder extends Metric.Builder<Builder> {
    private String value;
    private String line;

    public TextSample build() {
      return new TextSample(this);
    }

    public Builder setValue(String value) {
      this.value = value;
      return this;
    }

    public Builder setLine(String line) {
      this.line = line;
      return this;
    }

    @Override
    protected Builder self() {
      return this;
    }
  }
}
