/*
 * Turns successive cumulative disk read and write counts, plus sampled service and queue times,
 * into three per-disk metrics: percent busy time, average service time and average queue time.
 * Each report call compares the new counters with the previous call's sample held in lastData. The
 * first call after construction reports nothing and only sets the baseline. The static
 * calculateUsagePercentage does the arithmetic, taking the baseline and the elapsed whole seconds
 * from report.
 */
package com.fenvetra.ee.agent.systemagent.task.sigar;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.IMetricReporter;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricOverflowException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricReporterTypeMismatchException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("unused")
public class IOPSReporter extends AggGroup {
    private static final String IOPS_USE_PERC = "% CPU Time";
    private static final String IOPS_SERVICE_TIME = "Avg Service Time (ms)";
    private static final String IOPS_QUEUE_TIME = "Avg Queue Time (ms)";

    /**
     * Supplies both the metric factory used in the constructor and the logger used for trace and
     * debug output in report.
     */
    private SigarMinuteTask task;

    private IMetricAggregator diskUsagePercentageAgg;
    private IMetricAggregator diskServiceTimeAgg;
    private IMetricReporter diskQueueTimeAgg;
    /**
     * Null until the first report call; afterwards holds the counters and wall-clock time of the
     * previous call.
     */
    private LastData lastData = null;

    private final Logger logger = LogManager.getLogger(IOPSReporter.class);

    public IOPSReporter(String diskName, SigarMinuteTask task) {
        super("Disks");
        this.task = task;
        try {
            // If any lookup throws, the remaining aggregators stay null, which is why report
            // checks each one before use.
            diskUsagePercentageAgg = this.task.getMetricFactory().safeGetAggregator(SigarMinuteTask.getMI(getMN(diskName, IOPS_USE_PERC), MetricAggregatorType.OBSERVATION));
            diskServiceTimeAgg = this.task.getMetricFactory().safeGetAggregator(SigarMinuteTask.getMI(getMN(diskName, IOPS_SERVICE_TIME), MetricAggregatorType.OBSERVATION));
            diskQueueTimeAgg = this.task.getMetricFactory().safeGetAggregator(SigarMinuteTask.getMI(getMN(diskName, IOPS_QUEUE_TIME), MetricAggregatorType.OBSERVATION));;
        } catch (MetricReporterTypeMismatchException | MetricOverflowException e) {
            logger.error("Exception occurred in metric reporter: {}", e.getMessage());
        }
    }

    public void report(long diskReads, long diskWrites, double diskServiceTime, double diskQueue) {
        // The level is compared for equality, so the sample dump is written only when the task
        // logger's level is exactly TRACE.
        if (task.getLogger().getLevel() == Level.TRACE) {
            task.getLogger().trace("[diskReads, diskWrites, diskServiceTime, diskQueue]=["
                    + diskReads + ", "
                    + diskWrites + ", "
                    + diskServiceTime + ", "
                    + diskQueue
                    + "]");
        }

        if (lastData != null) {
            // Elapsed time is whole seconds by integer division, so calls less than one second
            // apart give 0, and usage is then reported as 0.
            long interval = (System.currentTimeMillis() - lastData.timestamp) / 1000;
            long usagePercentage = calculateUsagePercentage(lastData, task.getLogger(), diskReads, diskWrites, diskServiceTime, interval);

            if (diskUsagePercentageAgg != null) {
                diskUsagePercentageAgg.report(usagePercentage);
            }

            // Non-positive times are skipped rather than reported as zero; the cast to long drops
            // the fraction, so 4.7 ms is reported as 4.
            if (diskServiceTime > 0 && diskServiceTimeAgg != null) {
                diskServiceTimeAgg.report((long) diskServiceTime);
            }

            if (diskQueue > 0 && diskQueueTimeAgg != null) {
                diskQueueTimeAgg.report((long) diskQueue);
            }
        } else {
            calculateUsagePercentage(lastData, task.getLogger(), diskReads, diskWrites, diskServiceTime, 0);
        }

        // remember this sample as the baseline for the next call
        lastData = new LastData();
        lastData.diskReads = diskReads;
        lastData.diskWrites = diskWrites;
        lastData.timestamp = System.currentTimeMillis();
    }


    /*
     * Calculation is written with reference to iostat shell command:
     * rs=reads + writes per sec
     * svc_time = service time in milliseconds
     * %usage = rs * (svc_time) / 10
     */
    public static long calculateUsagePercentage(LastData lastData, final Logger logger, long diskReads, long diskWrites, double diskServiceTime, long interval) {

        try {
            long usage = 0;

            // Usage is computed only when there is a baseline, at least one whole second has
            // passed, and reads, writes and service time are all positive; otherwise 0 is
            // returned.
            if (lastData != null && interval != 0 && diskReads > 0 && diskWrites > 0 && diskServiceTime > 0 && interval > 0) { // outliers
                // The difference of the cumulative counters divided by the interval gives a rate,
                // e.g. reads going from 1000 to 1600 over 60 s is 10 per second.
                double diskReadsPerSec = (diskReads - lastData.diskReads) * 1.0 / interval;
                double diskWritesPerSec = (diskWrites - lastData.diskWrites) * 1.0 / interval;
                // Operations per second times milliseconds per operation is busy milliseconds per
                // 1000, and dividing by 10 turns that into a percentage: 10 reads plus 10 writes
                // per second at 5 ms is 20 * 5 / 10 = 10%, rounded to a whole number.
                usage = Math.round((diskReadsPerSec + diskWritesPerSec) * diskServiceTime / 10);

                if (logger.isDebugEnabled()) {
                    logger.debug("iostat : " + interval + " " + diskReadsPerSec + " " + diskWritesPerSec + " " + diskServiceTime + " " + usage + "%");
                }
            }

            return usage;

        } finally {
            lastData = new LastData();
            lastData.diskReads = diskReads;
            lastData.diskWrites = diskWrites;
            lastData.timestamp = System.currentTimeMillis();
        }
    }
}
