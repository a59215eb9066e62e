package com.appdynamics.agent.sim.prometheus;

import java.io.IOException;
import java.io.InputStream;

import lombok.AccessLevel;
import lombok.Getter;

/**
 * Reads metric families of type T from a stream, one per call.
 */
public abstract class PrometheusMetricDataParser<T> {

  @Getter(AccessLevel.PROTECTED)
  private final InputStream inputStream;

  public PrometheusMetricDataParser(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  /**
   * @return the next metric family, or null when the stream is exhausted
   */
  public abstract T parse() throws IOException;
}
