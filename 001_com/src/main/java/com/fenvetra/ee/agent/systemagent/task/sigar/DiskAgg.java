/*
 * Builds, for one disk, the metric aggregators the Sigar minute task reports into: observations
 * for space available and used, four FactorAndDeltaReporter wrappers for KB read and written per
 * second and reads and writes per second, and an IOPSReporter. All are created once in the
 * constructor from the task's metric factory and handed out through package-private getters, so
 * callers feed samples to the returned objects. If a lookup throws, the error is logged and every
 * field not yet assigned stays null.
 */
package com.fenvetra.ee.agent.systemagent.task.sigar;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.boot.IMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricOverflowException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricReporterTypeMismatchException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class DiskAgg extends AggGroup {


    /**
     * Each rate label is combined with the disk name to form a metric name; the byte labels use
     * KB, which matches the factor 1024 passed below.
     */
    static final String DISK_READ_KB_RATE = "KB read/sec";
    static final String DISK_WRITE_KB_RATE = "KB written/sec";
    static final String DISK_READS_RATE = "Reads/sec";
    static final String DISK_WRITES_RATE = "Writes/sec";

    private IMetricAggregator spaceAvailable;
	private IMetricAggregator spaceUsed;
	private FactorAndDeltaReporter readBytesReporter;
	private FactorAndDeltaReporter writeBytesReporter;
	private FactorAndDeltaReporter readCountReporter;
	private FactorAndDeltaReporter writeCountReporter;
	private IOPSReporter iopsReporter;

    private static Logger logger = LogManager.getLogger(DiskAgg.class.getName());



	/**
	 * Fields are assigned in sequence, so an exception at any lookup leaves that field and all
	 * later ones null, and callers of the getters must allow for null.
	 */
	DiskAgg(String diskName, SigarMinuteTask task) {
		super("Disks");
        try {
            spaceAvailable = task.getMetricFactory().safeGetAggregator(SigarMinuteTask.getMI(getMN(diskName, "Space Available"), MetricAggregatorType.OBSERVATION));
            spaceUsed = task.getMetricFactory().safeGetAggregator(SigarMinuteTask.getMI(getMN(diskName, "Space Used"), MetricAggregatorType.OBSERVATION));

            IMetricAggregator readBytes = task.getMetricFactory().safeGetAggregator(SigarMinuteTask.getMI(getMN(diskName, DISK_READ_KB_RATE), MetricAggregatorType.OBSERVATION));
            IMetricAggregator writeBytes = task.getMetricFactory().safeGetAggregator(SigarMinuteTask.getMI(getMN(diskName, DISK_WRITE_KB_RATE), MetricAggregatorType.OBSERVATION));
            IMetricAggregator readCount = task.getMetricFactory().safeGetAggregator(SigarMinuteTask.getMI(getMN(diskName, DISK_READS_RATE), MetricAggregatorType.OBSERVATION));
            IMetricAggregator writeCount = task.getMetricFactory().safeGetAggregator(SigarMinuteTask.getMI(getMN(diskName, DISK_WRITES_RATE), MetricAggregatorType.OBSERVATION));

            // Byte counters get factor 1024 to fit the KB units in their metric names, while
            // operation counts use 1 and stay unscaled.
            readBytesReporter = new FactorAndDeltaReporter(readBytes, 1024);
            writeBytesReporter = new FactorAndDeltaReporter(writeBytes, 1024);

            readCountReporter = new FactorAndDeltaReporter(readCount, 1);
            writeCountReporter = new FactorAndDeltaReporter(writeCount, 1);

            // The IOPS reporter looks up its own aggregators from the same task, under the same
            // "Disks" group.
            iopsReporter = new IOPSReporter(diskName, task);
        } catch (MetricReporterTypeMismatchException | MetricOverflowException e) {
            logger.error("Exception occurred in metric reporter: {}", e.getMessage());
        }

    }




	IMetricAggregator getSpaceAvailable() {
		return spaceAvailable;
	}




	IMetricAggregator getSpaceUsed() {
		return spaceUsed;
	}




	FactorAndDeltaReporter getReadBytesReporter() {
		return readBytesReporter;
	}




	FactorAndDeltaReporter getWriteBytesReporter() {
		return writeBytesReporter;
	}




	FactorAndDeltaReporter getReadCountReporter() {
		return readCountReporter;
	}




	FactorAndDeltaReporter getWriteCountReporter() {
		return writeCountReporter;
	}




	IOPSReporter getIopsReporter() {
		return iopsReporter;
	}
}
