/*
 * Holds one containerd metrics sample as plain Lombok value objects, built through builders or
 * constructors instead of JSON. Its nesting mirrors the Docker stats model, so both sources can be
 * handled alike.
 */
package com.appdynamics.agent.sim.containerd.model;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One metrics sample of a containerd task, in the shape of a Docker stats sample.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ContainerdApiContainerMetricsRawData {
    private String timeStamp;
    /**
     * Values are wildcard-typed, so readers must cast each entry themselves.
     */
    private Map<String, ?> networksInfoMap;
    private BlkIOObject blkIOObject;
    private Memory memory;
    private Cpus cpus;
    /**
     * Previous CPU counters, paired with cpus so that usage can be taken as the difference between
     * the two readings.
     */
    private Cpus preCpus;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Memory {
        private long memUsage;
        private long memLimit;
        private StatsObject statsObject;
    }

    /**
     * StatsObject and CpuUsageStats have no builder and are created through their all-args
     * constructors.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class StatsObject {
        private long cache;
        private long rss;
        private long pgMajFault;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Cpus {
        private CpuUsageStats cpuUsageStats;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CpuUsageStats {
        private long totalUsage;
        /**
         * A missing list stays null, so callers that take its size must handle null.
         */
        private List<Long> perCpuUsage;
    }

    /**
     * Carries no fields, so no block IO figures travel in this sample.
     */
    @Data
    @NoArgsConstructor
    public static class BlkIOObject {
    }
}
