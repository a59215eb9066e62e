/*
 * Holds the per-GPU readings of one DCGM scrape as a map of GpuData. Each GpuData keeps the
 * exporter's raw labels and groups its long-valued readings into small Lombok data classes such as
 * clocks, power and memory. Callers fill the map by key and read or write each group through the
 * getters and setters that Lombok generates.
 */
package com.appdynamics.agent.sim.gpu.dcgm;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * GPU readings taken from a DCGM exporter, keyed by "gpu" plus the exporter's gpu label.
 */
@Data
public class GpuDcgmMetricData {

    private final Map<String, GpuData> gpus = new HashMap<>();

    /**
     * The readings of one GPU. Every group exists from the start, so a reading can be stored
     * without checks.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class GpuData {
        @Builder.Default
        private Map<String, String> gpuLabels = new HashMap<>();
        @Builder.Default
        private Gpu gpu = new Gpu();
        @Builder.Default
        private Memory memory = new Memory();
        /**
         * Lombok takes accessor names from the field names as written, so these are getBar1_memory
         * and getFramebuffer_memory.
         */
        @Builder.Default
        private Bar1Memory bar1_memory = new Bar1Memory();
        @Builder.Default
        private ComputePipelines computePipelines = new ComputePipelines();
        @Builder.Default
        private Clocks clocks = new Clocks();
        @Builder.Default
        private Power power = new Power();
        @Builder.Default
        private FramebufferMemory framebuffer_memory = new FramebufferMemory();
        @Builder.Default
        private Performance performance = new Performance();
    }

    @Data
    public static class Gpu {
        /**
         * Readings are primitive longs, so a value never reported stays 0 and cannot be told apart
         * from a real zero.
         */
        private long utilization;
        private long temperature;
    }

    @Data
    public static class Memory {
        private long utilization;
        private long temperature;
    }

    @Data
    public static class Bar1Memory {
        private long total;
        private long used;
        private long free;
    }

    @Data
    public static class ComputePipelines {
        private long fp64_active;
        private long fp32_active;
        private long fp16_active;
        private long hmma_active;
        private long imma_active;
        private long dfma_active;
    }

    @Data
    public static class Clocks {
        private long memory;
        private long max_memory;
        private long video;
        private long max_video;
        private long sm;
        private long max_sm;
    }

    @Data
    public static class Power {
        private long draw;
        private long limit;
        private long used_instant;
    }

    @Data
    public static class FramebufferMemory {
        private long total;
        private long used;
        private long free;
        private long reserved;
        private long used_pct;
    }

    @Data
    public static class Performance {
        private long p_state;
        private long tx_throughput;
        private long rx_throughput;
        private long tensor_pipe_active_pct;
        private long dram_active_pct;
        private long graphics_engine_active_pct;
    }
}
