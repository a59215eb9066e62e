/*
 * Maps one container stats sample from the Docker engine's JSON to Java fields through
 * JsonProperty names. The sample covers memory, current and previous CPU counters, network
 * counters per interface and block IO bytes. Unknown keys are ignored at every level, and missing
 * numeric keys read as 0 because the fields are primitives.
 */
package com.appdynamics.agent.sim.docker.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One stats sample of a container from the Docker engine.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DockerApiContainerMetricsRawData {
    /**
     * The engine's read time, kept as the raw string.
     */
    @JsonProperty("read") private String timeStamp;
    /**
     * Counters such as rx_bytes and tx_bytes per network interface.
     */
    @JsonProperty("networks") private Map<String, Map<String, Long>> networksInfoMap;
    @JsonProperty("blkio_stats") private BlkIOObject blkIOObject;
    @JsonProperty("memory_stats") private Memory memory;
    @JsonProperty("cpu_stats") private Cpus cpus;
    /**
     * The engine's previous reading. CPU used over the interval is cpus.totalUsage minus
     * preCpus.totalUsage, for example 5200000 minus 5000000 gives 200000.
     */
    @JsonProperty("precpu_stats") private Cpus preCpus;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Memory {
        /**
         * A missing usage or limit reads as 0, which cannot be told apart from a real 0.
         */
        @JsonProperty("usage") private long memUsage;
        @JsonProperty("limit") private long memLimit;
        /**
         * The stats object may be missing, leaving null, so callers must check it before reading
         * cache, rss or pgMajFault.
         */
        @JsonProperty("stats") private StatsObject statsObject;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class StatsObject {
        @JsonProperty("cache") private long cache;
        @JsonProperty("rss") private long rss;
        @JsonProperty("pgmajfault") private long pgMajFault;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Cpus {
        @JsonProperty("cpu_usage") private CpuUsageStats cpuUsageStats;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class CpuUsageStats {
        @JsonProperty("total_usage") private long totalUsage;
        /**
         * When the engine omits percpu_usage the list stays null, so a CPU count taken from its
         * size must handle null.
         */
        @JsonProperty("percpu_usage") private List<Long> perCpuUsage;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BlkIOObject {
        /**
         * A list of entries, each holding one operation name and its byte count. Other keys of an
         * entry, such as the device numbers, are dropped.
         */
        @JsonProperty("io_service_bytes_recursive") private List<BlkIOEntry> ioServiceBytesRecursive;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BlkIOEntry {
        /**
         * The operation name as Docker gives it, for example Read or Write, which totals are
         * grouped by.
         */
        @JsonProperty("op") private String op;
        @JsonProperty("value") private long value;
    }
}
