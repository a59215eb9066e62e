/*
 * Holds a fixed, immutable table that maps metric paths to lists of monitoring mode values, and
 * hands the same table to every caller of getData. Keys are literal paths or patterns with {0} and
 * {1} placeholders, including a bare "{0}" key. Most keys map to a one-element list holding the
 * KPI mode value; some Disks and Process paths map to the diagnostic one. The literal entries are
 * written out in the builder, and GPU metric names are appended by reading the public String
 * constants of GpuPerformanceMetricsTemplate through reflection. All of this runs once, during
 * class initialization.
 */
package com.appdynamics.agent.sim.dmm;

import com.appdynamics.agent.sim.gpu.GpuPerformanceMetricsTemplate;
import com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

/**
 * Data set for metric path names to monitoring mode level mappings. The metric path names
 * may contain placeholders such as {0} and {1}.
 */
@Slf4j
class DefaultMetricCategoryDataSet implements MetricCategoryDataSet {

    /**
     * Placeholder used both as a key on its own and as one path segment. For example, "Hardware
     * Resources|Volumes|"+ALL_METRICS+"|Used (%)" becomes the key "Hardware
     * Resources|Volumes|{0}|Used (%)". Deeper Process patterns add a second placeholder, {1},
     * written literally.
     */
    private static final String ALL_METRICS                    = "{0}";

    /**
     * One-element immutable list with the KPI mode's numeric value; every KPI entry, including
     * each GPU entry, points at this same instance. It must stay declared above DATA. Static
     * fields initialize in source order, and gpuMetricsVsMetricCategory reads this field while
     * DATA is being built. If it were moved below, the builder would receive null values, which
     * ImmutableMap rejects.
     */
    private static final List<Integer> KPI_GROUP_LIST = ImmutableList.of(DynamicMonitoringModeAgent.KPI.getModeValue());

    /**
     * Same shape as KPI_GROUP_LIST but holding the diagnostic mode value; only some Disks and
     * Process paths use it.
     */
    private static final List<Integer> DIAG_GROUP_LIST = ImmutableList.of(DynamicMonitoringModeAgent.DIAGNOSTIC.getModeValue());

    /**
     * ImmutableMap.Builder throws IllegalArgumentException from build() on a repeated key. Adding
     * a path already present here, or a GPU constant equal to one of these literal paths,
     * therefore makes class initialization fail. The built map keeps insertion order: the literal
     * entries first, then the GPU entries in whatever order their HashMap yields them.
     */
    private static final Map<String,List<Integer>> DATA = ImmutableMap.<String,List<Integer>>builder().
            // wildcard rule for all metrics
                    put(ALL_METRICS, KPI_GROUP_LIST).
            // wildcard hierarchy rule for all hardware service availability metrics
                            put("Hardware Resources|Service Availability|"+ALL_METRICS, KPI_GROUP_LIST).
            // KPI GROUP
            // anything in Hardware Resources|Load|
                            put("Hardware Resources|Load|Last 1 minute", KPI_GROUP_LIST).
                            put("Hardware Resources|Load|Last 5 minutes", KPI_GROUP_LIST).
                            put("Hardware Resources|Load|Last 15 minutes", KPI_GROUP_LIST).
                            put("Hardware Resources|Machine|Availability", KPI_GROUP_LIST).
            // anything in Hardware Resources|CPU|
                            put("Hardware Resources|CPU|IOWait", KPI_GROUP_LIST).
                            put("Hardware Resources|CPU|%Busy", KPI_GROUP_LIST).
                            put("Hardware Resources|CPU|%Idle", KPI_GROUP_LIST).
                            put("Hardware Resources|CPU|%Stolen", KPI_GROUP_LIST).
                            put("Hardware Resources|CPU|System", KPI_GROUP_LIST).
                            put("Hardware Resources|CPU|%Busy 95th Percentile", KPI_GROUP_LIST).
                            put("Hardware Resources|CPU|IOWait 95th Percentile", KPI_GROUP_LIST).
                            put("Hardware Resources|CPU|User", KPI_GROUP_LIST).
            // anything in Hardware Resources|Memory|
                            put("Hardware Resources|Memory|Used %", KPI_GROUP_LIST).
                            put("Hardware Resources|Memory|Swap Used %", KPI_GROUP_LIST).
                            put("Hardware Resources|Memory|Swap Total (MB)", KPI_GROUP_LIST).
                            put("Hardware Resources|Memory|Total (MB)", KPI_GROUP_LIST).
                            put("Hardware Resources|Memory|Pages Paged In 95th Percentile", KPI_GROUP_LIST).
                            put("Hardware Resources|Memory|Pages Paged Out 95th Percentile", KPI_GROUP_LIST).
                            put("Hardware Resources|Memory|Pages Swapped In 95th Percentile", KPI_GROUP_LIST).
                            put("Hardware Resources|Memory|Pages Swapped Out 95th Percentile", KPI_GROUP_LIST).
            // anything in Hardware Resources|Network|*
                            put("Hardware Resources|Network|Incoming KB/sec", KPI_GROUP_LIST).
                            put("Hardware Resources|Network|Outgoing KB/sec", KPI_GROUP_LIST).
                            put("Hardware Resources|Network|Incoming Errors/min", KPI_GROUP_LIST).
                            put("Hardware Resources|Network|Outgoing Errors/min", KPI_GROUP_LIST).
                            put("Hardware Resources|Network|Avg Utilization (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Network|"+ALL_METRICS+"|Incoming Errors/min", KPI_GROUP_LIST).
                            put("Hardware Resources|Network|"+ALL_METRICS+"|Outgoing Errors/min", KPI_GROUP_LIST).
                            put("Hardware Resources|Network|"+ALL_METRICS+"|Incoming KB/sec", KPI_GROUP_LIST).
                            put("Hardware Resources|Network|"+ALL_METRICS+"|Outgoing KB/sec", KPI_GROUP_LIST).
            // anything in Hardware Resources|Volumes|*
                            put("Hardware Resources|Volumes|Total (MB)", KPI_GROUP_LIST).
                            put("Hardware Resources|Volumes|Used (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Volumes|"+ALL_METRICS+"|Total (MB)", KPI_GROUP_LIST).
                            put("Hardware Resources|Volumes|"+ALL_METRICS+"|Used (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Volumes|"+ALL_METRICS+"|Free (MB)", KPI_GROUP_LIST).
            // anything in Hardware Resources|Disks|*
                            put("Hardware Resources|Disks|Reads/sec", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|Writes/sec", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|Avg IO Utilization (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|Avg read time (ms)", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|Avg write time (ms)", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|Avg IO Utilization (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|Avg Queue Time (ms)", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|Reads/sec", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|Writes/sec", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|Space Available", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|Space Available (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|Queue Time (ms) 95th Percentile", KPI_GROUP_LIST).
            // anything in Hardware Resources|Process|*
            // Explicitly allowed metrics
                            put("Hardware Resources|Process|" + ALL_METRICS + "|CPU|Used (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Process|" + ALL_METRICS + "|Memory|Used (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Process|" + ALL_METRICS + "|{1}|CPU|Used (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Process|" + ALL_METRICS + "|{1}|Memory|Used (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Process|" + ALL_METRICS + "|GPU|Used (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Process|" + ALL_METRICS + "|GPU|Memory Used (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Process|" + ALL_METRICS + "|{1}|GPU|Used (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Process|" + ALL_METRICS + "|{1}|GPU|Memory Used (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|Process|" + ALL_METRICS + "|{1}|State", KPI_GROUP_LIST).
                            put("Hardware Resources|URL Monitoring|PING|PACKETS RECEIVED (%)", KPI_GROUP_LIST).
                            put("Hardware Resources|URL Monitoring|PING|MIN RTT (ms)", KPI_GROUP_LIST).
                            put("Hardware Resources|URL Monitoring|PING|AVG RTT (ms)", KPI_GROUP_LIST).
                            put("Hardware Resources|URL Monitoring|PING|MAX RTT (ms)", KPI_GROUP_LIST).
                            put("Hardware Resources|URL Monitoring|PING|MDEV (ms)", KPI_GROUP_LIST).
                            put("Hardware Resources|URL Monitoring|PORT MONITORING|Port RTT (ms)", KPI_GROUP_LIST).

