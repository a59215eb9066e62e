/*
 * Stores machine properties as strings in a MachineKeyValue. The raw-data overload resolves a
 * result that may have failed into a plain write, either of the read value or of a fallback.
 */
package com.appdynamics.agent.sim.properties;

import com.appdynamics.agent.sim.machineKeyValue.MachineKeyValue;
import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;
import com.appdynamics.sim.agent.extensions.api.rawdata.RawDataString;
import com.google.common.base.Optional;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

/**
 * Default implementation of MachineProperties
 */
@ToString
@AllArgsConstructor
@EqualsAndHashCode
@Slf4j
public class DefaultMachineProperties implements MachineProperties {

  /**
   * Every write and the map view go through this one store.
   */
  private final MachineKeyValue<String> machineKeyValue;


  @Override
  public void updateProperty(String propertyName, String propertyValue) {
    machineKeyValue.put(propertyName, propertyValue);
  }

  /**
   * If the raw value is absent, the error is logged and the default is written when present. With
   * no default, nothing is written and any earlier value stays.
   */
  public void updateProperty(String propertyName, RawDataString rawDataString, Optional<String> defaultValue) {
    if (!rawDataString.isPresent()) {
      log.debug("Error getting property for {}: {}", propertyName, rawDataString.getError());
      if (defaultValue.isPresent()) {
        updateProperty(propertyName, defaultValue.get());
      }
    } else {
      // A present value always wins over the default.
      updateProperty(propertyName, rawDataString.get());
    }
  }

  @Override
  public Map<String, String> toMap() {
    return machineKeyValue.toMap();
  }

}
