/*
 * Keeps each SIM machine's monitoring mode in a map keyed by machine ID and answers KPI for any ID
 * with no entry. Reads take the injected lock's read side and updates take its write side. This
 * means removeAll clears a whole batch of IDs before any reader can look again, even though the
 * map itself is a ConcurrentHashMap.
 */
package com.appdynamics.agent.sim.dmm;

import com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;

import lombok.extern.slf4j.Slf4j;

/**
 * Dynamic monitoring mode manager
 */
@Slf4j
public class DynamicMonitoringModeManager {

    private static final DynamicMonitoringModeAgent DEFAULT_MODE = DynamicMonitoringModeAgent.KPI;
    private final ReadWriteLock lock;
    private final Map<Long, DynamicMonitoringModeAgent> simMachineIdToMonitoringMode;

    @Inject
    DynamicMonitoringModeManager(@Dmm ReadWriteLock lock) {
        this.lock                        = lock;
        this.simMachineIdToMonitoringMode = new ConcurrentHashMap<>();
    }

    @VisibleForTesting
    public DynamicMonitoringModeAgent get(long simMachineId) {
        try {
            lock.readLock().lock();
            final DynamicMonitoringModeAgent mode = simMachineIdToMonitoringMode.get(simMachineId);
            if (mode != null) {
                return mode;
            }
        } finally {
            lock.readLock().unlock();
        }
        // Reached only when no entry exists, so callers can't tell a stored KPI from a machine
        // never seen.
        return DEFAULT_MODE;
    }

    public void put(long simMachineId, DynamicMonitoringModeAgent dynamicMonitoringMode) {
        try {
            lock.writeLock().lock();
            // A later put for the same ID replaces the earlier mode; a null mode makes
            // ConcurrentHashMap throw NullPointerException.
            simMachineIdToMonitoringMode.put(simMachineId, dynamicMonitoringMode);
        } finally {
            lock.writeLock().unlock();
        }
    }

    Set<Long> getAllMachineIds() {
        try {
            this.lock.readLock().lock();
            // Copying under the read lock gives a snapshot that later puts and removals leave
            // unchanged.
            return ImmutableSet.copyOf(this.simMachineIdToMonitoringMode.keySet());
        } finally {
            this.lock.readLock().unlock();
        }
    }

    void removeAll(Set<Long> machineIds) {
        log.debug("Removing machines IDs : {} from machine ID to dmm mode map.", machineIds);

        try {
            this.lock.writeLock().lock();

            for (long machineId : machineIds) {
                this.simMachineIdToMonitoringMode.remove(machineId);
            }
        } finally {
            this.lock.writeLock().unlock();
        }
    }
}
