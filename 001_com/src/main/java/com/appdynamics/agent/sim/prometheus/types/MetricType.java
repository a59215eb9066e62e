package com.appdynamics.agent.sim.prometheus.types;

/**
 * The four metric kinds, one per walker sample callback.
 */
public enum MetricType {
  COUNTER,
  GAUGE,
  SUMMARY,
  HISTOGRAM,
}
