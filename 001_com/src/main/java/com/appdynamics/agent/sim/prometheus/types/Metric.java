package com.appdynamics.agent.sim.prometheus.types;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

/**
 * One sample line group of a Prometheus metric family: its name and labels. Subclasses add the
 * values.
 */
public abstract class Metric {

  @Getter
  private final String name;

  /**
   * Never null; a metric without labels has an empty map.
   */
  @Getter
  private final Map<String, String> labels;

  public Metric(Builder<?> builder) {
    this.name = builder.name;
    this.labels = builder.labels == null
        ? Collections.<String, String>emptyMap()
        : Collections.unmodifiableMap(builder.labels);
  }

  public abstract static class Builder<B extends Builder<B>> {
    private String name;
    private Map<String, String> labels;

    public B setName(String name) {
      this.name = name;
      return self();
    }

    public B addLabel(String name, String value) {
      if (labels == null) {
        labels = new LinkedHashMap<>();
      }
      labels.put(name, value);
      return self();
    }

    public B addLabels(Map<String, String> map) {
      for (Map.Entry<String, String> entry : map.entrySet()) {
        addLabel(entry.getKey(), entry.getValue());
      }
      return self();
    }

    public abstract Metric build();

    protected abstract B self();
  }
}
