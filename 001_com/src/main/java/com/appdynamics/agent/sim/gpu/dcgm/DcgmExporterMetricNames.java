/*
 * Maps each DCGM exporter metric name to a display label and to a setter that writes a numeric
 * reading into the matching part of a GpuDcgmMetricData.GpuData. Every constant's metricName
 * equals its own constant name, so a raw exporter name can be checked with isMetricIncluded and
 * then applied through update on the constant. Clock, power, temperature and memory readings are
 * truncated to long as they are. Pipe and activity ratios are multiplied by 100 first. PCIe byte
 * counts are divided by 1 MiB. Two constants accept a value and store nothing.
 */
package com.appdynamics.agent.sim.gpu.dcgm;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Each constant holds three things: the exporter key, a label for display, and the lambda that
 * decides which GpuData sub-object and field receives the value.
 */
public enum DcgmExporterMetricNames {

    /**
     * value.longValue() truncates toward zero, so a reading of 87.9 is stored as 87, not 88.
     */
    DCGM_FI_DEV_GPU_UTIL(
            "DCGM_FI_DEV_GPU_UTIL",
            "GPU Utilization",
            (gpuData, value) -> gpuData.getGpu().setUtilization(value.longValue())
    ),
    DCGM_FI_DEV_GPU_TEMP(
            "DCGM_FI_DEV_GPU_TEMP",
            "Gpu Temperature",
            (gpuData, value) -> gpuData.getGpu().setTemperature(value.longValue())
    ),
    DCGM_FI_DEV_MEM_COPY_UTIL(
            "DCGM_FI_DEV_MEM_COPY_UTIL",
            "Memory Utilization",
            (gpuData, value) -> gpuData.getMemory().setUtilization(value.longValue())
    ),
    DCGM_FI_DEV_MEMORY_TEMP(
            "DCGM_FI_DEV_MEMORY_TEMP",
            "Memory Temperature",
            (gpuData, value) -> gpuData.getMemory().setTemperature(value.longValue())
    ),
    DCGM_FI_DEV_BAR1_TOTAL(
            "DCGM_FI_DEV_BAR1_TOTAL",
            "BAR1 Total",
            (gpuData, value) -> gpuData.getBar1_memory().setTotal(value.longValue())
    ),
    DCGM_FI_DEV_BAR1_USED(
            "DCGM_FI_DEV_BAR1_USED",
            "BAR1 Used",
            (gpuData, value) -> gpuData.getBar1_memory().setUsed(value.longValue())
    ),
    DCGM_FI_DEV_BAR1_FREE(
            "DCGM_FI_DEV_BAR1_FREE",
            "BAR1 Free",
            (gpuData, value) -> gpuData.getBar1_memory().setFree(value.longValue())
    ),
    /**
     * Multiplying by 100 turns a 0-to-1 ratio into a whole percent, for example 0.4567 becomes
     * 45.67 and then 45 after the cast. Values below 0.01 are stored as 0.
     */
    DCGM_FI_PROF_PIPE_FP64_ACTIVE(
            "DCGM_FI_PROF_PIPE_FP64_ACTIVE",
            "FP64 Active",
            (gpuData, value) -> gpuData.getComputePipelines().setFp64_active((long) (value * 100.0))
    ),
    DCGM_FI_PROF_PIPE_FP32_ACTIVE(
            "DCGM_FI_PROF_PIPE_FP32_ACTIVE",
            "FP32 Active",
            (gpuData, value) -> gpuData.getComputePipelines().setFp32_active((long) (value * 100.0))
    ),
    DCGM_FI_PROF_PIPE_FP16_ACTIVE(
            "DCGM_FI_PROF_PIPE_FP16_ACTIVE",
            "FP16 Active",
            (gpuData, value) -> gpuData.getComputePipelines().setFp16_active((long) (value * 100.0))
    ),
    DCGM_FI_PROF_PIPE_TENSOR_HMMA_ACTIVE(
            "DCGM_FI_PROF_PIPE_TENSOR_HMMA_ACTIVE",
            "Tensor HMMA Active",
            (gpuData, value) -> gpuData.getComputePipelines().setHmma_active((long) (value * 100.0))
    ),
    DCGM_FI_PROF_PIPE_TENSOR_IMMA_ACTIVE(
            "DCGM_FI_PROF_PIPE_TENSOR_IMMA_ACTIVE",
            "Tensor IMMA Active",
            (gpuData, value) -> gpuData.getComputePipelines().setImma_active((long) (value * 100.0))
    ),
    DCGM_FI_PROF_PIPE_TENSOR_DFMA_ACTIVE(
            "DCGM_FI_PROF_PIPE_TENSOR_DFMA_ACTIVE",
            "Tensor DFMA Active",
            (gpuData, value) -> gpuData.getComputePipelines().setDfma_active((long) (value * 100.0))
    ),
    /**
     * Its name is still added to METRIC_NAMES, so isMetricIncluded returns true for it even though
     * update leaves gpuData unchanged. DCGM_FI_DEV_SUPPORTED_CLOCKS behaves the same way.
     */
    DCGM_FI_DEV_CLOCK_THROTTLE_REASONS(
            "DCGM_FI_DEV_CLOCK_THROTTLE_REASONS",
            "Clock Throttle Reasons",
            (gpuData, value) -> {} // This one doesn't update a specific field
    ),
    DCGM_FI_DEV_MEM_CLOCK(
            "DCGM_FI_DEV_MEM_CLOCK",
            "Memory Clock",
            (gpuData, value) -> gpuData.getClocks().setMemory(value.longValue())
    ),
    DCGM_FI_DEV_MAX_MEM_CLOCK(
            "DCGM_FI_DEV_MAX_MEM_CLOCK",
            "Max Memory Clock",
            (gpuData, value) -> gpuData.getClocks().setMax_memory(value.longValue())
    ),
    DCGM_FI_DEV_SUPPORTED_CLOCKS(
            "DCGM_FI_DEV_SUPPORTED_CLOCKS",
            "Supported Clocks",
            (gpuData, value) -> {} // This one doesn't update a specific field
    ),
    DCGM_FI_DEV_VIDEO_CLOCK(
            "DCGM_FI_DEV_VIDEO_CLOCK",
            "Video Clock",
            (gpuData, value) -> gpuData.getClocks().setVideo(value.longValue())
    ),
    DCGM_FI_DEV_MAX_VIDEO_CLOCK(
            "DCGM_FI_DEV_MAX_VIDEO_CLOCK",
            "Max Video Clock",
            (gpuData, value) -> gpuData.getClocks().setMax_video(value.longValue())
    ),
    DCGM_FI_DEV_SM_CLOCK(
            "DCGM_FI_DEV_SM_CLOCK",
            "SM Clock",
            (gpuData, value) -> gpuData.getClocks().setSm(value.longValue())
    ),
    DCGM_FI_DEV_MAX_SM_CLOCK(
            "DCGM_FI_DEV_MAX_SM_CLOCK",
            "Max SM Clock",
            (gpuData, value) -> gpuData.getClocks().setMax_sm(value.longValue())
    ),
    /**
     * The draw is truncated, not rounded, so 72.9 is stored as 72.
     */
    DCGM_FI_DEV_POWER_USAGE(
            "DCGM_FI_DEV_POWER_USAGE",
            "Power Usage",
            (gpuData, value) -> gpuData.getPower().setDraw(value.longValue())
    ),
    DCGM_FI_DEV_POWER_MGMT_LIMIT(
            "DCGM_FI_DEV_POWER_MGMT_LIMIT",
            "Power Management Limit",
            (gpuData, value) -> gpuData.getPower().setLimit(value.longValue())
    ),
    DCGM_FI_DEV_POWER_USAGE_INSTANT(
            "DCGM_FI_DEV_POWER_USAGE_INSTANT",
            "Instant Power Usage",
            (gpuData, value) -> gpuData.getPower().setUsed_instant(value.longValue())
    ),
    DCGM_FI_DEV_FB_TOTAL(
            "DCGM_FI_DEV_FB_TOTAL",
            "Framebuffer Total",
            (gpuData, value) -> gpuData.getFramebuffer_memory().setTotal(value.longValue())
    ),
    DCGM_FI_DEV_FB_USED(
            "DCGM_FI_DEV_FB_USED",
            "Framebuffer Used",
            (gpuData, value) -> gpuData.getFramebuffer_memory().setUsed(value.longValue())
    ),
    DCGM_FI_DEV_FB_FREE(
            "DCGM_FI_DEV_FB_FREE",
            "Framebuffer Free",
            (gpuData, value) -> gpuData.getFramebuffer_memory().setFree(value.longValue())
    ),
    DCGM_FI_DEV_FB_RESERVED(
            "DCGM_FI_DEV_FB_RESERVED",
            "Framebuffer Reserved",
            (gpuData, value) -> gpuData.getFramebuffer_memory().setReserved(value.longValue())
    ),