            // DIAGNOSTICS GROUP
            // anything in Hardware Resources|Disks|
                            put("Hardware Resources|Disks|KB read/sec", DIAG_GROUP_LIST).
                            put("Hardware Resources|Disks|KB written/sec", DIAG_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|% CPU Time", DIAG_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|Avg Service Time (ms)", DIAG_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|KB read/sec", DIAG_GROUP_LIST).
                            put("Hardware Resources|Disks|"+ALL_METRICS+"|KB written/sec", DIAG_GROUP_LIST).
            // anything in Hardware Resources|Process|
                            put("Hardware Resources|Process|Total Process Count", KPI_GROUP_LIST).
                            put("Hardware Resources|Process|"+ALL_METRICS+"|Faults|Minor Faults/sec", DIAG_GROUP_LIST).
                            put("Hardware Resources|Process|"+ALL_METRICS+"|Faults|Major Faults/sec", DIAG_GROUP_LIST).
                            put("Hardware Resources|Process|"+ALL_METRICS+"|Threads|Count", DIAG_GROUP_LIST).
                            put("Hardware Resources|Process|"+ALL_METRICS+"|Count", KPI_GROUP_LIST).
                            putAll(gpuMetricsVsMetricCategory()).
                    build();

    /**
     * Collects every public field of GpuPerformanceMetricsTemplate and reads each one as a static
     * field, passing a null target to get. Each value read becomes a key mapped to KPI_GROUP_LIST.
     * Fields that can't be accessed are skipped, and if no field matches, the result is empty and
     * putAll adds nothing.
     */
    private static Map<String,List<Integer>> gpuMetricsVsMetricCategory() {
        // A plain HashMap collapses repeated values: two constants holding the same text yield one
        // key here, so they don't trip the builder's duplicate-key check. Its iteration order
        // decides where the GPU keys land in DATA.
        Map<String,List<Integer>> gpuMetrics = new HashMap<String,List<Integer>>();
        // getFields returns public fields only, including ones inherited from superclasses and
        // interfaces.
        Field[] fields = GpuPerformanceMetricsTemplate.class.getFields();
        for (Field field : fields) {
            // This is an exact type match rather than isAssignableFrom, so only fields declared as
            // String qualify. A field typed as Object or CharSequence is ignored even if it holds
            // a String.
            if(field.getType().equals(String.class)) {
                try {
                    String metricValue = (String)field.get(null);
                    gpuMetrics.put(metricValue,KPI_GROUP_LIST);
                } catch (IllegalAccessException e) {
                    // A field that can't be read is logged and left out, and the loop carries on
                    // with the remaining fields instead of failing class initialization.
                    log.warn("Failed to access the following Gpu metric field [" + field.getName() + "]");
                }
            }
        }
        return gpuMetrics;
    }

    @Override
    public Map<String, List<Integer>> getData() {
        // Returns the shared immutable map itself, the same instance on every call; any attempt to
        // modify it throws UnsupportedOperationException.
        return DATA;
    }

}
