/*
 * Holds metric path strings for GPU data, each a pipe-separated path under Hardware Resources|GPU
 * with a {0} slot for the per-GPU segment, plus two node-level paths with no slot. Callers pass a
 * template and a value to format, which swaps the slot for that value by plain text replacement,
 * so the strings need no other parsing.
 */
package com.appdynamics.agent.sim.gpu;

public class GpuPerformanceMetricsTemplate {

    /**
     * The per-GPU core readings live in a GPU folder nested under the filled-in segment, so
     * utilization appears as Hardware Resources|GPU|<value>|GPU|Utilization (%).
     */
    public static final String GPU_UTILIZATION_PCT_TEMPLATE                       = "Hardware Resources|GPU|{0}|GPU|Utilization (%)";
    public static final String GPU_TEMPERATURE_TEMPLATE                           = "Hardware Resources|GPU|{0}|GPU|Temperature (C)";
    /**
     * Fan speed sits directly under the per-GPU segment, not in the nested GPU folder like
     * utilization and temperature.
     */
    public static final String GPU_FAN_SPEED_TEMPLATE                             = "Hardware Resources|GPU|{0}|Fan Speed (%)";
    /**
     * Power draw exists both as a percentage and in watts; they are separate paths, so each is
     * reported as its own metric.
     */
    public static final String GPU_POWER_DRAW_PCT_TEMPLATE                        = "Hardware Resources|GPU|{0}|Power|Power Draw (%)";
    public static final String GPU_POWER_DRAW_TEMPLATE                            = "Hardware Resources|GPU|{0}|Power|Power Draw (W)";
    public static final String GPU_POWER_LIMIT_TEMPLATE                           = "Hardware Resources|GPU|{0}|Power|Power Limit (W)";
    public static final String GPU_POWER_INSTANT_TEMPLATE                         = "Hardware Resources|GPU|{0}|Power|Power Draw Instant (W)";
    public static final String GPU_VIDEO_CLOCK_TEMPLATE                           = "Hardware Resources|GPU|{0}|Clock|Video Clock (MHz)";
    public static final String GPU_MEMORY_CLOCK_TEMPLATE                          = "Hardware Resources|GPU|{0}|Clock|Memory Clock (MHz)";
    public static final String GPU_SM_CLOCK_TEMPLATE                              = "Hardware Resources|GPU|{0}|Clock|SM Clock (MHz)";
    public static final String GPU_GRAPHICS_CLOCK_TEMPLATE                        = "Hardware Resources|GPU|{0}|Clock|Graphics Clock (MHz)";
    /**
     * The Memory group gives sizes in MiB, while the Framebuffer and BAR1 groups further down
     * carry no unit in their names.
     */
    public static final String GPU_MEMORY_UTILIZATION_PCT_TEMPLATE                = "Hardware Resources|GPU|{0}|Memory|Utilization (%)";
    public static final String GPU_MEMORY_TEMPERATURE_TEMPLATE                    = "Hardware Resources|GPU|{0}|Memory|Temperature (C)";
    public static final String GPU_MEMORY_FREE_TEMPLATE                           = "Hardware Resources|GPU|{0}|Memory|Memory Free (MiB)";
    public static final String GPU_MEMORY_USED_TEMPLATE                           = "Hardware Resources|GPU|{0}|Memory|Memory Used (MiB)";
    public static final String GPU_MEMORY_TOTAL_TEMPLATE                          = "Hardware Resources|GPU|{0}|Memory|Memory Total (MiB)";
    /**
     * The process group holds a count and a memory total in MiB for the active processes.
     */
    public static final String GPU_ACTIVE_PROCESSES_COUNT_TEMPLATE                = "Hardware Resources|GPU|{0}|Process|Active Processes Count";
    public static final String GPU_MEMORY_USED_BY_PROCESSES_TEMPLATE              = "Hardware Resources|GPU|{0}|Process|GPU Memory Used by Active Processes (MiB)";
    /**
     * Each throttle reason has its own leaf under Throttle Reason, one metric per reason.
     */
    public static final String GPU_THROTTLE_REASON_HW_SLOWDOWN_TEMPLATE           = "Hardware Resources|GPU|{0}|Throttle Reason|HW Slowdown";
    public static final String GPU_THROTTLE_REASON_GPU_IDLE_TEMPLATE              = "Hardware Resources|GPU|{0}|Throttle Reason|GPU Idle";
    /**
     * The name is long enough that the value continues on the next line; the path follows the same
     * pattern as its neighbours.
     */
    public static final String GPU_THROTTLE_REASON_APPLICATIONS_CLOCKS_SETTING_TEMPLATE
                                                                                  = "Hardware Resources|GPU|{0}|Throttle Reason|Applications Clocks Setting";
    public static final String GPU_THROTTLE_REASON_SW_POWER_CAP_TEMPLATE          = "Hardware Resources|GPU|{0}|Throttle Reason|SW Power Cap";
    public static final String GPU_THROTTLE_REASON_HW_THERMAL_SLOWDOWN_TEMPLATE
                                                                                  = "Hardware Resources|GPU|{0}|Throttle Reason|HW Thermal Slowdown";
    public static final String GPU_THROTTLE_REASON_HW_POWER_BRAKE_SLOWDOWN_TEMPLATE
                                                                                  = "Hardware Resources|GPU|{0}|Throttle Reason|HW Power Brake Slowdown";
    public static final String GPU_THROTTLE_REASON_SW_THERMAL_SLOWDOWN_TEMPLATE   = "Hardware Resources|GPU|{0}|Throttle Reason|SW Thermal Slowdown";
    public static final String GPU_THROTTLE_REASON_SYNC_BOOST_TEMPLATE            = "Hardware Resources|GPU|{0}|Throttle Reason|Sync Boost";