    /**
     * This value is stored as given, without the ×100 scaling used for the PROF ratios. A reading
     * of 63.8 is stored as 63.
     */
    DCGM_FI_DEV_FB_USED_PERCENT(
            "DCGM_FI_DEV_FB_USED_PERCENT",
            "Framebuffer Used (%)",
            (gpuData, value) -> gpuData.getFramebuffer_memory().setUsed_pct(value.longValue())
    ),

    DCGM_FI_DEV_PSTATE(
            "DCGM_FI_DEV_PSTATE",
            "P-State",
            (gpuData, value) -> gpuData.getPerformance().setP_state(value.longValue())
    ),

    /**
     * 1024 * 1024 is the int 1048576, which is promoted to double for the division. 5,242,880
     * bytes becomes 5, and 3,000,000 bytes becomes 2 after truncation.
     */
    DCGM_FI_PROF_PCIE_TX_BYTES(
            "DCGM_FI_PROF_PCIE_TX_BYTES",
            "PCIe TX Bytes",
            (gpuData, value) -> gpuData.getPerformance().setTx_throughput((long)(value / (1024 * 1024)))
    ),

    DCGM_FI_PROF_PCIE_RX_BYTES(
            "DCGM_FI_PROF_PCIE_RX_BYTES",
            "PCIe RX Bytes",
            (gpuData, value) -> gpuData.getPerformance().setRx_throughput((long)(value / (1024 * 1024)))
    ),

