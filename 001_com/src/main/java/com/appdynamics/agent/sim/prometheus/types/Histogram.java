/*
 * Holds one histogram metric: the name and labels from Metric plus the sample count, the sample
 * sum and the cumulative buckets, all set through the Builder before build. The text parser adds
 * one bucket per le sample, so bucket order follows the input.
 */
package com.appdynamics.agent.sim.prometheus.types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

public class Histogram extends Metric {

  @Getter
  private final long sampleCount;

  @Getter
  private final double sampleSum;

  /**
   * Cumulative counts, one per upper bound, in the order the buckets were read.
   */
  @Getter
  private final List<Bucket> buckets;

  public Histogram(Builder builder) {
    super(builder);
    this.sampleCount = builder.sampleCount;
    this.sampleSum = builder.sampleSum;
    // A read-only view over the builder's bucket list, not a copy.
    this.buckets = Collections.unmodifiableList(builder.buckets);
  }

  @Getter
  @AllArgsConstructor
  public static class Bucket {
    private final double upperBound;
    private final long cumulativeCount;
  }

  public static class Builder extends Metric.Builder<Builder> {
    private long sampleCount = 0;
    /**
     * NaN marks a sum that was never set, which keeps it apart from a real sum of 0; the count
     * defaults to 0.
     */
    private double sampleSum = Double.NaN;
    private final List<Bucket> buckets = new ArrayList<>();

    public Histogram build() {
      return new Histogram(this);
    }

    public Builder setSampleCount(long sampleCount) {
      this.sampleCount = sampleCount;
      return this;
    }

    public Builder setSampleSum(double sampleSum) {
      this.sampleSum = sampleSum;
      return this;
    }

    public Builder addBucket(double upperBound, long cumulativeCount) {
      buckets.add(new Bucket(upperBound, cumulativeCount));
      return this;
    }

    /**
     * Lets the inherited setName and addLabel calls return this Builder type, so a chain can still
     * reach the histogram setters.
     */
    @Override
    protected Builder self() {
      return this;
    }
  }
}
