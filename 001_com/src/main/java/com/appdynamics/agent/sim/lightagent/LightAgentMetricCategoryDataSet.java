/*
 * Supplies the fixed metric-to-category table for light agents. Each key is a pipe-separated
 * metric path, and each value is a one-element list holding the mode value of either KPI or
 * DIAGNOSTIC. The table is built once at class initialization, and getData hands out the same
 * immutable map on every call, so it does not change at runtime.
 */
package com.appdynamics.agent.sim.lightagent;

import com.appdynamics.agent.sim.dmm.MetricCategoryDataSet;
import com.appdynamics.sim.common.rest.dmm.DynamicMonitoringModeAgent;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

public class LightAgentMetricCategoryDataSet implements MetricCategoryDataSet {
    /**
     * This key consists only of the {0} placeholder and maps to KPI; other keys use {0} and {1} in
     * place of a whole path segment, as in Hardware Resources|Network|{0}|Incoming KB.
     */
    private static final String ALL_METRICS = "{0}";
    /**
     * Shared immutable single-element list that every KPI entry points to, so the KPI group value
     * is set in one place.
     */
    private static final List<Integer> KPI_GROUP_LIST = ImmutableList.of(DynamicMonitoringModeAgent.KPI.getModeValue());
    /**
     * Same pattern, holding the DIAGNOSTIC mode value for every diagnostic entry.
     */
    private static final List<Integer> DIAG_GROUP_LIST = ImmutableList.of(DynamicMonitoringModeAgent.DIAGNOSTIC.getModeValue());
    /**
     * Guava's builder keeps insertion order, and build() throws IllegalArgumentException on a
     * repeated key, which here would fail class initialization, so each new path must be unique.
     * Aggregate and per-segment paths can differ in group: Hardware Resources|Network|Incoming KB
     * is KPI, while Hardware Resources|Network|{0}|Incoming KB is DIAGNOSTIC.
     */
    private static final Map<String, List<Integer>> DATA = ImmutableMap.<String, List<Integer>>builder()
            .put(ALL_METRICS, KPI_GROUP_LIST)
            .put("Hardware Resources|CPU|%Busy", KPI_GROUP_LIST)
            .put("Hardware Resources|CPU|%Busy (Container)", KPI_GROUP_LIST)
            .put("Hardware Resources|CPU|%Busy Scaled", KPI_GROUP_LIST)
            .put("Hardware Resources|CPU|Throttled Time (ms)", KPI_GROUP_LIST)
            .put("Hardware Resources|Memory|Used %", KPI_GROUP_LIST)
            .put("Hardware Resources|Memory|Used (MB)", KPI_GROUP_LIST)
            .put("Hardware Resources|Memory|Failed Count", KPI_GROUP_LIST)
            .put("Hardware Resources|Memory|Page Major Fault Count", KPI_GROUP_LIST)
            .put("Hardware Resources|Memory|Cache Size (MB)", DIAG_GROUP_LIST)
            .put("Hardware Resources|Memory|Resident Set Size (MB)", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|Incoming KB", KPI_GROUP_LIST)
            .put("Hardware Resources|Network|Outgoing KB", KPI_GROUP_LIST)
            .put("Hardware Resources|Network|Incoming Errors", KPI_GROUP_LIST)
            .put("Hardware Resources|Network|Outgoing Errors", KPI_GROUP_LIST)
            .put("Hardware Resources|Network|Incoming packets dropped", KPI_GROUP_LIST)
            .put("Hardware Resources|Network|Outgoing packets dropped", KPI_GROUP_LIST)
            .put("Hardware Resources|Network|{0}|Incoming KB", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|{0}|Outgoing KB", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|Incoming KB/sec", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|Outgoing KB/sec", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|{0}|Incoming KB/sec", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|{0}|Outgoing KB/sec", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|{0}|Incoming Errors", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|{0}|Outgoing Errors", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|{0}|Incoming packets dropped", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|{0}|Outgoing packets dropped", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|Incoming packets", DIAG_GROUP_LIST)
            .put("Hardware Resources|Network|Outgoing packets", DIAG_GROUP_LIST)
            .put("Hardware Resources|Disks|Reads/sec", KPI_GROUP_LIST)
            .put("Hardware Resources|Disks|Writes/sec", KPI_GROUP_LIST)
            .put("Hardware Resources|Disks|KB read/sec", KPI_GROUP_LIST)
            .put("Hardware Resources|Disks|KB written/sec", KPI_GROUP_LIST)
            .put("Hardware Resources|Disks|Queue size", KPI_GROUP_LIST)
            .put("Hardware Resources|Disks|Avg IO Utilization (%)", KPI_GROUP_LIST)
            .put("Hardware Resources|Disks|{0}|Reads/sec", DIAG_GROUP_LIST)
            .put("Hardware Resources|Disks|{0}|Writes/sec", DIAG_GROUP_LIST)
            .put("Hardware Resources|Disks|{0}|KB read/sec", DIAG_GROUP_LIST)
            .put("Hardware Resources|Disks|{0}|KB written/sec", DIAG_GROUP_LIST)
            .put("Hardware Resources|Process|{0}|CPU|Used (%)", KPI_GROUP_LIST)
            .put("Hardware Resources|Process|{0}|Memory|Used (%)", KPI_GROUP_LIST)
            .put("Hardware Resources|Process|{0}|{1}|CPU|Used (%)", KPI_GROUP_LIST)
            .put("Hardware Resources|Process|{0}|{1}|Memory|Used (%)", KPI_GROUP_LIST)
            .put("Hardware Resources|Process|{0}|{1}|State", KPI_GROUP_LIST)
            .put("Hardware Resources|Process|Total Process Count", KPI_GROUP_LIST)
            // TODO Process metrics under Diagnostic?
            .put("Hardware Resources|Process|{0}|Faults|Minor Faults/sec", DIAG_GROUP_LIST)
            .put("Hardware Resources|Process|{0}|Faults|Major Faults/sec", DIAG_GROUP_LIST)
            .put("Hardware Resources|Process|{0}|Threads|Count", DIAG_GROUP_LIST)
            // TODO Why is process count under KPI?
            .put("Hardware Resources|Process|{0}|Count", KPI_GROUP_LIST)
            .build();

    /**
     * Returns the shared immutable map itself, so put or remove on it throws
     * UnsupportedOperationException.
     */
    @Override
    public Map<String, List<Integer>> getData() {
        return DATA;
    }
}
