/*
 * Takes one CPU and memory sample per run through a single Sigar object and sends it to seven
 * aggregators that the constructor looks up once. CPU fractions become whole percentages, Sigar's
 * memory percentages are rounded, and byte counts become whole megabytes. Six of the metrics are
 * AVERAGE aggregators and total memory is an OBSERVATION. Sampling errors are logged inside run,
 * so they never reach its caller.
 */
package com.fenvetra.ee.agent.systemagent.task.sigar;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.IMetricAggregatorFactory;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;

/**
 * Samples CPU and memory use every few seconds; the aggregators average the samples over each
 * reporting interval.
 */
public class SigarSecondTask implements IAgentRunnable {

    /**
     * 1,048,576; the divisions below truncate, so 1,610,612,735 bytes reports 1535 MB, not 1536.
     */
    private static final long BYTES_PER_MB = 1024 * 1024;

    private final Logger logger = LogManager.getLogger(SigarSecondTask.class);
    /**
     * Created along with the task and used by every run.
     */
    private final Sigar sigar = new Sigar();

    private final IMetricAggregator cpuBusy;
    private final IMetricAggregator cpuIdle;
    private final IMetricAggregator memoryUsedPercent;
    private final IMetricAggregator memoryFreePercent;
    private final IMetricAggregator memoryUsedMB;
    private final IMetricAggregator memoryFreeMB;
    private final IMetricAggregator memoryTotalMB;

    public SigarSecondTask(IMetricAggregatorFactory metricFactory) {
        try {
            cpuBusy = metricFactory.safeGetAggregator(SigarMinuteTask.getMI("Hardware Resources|CPU|%Busy", MetricAggregatorType.AVERAGE));
            cpuIdle = metricFactory.safeGetAggregator(SigarMinuteTask.getMI("Hardware Resources|CPU|%Idle", MetricAggregatorType.AVERAGE));
            memoryUsedPercent = metricFactory.safeGetAggregator(SigarMinuteTask.getMI("Hardware Resources|Memory|Used %", MetricAggregatorType.AVERAGE));
            memoryFreePercent = metricFactory.safeGetAggregator(SigarMinuteTask.getMI("Hardware Resources|Memory|Free %", MetricAggregatorType.AVERAGE));
            memoryUsedMB = metricFactory.safeGetAggregator(SigarMinuteTask.getMI("Hardware Resources|Memory|Used (MB)", MetricAggregatorType.AVERAGE));
            memoryFreeMB = metricFactory.safeGetAggregator(SigarMinuteTask.getMI("Hardware Resources|Memory|Free (MB)", MetricAggregatorType.AVERAGE));
            memoryTotalMB = metricFactory.safeGetAggregator(SigarMinuteTask.getMI("Hardware Resources|Memory|Total (MB)", MetricAggregatorType.OBSERVATION));
        } catch (Exception e) {
            // Any lookup failure aborts construction with an unchecked exception, so no task
            // exists with an unassigned aggregator.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void run() {
        try {
            CpuPerc cpu = sigar.getCpuPerc();
            // getCombined and getIdle are fractions from 0 to 1; times 100 and rounded, 0.4567
            // becomes 46.
            cpuBusy.report(Math.round(cpu.getCombined() * 100));
            cpuIdle.report(Math.round(cpu.getIdle() * 100));

            Mem mem = sigar.getMem();
            // These percentages are already on a 0 to 100 scale, so they are only rounded; 73.6
            // becomes 74.
            memoryUsedPercent.report(Math.round(mem.getUsedPercent()));
            memoryFreePercent.report(Math.round(mem.getFreePercent()));
            // The "actual" used and free figures feed the MB metrics, while the total comes from
            // getTotal.
            memoryUsedMB.report(mem.getActualUsed() / BYTES_PER_MB);
            memoryFreeMB.report(mem.getActualFree() / BYTES_PER_MB);
            memoryTotalMB.report(mem.getTotal() / BYTES_PER_MB);
        } catch (Exception e) {
            // CPU and memory share this one try, so a CPU failure also skips the memory reports
            // for that run.
            logger.error("Error sampling CPU and memory: " + e.getMessage());
        }
    }
}