    /**
     * The Performance group mixes a state, two PCIe throughputs in MB/s and several activity
     * percentages.
     */
    public static final String GPU_PERFORMANCE_P_STATE_TEMPLATE                   = "Hardware Resources|GPU|{0}|Performance|P-State";
    public static final String GPU_PERFORMANCE_RX_THROUGHPUT_TEMPLATE             = "Hardware Resources|GPU|{0}|Performance|PCIe Rx Throughput (MB/s)";
    public static final String GPU_PERFORMANCE_TX_THROUGHPUT_TEMPLATE             = "Hardware Resources|GPU|{0}|Performance|PCIe Tx Throughput (MB/s)";
    public static final String GPU_PERFORMANCE_DRAM_ACTIVE_PCT_TEMPLATE           = "Hardware Resources|GPU|{0}|Performance|DRAM Active (%)";
    public static final String GPU_PERFORMANCE_PIPE_TENSOR_ACTIVE_PCT_TEMPLATE    = "Hardware Resources|GPU|{0}|Performance|Tensor Pipe Active (%)";
    public static final String GPU_PERFORMANCE_GR_ENGINE_ACTIVE_PCT_TEMPLATE      = "Hardware Resources|GPU|{0}|Performance|Graphics Engine Active (%)";


    /**
     * Total, used, free and reserved framebuffer memory share one folder, with used also given as
     * a percentage.
     */
    public static final String GPU_FRAMEBUFFER_MEMORY_TOTAL_TEMPLATE              = "Hardware Resources|GPU|{0}|Framebuffer Memory|Total";
    public static final String GPU_FRAMEBUFFER_MEMORY_USED_TEMPLATE               = "Hardware Resources|GPU|{0}|Framebuffer Memory|Used";
    public static final String GPU_FRAMEBUFFER_MEMORY_FREE_TEMPLATE               = "Hardware Resources|GPU|{0}|Framebuffer Memory|Free";
    public static final String GPU_FRAMEBUFFER_MEMORY_RESERVED_TEMPLATE           = "Hardware Resources|GPU|{0}|Framebuffer Memory|Reserved";
    public static final String GPU_FRAMEBUFFER_MEMORY_USED_PCT_TEMPLATE           = "Hardware Resources|GPU|{0}|Framebuffer Memory|Used (%)";

    /**
     * BAR1 memory follows the framebuffer layout except that it has no reserved entry.
     */
    public static final String GPU_BAR1_MEMORY_TOTAL_TEMPLATE                     = "Hardware Resources|GPU|{0}|BAR1 Memory|Total";
    public static final String GPU_BAR1_MEMORY_USED_TEMPLATE                      = "Hardware Resources|GPU|{0}|BAR1 Memory|Used";
    public static final String GPU_BAR1_MEMORY_FREE_TEMPLATE                      = "Hardware Resources|GPU|{0}|BAR1 Memory|Free";
    public static final String GPU_BAR1_MEMORY_USED_PCT_TEMPLATE                  = "Hardware Resources|GPU|{0}|BAR1 Memory|Used (%)";

    /**
     * Each compute pipeline activity is a percentage with its own leaf under Compute Pipelines.
     */
    public static final String GPU_COMPUTE_PIPELINES_FP64_ACTIVE_TEMPLATE         = "Hardware Resources|GPU|{0}|Compute Pipelines|FP64 Active (%)";
    public static final String GPU_COMPUTE_PIPELINES_FP32_ACTIVE_TEMPLATE         = "Hardware Resources|GPU|{0}|Compute Pipelines|FP32 Active (%)";
    public static final String GPU_COMPUTE_PIPELINES_FP16_ACTIVE_TEMPLATE         = "Hardware Resources|GPU|{0}|Compute Pipelines|FP16 Active (%)";
    public static final String GPU_COMPUTE_PIPELINES_HMMA_ACTIVE_TEMPLATE         = "Hardware Resources|GPU|{0}|Compute Pipelines|HMMA Active (%)";
    public static final String GPU_COMPUTE_PIPELINES_IMMA_ACTIVE_TEMPLATE         = "Hardware Resources|GPU|{0}|Compute Pipelines|IMMA Active (%)";
    public static final String GPU_COMPUTE_PIPELINES_DFMA_ACTIVE_TEMPLATE         = "Hardware Resources|GPU|{0}|Compute Pipelines|DFMA Active (%)";

    //Node Aggregations
    public static final String GPU_UTILIZATION_AGG_PCT_TEMPLATE         = "Hardware Resources|GPU|Utilization (%)";
    /**
     * These aggregate paths contain no {0}, so format returns them unchanged whatever value it is
     * given.
     */
    public static final String GPU_MEMORY_UTILIZATION_AGG_PCT_TEMPLATE  = "Hardware Resources|GPU|Memory Utilization (%)";

    /**
     * The placeholder matched literally by format; it only looks like a MessageFormat argument,
     * and no MessageFormat quoting rules apply.
     */
    private static final String TEMPLATE_ARG = "{0}";

    /**
     * String.replace swaps every literal {0} for arg, so format(GPU_TEMPERATURE_TEMPLATE, "0")
     * gives Hardware Resources|GPU|0|GPU|Temperature (C). A null template or null arg throws
     * NullPointerException, and an arg that itself contains a pipe adds extra levels to the path.
     */
    static public String format(String template, String arg) {
        return template.replace(TEMPLATE_ARG, arg);
    }
}