    /**
     * Scaled like the pipe ratios, so 0.25 becomes 25.
     */
    DCGM_FI_PROF_PIPE_TENSOR_ACTIVE(
            "DCGM_FI_PROF_PIPE_TENSOR_ACTIVE",
            "Tensor Pipe Active (%)",
            (gpuData, value) -> gpuData.getPerformance().setTensor_pipe_active_pct((long)(value * 100))
    ),

    DCGM_FI_PROF_DRAM_ACTIVE(
            "DCGM_FI_PROF_DRAM_ACTIVE",
            "DRAM Active (%)",
            (gpuData, value) -> gpuData.getPerformance().setDram_active_pct((long)(value * 100))
    ),

    DCGM_FI_PROF_GR_ENGINE_ACTIVE(
            "DCGM_FI_PROF_GR_ENGINE_ACTIVE",
            "Graphics\u2011Engine Active (%)",
            (gpuData, value) -> gpuData.getPerformance().setGraphics_engine_active_pct((long)(value * 100))
    );

    /**
     * This is the exact, case-sensitive key that METRIC_NAMES holds and that isMetricIncluded
     * compares against.
     */
    private final String metricName;
    private final String displayName;
    /**
     * The updater takes a boxed Double. Only update calls it, and the primitive it receives is
     * autoboxed.
     */
    private final BiConsumer<GpuDcgmMetricData.GpuData, Double> updater;

    DcgmExporterMetricNames(String metricName, String displayName,
                            BiConsumer<GpuDcgmMetricData.GpuData, Double> updater) {
        this.metricName = metricName;
        this.displayName = displayName;
        this.updater = updater;
    }

    public String getMetricName() { return metricName; }

    public String getDisplayName() { return displayName; }

    /**
     * If gpuData is null, every updater except the two no-op ones dereferences it and throws
     * NullPointerException. The update has no return value and no check.
     */
    public void update(GpuDcgmMetricData.GpuData gpuData, double value) {
        updater.accept(gpuData, value);
    }

    /**
     * The set is filled by the static block below. Enum constants are initialized before these
     * static members, so values() is already complete when the loop runs.
     */
    private static Set<String> METRIC_NAMES = new HashSet<>();
    static {
        for (DcgmExporterMetricNames metric : DcgmExporterMetricNames.values()) {
            METRIC_NAMES.add(metric.getMetricName());
        }
    }
    /**
     * The lookup needs an exact match: "DCGM_FI_DEV_GPU_UTIL" gives true and
     * "dcgm_fi_dev_gpu_util" gives false. HashSet.contains(null) returns false.
     */
    public static boolean isMetricIncluded(String givenMetricName) {
        return METRIC_NAMES.contains(givenMetricName);
    }
}
