package com.appdynamics.agent.sim.properties;

import com.appdynamics.agent.sim.properties.MachineLicensePropertiesProvider.LicenseCpuInfo;
import com.appdynamics.agent.sim.scheduling.annotations.SystemScheduler;
import com.appdynamics.sim.agent.extensions.api.machines.MachineProperties;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.Generated;
import lombok.extern.slf4j.Slf4j;

/**
 * Saves License Information in the Machine Properties Map and periodically updates it.
 * It is a little hacky as it assumes that the Virtual CPU Count will be differentiate number of processing units.
 */
@Slf4j
public class MachineLicensePropertiesMonitor implements Runnable {
  @Generated
  private final Object lock = new Object[0];
  private static final long MACHINE_LICENSE_UPDATE_INTERVAL_MILLIS = 30_000L;

  private final ScheduledExecutorService scheduler;
  private final MachineProperties machineProperties;
  private final MachineLicensePropertiesProvider propertiesProvider;

  private volatile ScheduledFuture<?> future;
  private volatile LicenseCpuInfo licenseCpuInfo;

  @Inject
  MachineLicensePropertiesMonitor(
      @SystemScheduler ScheduledExecutorService scheduler,
      MachineProperties machineProperties,
      @MonitoredMachineProperties MachineLicensePropertiesProvider propertiesProvider
  ) {
    this.scheduler = scheduler;
    this.machineProperties = machineProperties;
    this.propertiesProvider = propertiesProvider;
  }

  @Override
  public void run() {
    try {
      LicenseCpuInfo latestCpuInfo = propertiesProvider.getLicenseCpuInfo();
      if (licenseCpuInfo.getVirtualCpuCount() != latestCpuInfo.getVirtualCpuCount()) {
        licenseCpuInfo = latestCpuInfo;
        log.info("Detected new Virtual CPU Count: {}", licenseCpuInfo.getVirtualCpuCount());
        log.info("Detected new Logical CPU Count: {}", licenseCpuInfo.getLogicalCpuCount());
        log.info("Detected new Physical CPU Count: {}", licenseCpuInfo.getPhysicalCoreCount());
      }
      ImmutableMap.Builder<String, String> propertyBuilder = ImmutableMap.builder();
      propertiesProvider.populateCpuInfoProperties(propertyBuilder, licenseCpuInfo);
      propertyBuilder.build().forEach((key, value) -> machineProperties.updateProperty(key, value));
    } catch (Exception ex) {
      log.error("Error while running monitor", ex);
    }
  }

  @PostConstruct
  private void start() {
    synchronized (lock) {
      try {
        if (licenseCpuInfo == null) {
          licenseCpuInfo = propertiesProvider.getLicenseCpuInfo();
        }

        if (future == null) {
          log.debug("Scheduling monitor to run every {} milliseconds", MACHINE_LICENSE_UPDATE_INTERVAL_MILLIS);
          future = this.scheduler.scheduleAtFixedRate(this, MACHINE_LICENSE_UPDATE_INTERVAL_MILLIS, MACHINE_LICENSE_UPDATE_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        }
      } catch (Exception ex) {
        log.error("Error in scheduling monitor", ex);
      }
    }
  }

  @PreDestroy
  private void stop() {
    synchronized (lock) {
      log.debug("Stopping monitor.");
      if (future != null) {
        future.cancel(true);
        future = null;
      }
      licenseCpuInfo = null;
    }
  }
}
